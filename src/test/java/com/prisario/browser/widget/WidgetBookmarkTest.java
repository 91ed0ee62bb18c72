/*
 * Places the bookmark widget over two saved top-level bookmarks, checks the header count and a
 * list row, then replays a tap on that row. The tap must start MainActivity with ACTION_VIEW and
 * the bookmark's URL as its data.
 */
package com.prisario.browser.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.MainActivity;

import app.database.BrowserDbManager;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class WidgetBookmarkTest {

    @Test
    public void listsTheSavedBookmarksAndATapOpensOneInTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both entries are built by item() with parent -1, so both count at the top level.
        BrowserDbManager.getInstance().addBookmarkUnique(item("Example", "https://example.com/"));
        BrowserDbManager.getInstance().addBookmarkUnique(item("Wikipedia", "https://www.wikipedia.org/"));

        // Unregisters the other widget providers so their update handling cannot redraw this
        // widget.
        WidgetTests.keepOnlyProvider(app, WidgetBookmark.class);
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(WidgetBookmark.class, R.layout.widget_bookmark);
        // Views are built on the background executor, so this waits until the count text is
        // non-empty before reading it.
        WidgetTests.awaitUpdate(() -> ((TextView) host.getViewFor(id).findViewById(R.id.widget_bookmark_count)).getText().length() > 0);
        TextView count = host.getViewFor(id).findViewById(R.id.widget_bookmark_count);
        // The header is the count, a space, then the bookmarks string.
        assertEquals("2 " + app.getString(R.string.bookmarks), count.getText().toString());

        // The host binds the list's service with the intent the widget gave its adapter.
        Intent adapter = new Intent(app, BookmarkRemoteViewsService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, new int[]{id});
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(BookmarkRemoteViewsService.class)
                .onGetViewFactory(adapter);
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        // Position 1 holds Example, the first bookmark added, so the factory puts Wikipedia at
        // position 0.
        RemoteViews item = factory.getViewAt(1);
        // The host marks the rows of a list as such, which lets their fill-in intents apply.
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = item.apply(app, new FrameLayout(app));
        assertEquals("Example", ((TextView) row.findViewById(R.id.widget_bookmark_item_title)).getText().toString());

        // A tap sends the row's fill-in intent, merged into the widget's template, to the widget.
        Intent tap = new Intent(app, WidgetBookmark.class);
        // fillIn with flags 0 keeps this intent's component, so the widget provider receives the
        // row's extras and data.
        tap.fillIn(fillInIntent(row.findViewById(R.id.widget_bookmark_item_layout)), 0);
        // The tap is delivered straight to the provider's onReceive, which starts the activity.
        host.getAppWidgetProviderFor(id).onReceive(app, tap);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/", started.getDataString());
    }

    /**
     * Builds an unsaved item with no type set; parent -1 puts it at the top level.
     */
    private static BookmarkItem item(String title, String url) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setParentId(-1);
        return item;
    }

    /**
     * What the host sends for a tap on a row: RemoteViews keeps it in a tag of the row's view.
     */
    private static Intent fillInIntent(View view) {
        // getIdentifier looks up a framework id by name and returns 0 if no such id exists.
        int tag = Resources.getSystem().getIdentifier("fillInIntent", "id", "android");
        Object response = view.getTag(tag);
        // Fails here if the row was given no fill-in intent, which would mean its tap sends
        // nothing.
        assertNotNull(response);
        // mFillIntent is private, so it is read by reflection.
        return ReflectionHelpers.getField(response, "mFillIntent");
    }
}
