/*
 * Starts the program through the launcher with MainScreens.start and checks two ways of adding
 * tabs: a long press on the tabs button and tab shortcut intents delivered to the running main
 * screen. Tabs are held by the WebViewController singleton, whose count and front tab the tests
 * read. tearDown resets the static databases, preferences and listeners, so the next test starts
 * as a first run with one tab.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.find.WebViewController;
import com.android.webviewlib.CustomWebView;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class NewTabTest {

    @After
    public void tearDown() throws Exception {
        // Static state outlives each test's application, so it is dropped here.
        MainScreens.reset();
    }

    @Test
    public void longPressOnTabsButtonOpensANewTabInFront() throws Exception {
        MainActivity main = MainScreens.start().get();
        CustomWebView before = WebViewController.getInstance().getCurrentView();
        main.findViewById(R.id.navigation_tabs).performLongClick();
        // The new tab is made after posted work; 200 ms of main-looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // One tab from start plus the one just added.
        assertEquals(2, WebViewController.getInstance().getViewCount());
        assertFalse(before == WebViewController.getInstance().getCurrentView());
        // The counter on the main screen reads the tab count.
        assertEquals("2", ((android.widget.TextView) main.findViewById(R.id.main_text_tab)).getText().toString());
        // The new tab loads the home page that the app ships.
        String home = MainScreens.lastLoaded();
        assertEquals("file:///android_asset/home/home_page.html", home);
        // Opening the asset throws if the home page is not shipped under that path.
        main.getAssets().open(home.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void shortcutIntentsOpenANewNormalOrPrivateTab() throws Exception {
        ActivityController<MainActivity> main = MainScreens.start();
        // Delivered to the running screen, as a shortcut would be; this action adds a private tab.
        main.newIntent(new Intent("com.prisario.music.ACTION_SECRET_TAB_ADD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WebViewController.getInstance().getCurrentView().isTraceless());
        main.newIntent(new Intent("com.prisario.music.ACTION_TAB_ADD"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WebViewController.getInstance().getCurrentView().isTraceless());
        // The starting tab plus one private and one normal tab.
        assertEquals(3, WebViewController.getInstance().getViewCount());
    }
}
