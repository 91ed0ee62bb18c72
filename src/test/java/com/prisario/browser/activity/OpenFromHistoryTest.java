/*
 * Adds visits to the history database, opens the history screen and checks how rows reach the
 * tabs: one row sent to a background tab, or two selected rows opened as normal or private tabs.
 * Tabs are read from the WebViewController singleton. Each test keeps its main screen in a field
 * so tearDown can destroy it and reset static state, leaving no listener from one test to hear the
 * next test's events. Menu items are found by their label text.
 */
package com.prisario.browser.activity;

import static com.prisario.browser.activity.MainScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.UserHistoryItem;
import app.database.BrowserDbManager;
import app.find.WebViewController;
import fast.explorer.web.browser.R;
import incognito.IncognitoState;

@RunWith(RobolectricTestRunner.class)
public class OpenFromHistoryTest {

    /** The main screen of a test, closed after it (it hears the events the next test's posts). */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        // Runs the lifecycle down in the order the controller requires before static state is
        // dropped.
        main.pause().stop().destroy();
        MainScreens.reset();
    }

    @Test
    public void historyRowOpensInATabBehindTheOneInFront() throws Exception {
        // The start leaves one tab in front.
        main = MainScreens.start();
        BrowserDbManager.getInstance().addHistoryItems(
                Collections.singletonList(UserHistoryItem.create("News", "https://news.example/")));
        CustomWebView front = WebViewController.getInstance().getCurrentView();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler);
        // Two children: the day header and the News row.
        waitFor(() -> list.getChildCount() == 2);

        // Child 0 is the header, so child 1 is the News row.
        list.getChildAt(1).findViewById(R.id.item_menu_more).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item is matched by its label, so the lookup follows the string resource.
        find(menu, history.getString(R.string.open_in_background)).performClick();
        // The background tab is made by posted work; 200 ms lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // The front tab is unchanged and the new tab sits behind it at index 1.
        assertEquals(2, WebViewController.getInstance().getViewCount());
        assertEquals(front, WebViewController.getInstance().getCurrentView());
        CustomWebView behind = WebViewController.getInstance().getViewAt(1);
        assertEquals("https://news.example/", shadowOf(behind).getLastLoadedUrl());
    }

    @Test
    public void selectedRowsOpenInNewTabsOrInPrivateTabs() throws Exception {
        main = MainScreens.start();
        // Two visits give three rows with their shared header.
        BrowserDbManager.getInstance().addHistoryItems(java.util.List.of(
                UserHistoryItem.create("One", "https://one.example/"), UserHistoryItem.create("Two", "https://two.example/")));
        // Two new normal tabs beside the starting one.
        openSelected(R.string.open_in_new_tab);
        assertEquals(3, WebViewController.getInstance().getViewCount());
        assertFalse(WebViewController.getInstance().getCurrentView().isTraceless());

        // Two more tabs, now private, and incognito mode is switched on.
        openSelected(R.string.open_in_incognito_tab);
        assertEquals(5, WebViewController.getInstance().getViewCount());
        assertTrue(IncognitoState.getInstance().isIncognito());
        CustomWebView front = WebViewController.getInstance().getCurrentView();
        assertTrue(front.isTraceless());
        // Index 3 is one of the two tabs this step added.
        assertTrue(WebViewController.getInstance().getViewAt(3).isTraceless());
    }

    /** Both rows chosen (a long press, then a tap), then the bar's "more" menu. */
    private static void openSelected(int menuItem) throws Exception {
        // Each call builds a new history screen; the visits are still listed after earlier opens.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler);
        // Header, One and Two.
        waitFor(() -> list.getChildCount() == 3);
        // A long press on the first visit starts selection; the tap on the second adds it.
        list.getChildAt(1).performLongClick();
        list.getChildAt(2).performClick();
        history.findViewById(R.id.more).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(menu, history.getString(menuItem)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the label, or null if none
     * does; contentEquals compares against any CharSequence, styled text included.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
