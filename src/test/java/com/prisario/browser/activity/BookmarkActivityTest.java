/*
 * Robolectric tests drive the bookmark screen against the shared BrowserDbManager store. Each test
 * seeds bookmarks, builds BookmarkActivity and waits with MainScreens.waitFor until the
 * RecyclerView shows the expected rows. It then acts through clicks, the search box and dialogs,
 * and checks the rows, the store or the URL a tab loaded. The first test sets up MainActivity
 * beforehand so that WebViewController has a current tab for an opened bookmark to load into.
 * emptyStore runs before each test and resets bookmarks, history and the sort preference, so the
 * row order depends only on what that test adds.
 */
package com.prisario.browser.activity;

import static com.prisario.browser.activity.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.database.BrowserDbManager;
import app.prefs.AppPrefs;
import app.find.WebViewController;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    /** The store outlives a test in this JVM (BrowserDbManager is a singleton): start empty. */
    @Before
    public void emptyStore() {
        // Deleting whatever getAllBookmarks returns empties the bookmark table no matter what an
        // earlier test left behind; history is cleared as well.
        BrowserDbManager.getInstance().deleteBookmarks(BrowserDbManager.getInstance().getAllBookmarks());
        BrowserDbManager.getInstance().clearUserHistory();
        // Puts the sort preference at a known value before each test, so the expected row order
        // doesn't depend on which test ran before.
        AppPrefs.getInstance().putInt("prisario_markdown_sort_by", 3);
    }

    /**
     * Builds an unsaved item. Here type 1 is used for the folder row and 0 for links. The create
     * time is "now", so a caller that needs an older item overwrites it afterwards, as the second
     * test does.
     */
    private static BookmarkItem bookmark(String title, String url, int type) {
        BookmarkItem item = new BookmarkItem();
        item.setTitle(title);
        item.setUrl(url);
        item.setType(type);
        item.setCreateTime(System.currentTimeMillis());
        return item;
    }

    /**
     * Reads item_title from each row currently attached to the RecyclerView, in child order. Only
     * bound children count, so callers wait on the child count before reading.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsSearchesEditsDeletesAndOpensBookmarks() throws Exception {
        AppContext.getInstance().setAppStarted(true);
        // MainActivity comes first so WebViewController holds a current tab, which the last step
        // loads the chosen bookmark into.
        Robolectric.buildActivity(MainActivity.class).setup();
        BrowserDbManager db = BrowserDbManager.getInstance();
        db.addBookmark(bookmark("Example", "https://example.org/", 0));
        db.addBookmark(bookmark("Wiki", "https://wikipedia.org/", 0));
        db.addBookmark(bookmark("News", "folder", 1));

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.bm_list);
        // Rows bind after setup, so the test waits for all three. The folder News is then expected
        // ahead of both links.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("News", titles(list).get(0));

        // Search is opened and the query typed in upper case, so the check shows matching ignores
        // case: "WIKI" leaves only Wiki.
        activity.findViewById(R.id.bm_search).performClick();
        ((EditText) activity.findViewById(R.id.find_on_page_input)).setText("WIKI");
        // Idling the main looper lets the filter's queued update run before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Wiki"), titles(list));
        // With search open, back closes the search rather than the activity, and all three rows
        // return.
        activity.onBackPressed();
        waitFor(() -> list.getChildCount() == 3);

        // The row's menu edits the bookmark.
        int example = titles(list).indexOf("Example");
        // The index taken from titles matches child order, so it picks the Example row's own menu
        // button.
        list.getChildAt(example).findViewById(R.id.item_menu_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText("Example site");
        // Confirming the dialog saves the new title; the test waits for the list to refresh
        // instead of assuming it already has.
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        waitFor(() -> titles(list).contains("Example site"));

        // Long press selects a row; delete removes it.
        list.getChildAt(titles(list).indexOf("Wiki")).performLongClick();
        // bm_delete acts on the long-pressed selection, so only Wiki goes and both the list and
        // the store drop to two.
        activity.findViewById(R.id.bm_delete).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, db.getAllBookmarks().size());

        // The host reports the home page loaded; then the bookmark opens in the current tab.
        CustomWebView tab = WebViewController.getInstance().getCurrentView();
        // The tab's own last loaded URL is passed to onPageFinished, so the tab counts as finished
        // with the page it actually loaded.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, shadowOf(tab).getLastLoadedUrl());
        list.getChildAt(titles(list).indexOf("Example site")).performClick();
        // The activity finishes as soon as the bookmark is tapped. The load itself is checked only
        // after idling the main looper.
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // The stored URL loads, unchanged by the earlier title edit.
        assertEquals("https://example.org/", shadowOf(tab).getLastLoadedUrl());
    }

    @Test
    public void newerBookmarksComeFirstEvenWeeksApart() throws Exception {
        AppContext.getInstance().setAppStarted(true);
        // Sorted by creation time.
        AppPrefs.getInstance().putInt("prisario_markdown_sort_by", 2);
        BookmarkItem old = bookmark("Old", "https://old.example/", 0);
        // 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. That is past the int
        // range, so the product starts from the long literal 30L.
        old.setCreateTime(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        BrowserDbManager.getInstance().addBookmark(old);
        // New is inserted after Old. Seeing New first therefore shows newest-first ordering, not
        // insertion order.
        BrowserDbManager.getInstance().addBookmark(bookmark("New", "https://new.example/", 0));

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.bm_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("New", "Old"), titles(list));
    }
}
