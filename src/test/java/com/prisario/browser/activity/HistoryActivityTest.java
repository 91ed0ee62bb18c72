/*
 * A Robolectric test of the history screen. A visit stored three days back and one made through
 * the tab show under day headings, search narrows the list, and clearing empties both the list and
 * the store. The new visit follows the order the host sees: the home page finishes, a URL loads,
 * then its title arrives, after which the store holds two entries. emptyStore resets the shared
 * store before each test, and rows reads either the heading or the title of each row.
 */
package com.prisario.browser.activity;

import static com.prisario.browser.activity.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.UserHistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.database.BrowserDbManager;
import app.find.WebViewController;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /** The store outlives a test in this JVM (BrowserDbManager is a singleton): start empty. */
    @Before
    public void emptyStore() {
        // Bookmarks are emptied as well, so only what this test adds is present.
        BrowserDbManager.getInstance().deleteBookmarks(BrowserDbManager.getInstance().getAllBookmarks());
        BrowserDbManager.getInstance().clearUserHistory();
    }

    /** The rows shown: a day heading's text, or a visit's title. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = list.getChildAt(i).findViewById(R.id.date);
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            rows.add((date != null ? date : title).getText().toString());
        }
        return rows;
    }

    @Test
    public void visitsListedByDaySearchedOpenedAndCleared() throws Exception {
        AppContext.getInstance().setAppStarted(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        BrowserDbManager db = BrowserDbManager.getInstance();
        UserHistoryItem old = UserHistoryItem.create("Old news", "https://news.example/");
        // 3 × 86,400,000 ms = 259,200,000 ms, or three days before now, which puts it under
        // Earlier rather than Today.
        old.setTime(System.currentTimeMillis() - 3 * 86400000L);
        db.addHistoryItems(Collections.singletonList(old));

        // A page is visited: the host loads it and reports its title.
        CustomWebView tab = WebViewController.getInstance().getCurrentView();
        // The home page is marked finished before the new URL is loaded into the same tab.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, shadowOf(tab).getLastLoadedUrl());
        WebViewController.getInstance().loadUrl("https://example.org/");
        shadowOf(tab).getWebChromeClient().onReceivedTitle(tab, "Example");
        // Two entries: the seeded old visit and Example.
        waitFor(() -> db.getUserHistory().size() == 2);

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_recycler);
        waitFor(() -> list.getChildCount() == 4);
        // Four rows: two headings, each followed by its one visit, newest day first.
        assertEquals(List.of("Today", "Example", "Earlier", "Old news"), rows(list));

        Toolbar toolbar = activity.findViewById(R.id.bm_history_toolbar);
        // The menu item is triggered through the toolbar's menu, just as tapping it would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        ((EditText) activity.findViewById(R.id.find_on_page_input)).setText("news");
        shadowOf(Looper.getMainLooper()).idle();
        // Searching "news" matches only Old news, and no heading rows are shown while searching.
        assertEquals(List.of("Old news"), rows(list));
        // Closing search brings back all four rows.
        activity.findViewById(R.id.find_on_page_close).performClick();
        waitFor(() -> list.getChildCount() == 4);

        toolbar.getMenu().performIdentifierAction(R.id.menu_clear_history, 0);
        // Clearing asks first; only the confirm button empties the history and the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, db.getUserHistory().size());
    }
}
