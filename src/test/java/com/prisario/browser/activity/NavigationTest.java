/*
 * Checks the main screen's back, forward, refresh and stop buttons on one tab whose page loads are
 * completed by hand through MainScreens.finishPage, which pushes each page into the tab's history.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.webviewlib.CustomWebView;

import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void backForwardReloadAndStopFromTheMainScreen() {
        MainActivity main = MainScreens.openMain();
        MainScreens.go(main, "https://a.example/");
        MainScreens.finishPage();
        MainScreens.go(main, "https://b.example/");
        WebView page = MainScreens.finishPage();

        main.findViewById(R.id.navigation_back).performClick();
        // Back works because both finished pages are in the tab's history.
        assertEquals("https://a.example/", page.getUrl());
        main.findViewById(R.id.navigation_forward).performClick();
        assertEquals("https://b.example/", page.getUrl());

        main.findViewById(R.id.main_icon_refresh).performClick();
        // The shadow counts reload calls; one click gives exactly one.
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // Stopping a page that has not come yet leaves the tab on the page it shows.
        MainScreens.go(main, "https://c.example/");
        main.findViewById(R.id.main_icon_cancel).performClick();
        // pageState keeps the last finished page, since c.example never finished.
        assertEquals("https://b.example/", ((CustomWebView) page).pageState.getUrl());
    }
}
