/*
 * Builds a session with one normal tab and one private tab, each on its own page. It then restarts
 * the app twice, first with the "restore last private" option ticked and then unticked, and
 * compares the tabs that reopen. restart sets the option through a separate SettingActivity and
 * tears both activities down. It then resets the shared state through MainScreens.reset as a new
 * process would, and builds a fresh MainActivity. tabs lists each tab's stored URL in order, with
 * private ones marked.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.android.webviewlib.CustomWebView;
import app.find.WebViewController;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class RestoreSessionTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void lastTabsReopenAsTheRestoreOptionsSay() throws Exception {
        ActivityController<MainActivity> main = MainScreens.start();
        MainScreens.finishPage();
        WebViewController.getInstance().loadUrl("https://example.com/normal");
        MainScreens.finishPage();
        main.get().findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_trace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainScreens.finishPage();
        WebViewController.getInstance().loadUrl("https://example.com/private");
        MainScreens.finishPage();

        // Normal tabs are restored by default, private ones while the option is ticked.
        ActivityController<MainActivity> next = restart(main, true);
        assertEquals(List.of("https://example.com/normal", "private https://example.com/private"), tabs());
        // The second restart starts from the session the first one restored; the private tab is
        // dropped and the normal one stays.
        restart(next, false);
        assertEquals(List.of("https://example.com/normal"), tabs());
    }

    /** The app is closed after the options are set, then started again as a new process. */
    private static ActivityController<MainActivity> restart(ActivityController<MainActivity> main, boolean restorePrivate)
            throws Exception {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        ((CompoundButton) settings.get().findViewById(R.id.setting_restore_last_private)).setChecked(restorePrivate);
        // Settings is torn down before the main screen, and both are torn down before the reset.
        settings.pause().stop().destroy();
        main.pause().stop().destroy();
        MainScreens.reset();
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** The page of each tab, private ones marked. */
    private static List<String> tabs() {
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < WebViewController.getInstance().getViewCount(); i++) {
            CustomWebView tab = WebViewController.getInstance().getViewAt(i);
            // The "private " prefix for traceless tabs matches the expected lists above.
            tabs.add((tab.isTraceless() ? "private " : "") + tab.pageState.getUrl());
        }
        return tabs;
    }
}
