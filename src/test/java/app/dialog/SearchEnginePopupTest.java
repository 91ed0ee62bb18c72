/*
 * Checks that the search engine picked from the main screen's engine button is the one used later.
 * After Bing is chosen, words typed in the search screen load Bing's search URL in the main page's
 * WebView. tearDown empties the shared preferences so the pick does not carry over.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SearchActivity;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SearchEnginePopupTest {

    /** The preferences object outlives the test in AppPrefs: leave it as a fresh install has it. */
    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void engineChosenFromTheMainScreenSearchesTheWords() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = WebViewController.getInstance().getCurrentView();
        // The shadow WebView does not call its client, so the finished load is delivered by hand
        // before the toolbar is used.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());

        main.findViewById(R.id.select_search_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_bing).performClick();
        // Choosing an engine closes the popup.
        assertFalse(popup.isShowing());

        main.findViewById(R.id.main_title_url).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The search screen is built from the intent that the address bar tap started, so it gets
        // that intent's extras.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.main_title_url)).setText("weather");
        search.findViewById(R.id.main_icon_go).performClick();
        // The typed words become the q parameter and load in the main screen's page, not in the
        // search screen.
        assertEquals("http://www.bing.com/search?q=weather", shadowOf(page).getLastLoadedUrl());
    }
}
