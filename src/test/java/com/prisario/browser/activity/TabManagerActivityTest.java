/*
 * Covers the tab manager that the main screen's tabs button opens. Its add button opens a new tab
 * and closes the manager. In list view, a row's remove button closes that tab, and tapping a row
 * switches to its tab and closes the manager. Extra tabs are made by long-pressing the tabs
 * button. tearDown resets the shared state, since WebViewController is a singleton read by both
 * tests.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.find.WebViewController;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class TabManagerActivityTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void tabsButtonOpensManagerWhoseAddButtonOpensANewTab() throws Exception {
        MainActivity main = MainScreens.start().get();
        assertEquals(1, WebViewController.getInstance().getViewCount());
        main.findViewById(R.id.navigation_tabs).performClick();
        TabManagerActivity manager = MainScreens.follow(main, TabManagerActivity.class).get();

        manager.findViewById(R.id.add_tab).performClick();
        // One second of looper time lets delayed work run before the manager and the tab count are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(manager.isFinishing());
        assertEquals(2, WebViewController.getInstance().getViewCount());
    }

    @Test
    public void listedTabsCanBeClosedAndSwitchedTo() throws Exception {
        MainActivity main = MainScreens.start().get();
        main.findViewById(R.id.navigation_tabs).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.navigation_tabs).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, WebViewController.getInstance().getViewCount());
        CustomWebView first = WebViewController.getInstance().getViewAt(0);
        main.findViewById(R.id.navigation_tabs).performClick();
        TabManagerActivity manager = MainScreens.follow(main, TabManagerActivity.class).get();
        // Shown as a list, chosen through the toolbar's "View as".
        Toolbar toolbar = manager.findViewById(R.id.tool_bar);
        // Runs the "View as" menu item as if it were chosen, which opens the layout dialog.
        toolbar.getMenu().performIdentifierAction(R.id.view_as, 0);
        Dialog viewAs = ShadowDialog.getLatestDialog();
        viewAs.findViewById(R.id.list_layout).performClick();
        viewAs.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = manager.findViewById(R.id.tabs_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is the last of the three rows; removing it leaves two tabs.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_remove).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, WebViewController.getInstance().getViewCount());
        // Row 0 is the first tab, so tapping it must make that same view current.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, WebViewController.getInstance().getCurrentView());
        assertTrue(manager.isFinishing());
    }
}
