/*
 * Robolectric tests check how MainActivity handles intents from other apps: a view intent as the
 * launch intent, a web search sent to the running activity, and a home-screen shortcut. Each test
 * waits for MainScreens.finishPage, which returns a WebView, before reading the last URL a tab
 * loaded. tearDown clears AppPrefs' preferences, since one test changes the search engine.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class HandleIntentTest {

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void linkFromAnotherAppOpensOnceTheTabIsReady() {
        AppContext.getInstance().setAppStarted(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/news"));
        // The link arrives as the launch intent, before any tab has loaded. It is expected in the
        // tab only after finishPage.
        Robolectric.buildActivity(MainActivity.class, view).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = MainScreens.finishPage();
        assertEquals("https://example.org/news", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void webSearchFromAnotherAppSearchesWithTheEngine() {
        AppContext.getInstance().setAppStarted(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = MainScreens.finishPage();
        // The engine is changed after the activity is already running, so the search that follows
        // must pick up the new value.
        AppPrefs.getInstance().putInt("prisario_search_engine", 5);
        Intent search = new Intent(Intent.ACTION_WEB_SEARCH)
                .putExtra(SearchManager.QUERY, "tea")
                .putExtra("com.android.browser.application_id", "some.other.app");
        // newIntent delivers the search to the activity that is already open; the query "tea" is
        // expected in the engine's URL.
        controller.newIntent(search);
        assertEquals("http://www.baidu.com/s?wd=tea", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void homeScreenShortcutOpensItsPageInANewTab() {
        AppContext.getInstance().setAppStarted(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView home = MainScreens.finishPage();
        // The shortcut's URL travels in the web_browser_shortcut extra of a VIEW intent that has
        // no data.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("web_browser_shortcut", "https://example.net/"));
        WebView tab = WebViewController.getInstance().getCurrentView();
        assertEquals(2, WebViewController.getInstance().getViewCount());
        assertEquals("https://example.net/", shadowOf(tab).getLastLoadedUrl());
        // The home tab keeps the home page, showing the shortcut opened a second tab instead of
        // reusing it.
        assertEquals("file:///android_asset/home/home_page.html", shadowOf(home).getLastLoadedUrl());
    }
}
