package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AddressBoxTest {

    /** The preferences object outlives the test in AppPrefs: leave it as a fresh install has it. */
    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    /** The main screen as the welcome screen leaves it, and the search screen its address box opens. */
    private static SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.main_title_url).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    static MainActivity startMain() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        finishPage();
        return main;
    }

    /** The host's part: the page in front has finished loading, as a real WebView reports it. */
    static void finishPage() {
        WebView view = WebViewController.getInstance().getCurrentView();
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastLoaded() {
        return shadowOf(WebViewController.getInstance().getCurrentView()).getLastLoadedUrl();
    }

    @Test
    public void typedUrlOpensAsTypedAndWordsSearchWithTheEngine() {
        MainActivity main = startMain();
        AppPrefs.getInstance().putInt("prisario_search_engine", 0);
        SearchActivity search = openSearch(main);
        ((EditText) search.findViewById(R.id.main_title_url)).setText("https://example.com/page");
        search.findViewById(R.id.main_icon_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/page", lastLoaded());

        search = openSearch(main);
        ((EditText) search.findViewById(R.id.main_title_url)).setText("cheap flights");
        search.findViewById(R.id.main_icon_go).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.google.com/search?q=cheap flights", lastLoaded());
        assertTrue(search.isFinishing());

        search = openSearch(main);
        ((EditText) search.findViewById(R.id.main_title_url)).onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.google.com/search?q=cheap flights", lastLoaded());
        assertFalse(search.isFinishing());
    }
}
