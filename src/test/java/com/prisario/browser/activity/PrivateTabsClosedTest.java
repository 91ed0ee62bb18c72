/*
 * Checks that confirming "close all" in the tab manager while a private tab is in front closes the
 * private tabs only. The normal tab stays at position 0, and a new private tab is opened so that
 * private mode stays on. Private mode is entered from the menu's "no trace" entry, and a second
 * tab comes from a long press on the tabs button. tearDown resets the shared screens because
 * WebViewController and IncognitoState are singletons that outlive the test.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.android.webviewlib.CustomWebView;
import app.find.WebViewController;
import fast.explorer.web.browser.R;
import incognito.IncognitoState;

@RunWith(RobolectricTestRunner.class)
public class PrivateTabsClosedTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void closingAllPrivateTabsKeepsTheNormalOnesAndOneFreshPrivateTab() throws Exception {
        MainActivity main = MainScreens.start().get();
        CustomWebView normal = WebViewController.getInstance().getCurrentView();
        main.findViewById(R.id.navigation_menu).performClick();
        // The "no trace" entry of the menu dialog switches the browser into private mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_trace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A long press on the tabs button adds a tab; the one now in front is private, making
        // three in all.
        main.findViewById(R.id.navigation_tabs).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        CustomWebView second = WebViewController.getInstance().getCurrentView();
        assertTrue(second.isTraceless());
        assertEquals(3, WebViewController.getInstance().getViewCount());

        // The manager opens on the private page; "close all" there, confirmed.
        main.findViewById(R.id.navigation_tabs).performClick();
        TabManagerActivity manager = MainScreens.follow(main, TabManagerActivity.class).get();
        manager.findViewById(R.id.clear_tab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        // Lets work posted with a delay of up to one second run before the tabs are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(IncognitoState.getInstance().isIncognito());
        // From three tabs to two: only the normal tab and one private tab remain.
        assertEquals(2, WebViewController.getInstance().getViewCount());
        assertEquals(normal, WebViewController.getInstance().getViewAt(0));
        CustomWebView fresh = WebViewController.getInstance().getCurrentView();
        assertTrue(fresh.isTraceless());
        // The remaining private tab is a new view, not the one that was closed.
        assertFalse(fresh == second);
    }
}
