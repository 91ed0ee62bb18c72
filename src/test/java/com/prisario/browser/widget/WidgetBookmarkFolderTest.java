/*
 * Checks that the bookmark widget can open a folder, show what it holds, open a bookmark inside it
 * and go back to the top level. The test stores a folder holding one bookmark plus one top-level
 * bookmark, places the widget, then reads the list's rows from the factory the way a host would.
 * Taps are replayed by merging a row's fill-in intent into an intent addressed to the provider and
 * handing it to onReceive. The fields app, host, id and factory are assigned inside the test and
 * read by the helpers, so every helper call must come after those assignments.
 */
package com.prisario.browser.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.android.webviewlib.entity.BookmarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import app.database.BrowserDbManager;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetBookmarkFolderTest {

    private Application app;
    private ShadowAppWidgetManager host;
    private int id;
    private RemoteViewsService.RemoteViewsFactory factory;

    /**
     * Stores the item, then looks it up by URL to get its database id, which later calls use as a
     * parent id; the folder gets its own URL string so it can be found the same way, and get(0)
     * throws if the lookup finds nothing.
     */
    private static int add(String title, String url, int type, int parent) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setType(type);
        item.setParentId(parent);
        BrowserDbManager.getInstance().addBookmarkUnique(item);
        return BrowserDbManager.getInstance().getBookmarkByUrl(url).get(0).getId();
    }

    /**
     * Reads the header text from the host's current view of this widget, so it reflects the latest
     * update that was delivered.
     */
    private String count() {
        return ((TextView) host.getViewFor(id).findViewById(R.id.widget_bookmark_count)).getText().toString();
    }

    /** The list's row as the host draws it. */
    private View row(int position) {
        RemoteViews item = factory.getViewAt(position);
        // The host flags list rows as collection children, and without this flag the rows' fill-in
        // intents would not be applied.
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return item.apply(app, new FrameLayout(app));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.widget_bookmark_item_title)).getText().toString();
    }

    /** A tap on a row: its fill-in intent, merged into the widget's template, goes to the widget. */
    private void tap(View row) {
        // RemoteViews stores a row's fill-in response as a tag under the framework's internal
        // "fillInIntent" id; the intent itself sits in its private mFillIntent field.
        Object response = row.findViewById(R.id.widget_bookmark_item_layout)
                .getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
        Intent tap = new Intent(app, WidgetBookmark.class);
        // With flags 0, fillIn copies only fields the target lacks and never replaces the
        // component, so the merged intent stays addressed to WidgetBookmark.
        tap.fillIn(ReflectionHelpers.getField(response, "mFillIntent"), 0);
        host.getAppWidgetProviderFor(id).onReceive(app, tap);
    }

    @Test
    public void aFolderOpensInTheWidgetBackReturnsAndABookmarkInsideOpens() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As this test uses them, type 1 marks the folder and 0 a bookmark, and parent -1 places
        // an entry at the top level.
        int news = add("News", "folder-news", 1, -1);
        add("Example", "https://example.com/", 0, news);
        add("Top", "https://top.example/", 0, -1);

        WidgetTests.keepOnlyProvider(app, WidgetBookmark.class);
        host = shadowOf(AppWidgetManager.getInstance(app));
        id = host.createWidget(WidgetBookmark.class, R.layout.widget_bookmark);
        // The host tells the provider its first widget is placed.
        host.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        String bookmarks = " " + app.getString(R.string.bookmarks);
        WidgetTests.awaitUpdate(() -> count().equals("2" + bookmarks));

        // The widget id travels as an int array under EXTRA_APPWIDGET_ID, the same form the widget
        // gives its adapter.
        factory = Robolectric.setupService(BookmarkRemoteViewsService.class).onGetViewFactory(
                new Intent(app, BookmarkRemoteViewsService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, new int[]{id}));
        // onCreate must run before onDataSetChanged, and getCount only reflects the data once
        // onDataSetChanged has loaded it.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        // Top is at position 1, so the folder is row 0, and the next line taps it.
        assertEquals("Top", title(row(1)));

        // The folder opens: a back row, then what it holds; the header counts the folder.
        tap(row(0));
        WidgetTests.awaitUpdate(() -> count().equals("1" + bookmarks));
        factory.onDataSetChanged();
        // Two rows now: the back row at 0 and Example at 1, while the header shows 1 because the
        // folder holds one bookmark.
        assertEquals(2, factory.getCount());
        // The back row is built now and kept, because its view carries the fill-in intent for
        // returning, which the final tap needs.
        View back = row(0);
        assertEquals("Example", title(row(1)));

        tap(row(1));
        // A bookmark tap starts an activity instead of redrawing the widget;
        // getNextStartedActivity returns it with the bookmark's URL as data.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("https://example.com/", started.getDataString());

        // Going back restores the top level, so the list again shows News and then Top.
        tap(back);
        WidgetTests.awaitUpdate(() -> count().equals("2" + bookmarks));
        factory.onDataSetChanged();
        assertEquals("News", title(row(0)));
        assertEquals("Top", title(row(1)));
    }
}
