package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.Robolectric;

import app.find.WebViewController;
import fast.explorer.web.browser.R;
import util.AppContext;

/**
 * The main screen as the welcome screen leaves it, and the user's and the host's parts in it: the
 * address box, and the WebView reporting that its page has finished (Robolectric's loads nothing).
 */
public final class MainScreen {

    private MainScreen() {
    }

    public static MainActivity start() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        finishPage();
        return main;
    }

    /**
     * The page last asked of the tab in front has loaded, as a real WebView reports it: it joins
     * the tab's history and the page-finished callback comes.
     */
    public static WebView finishPage() {
        WebView view = WebViewController.getInstance().getCurrentView();
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Taps the address box; returns the search screen it opens. */
    public static SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.main_title_url).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /** Types text in the address box and goes. */
    public static void go(MainActivity main, String text) {
        SearchActivity search = openSearch(main);
        ((EditText) search.findViewById(R.id.main_title_url)).setText(text);
        search.findViewById(R.id.main_icon_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastLoaded() {
        return shadowOf(WebViewController.getInstance().getCurrentView()).getLastLoadedUrl();
    }
}
