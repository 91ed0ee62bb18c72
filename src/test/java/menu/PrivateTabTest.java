/*
 * Checks that the menu's no-trace item opens a traceless tab and that a second tap returns to a
 * normal tab. A page visited in the private tab must never reach user history, while one in the
 * normal tab must. History is written off the main thread, so the test polls the database.
 */
package menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.database.BrowserDbManager;
import app.find.WebViewController;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class PrivateTabTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void menuOpensAPrivateTabWhosePagesStayOutOfHistory() throws Exception {
        MainActivity main = MainScreens.start().get();
        main.findViewById(R.id.navigation_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The first tap on no-trace switches to a traceless tab; the next tap, below, switches
        // back to a normal one.
        menu.findViewById(R.id.no_trace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CustomWebView privateTab = WebViewController.getInstance().getCurrentView();
        assertTrue(privateTab.isTraceless());
        titled(privateTab, "https://example.com/private", "Private page");

        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_trace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CustomWebView normalTab = WebViewController.getInstance().getCurrentView();
        assertFalse(normalTab.isTraceless());
        titled(normalTab, "https://example.com/normal", "Normal page");

        // History is written off the main thread: wait for the normal page, then look for both.
        List<String> urls = new ArrayList<>();
        // Polls up to 1500 × 20 ms, about 30 seconds, and stops as soon as the normal page is
        // recorded.
        for (int i = 0; i < 1500 && !urls.contains("https://example.com/normal"); i++) {
            Thread.sleep(20);
            urls.clear();
            for (UserHistoryItem item : BrowserDbManager.getInstance().getUserHistory()) {
                urls.add(item.getUrl());
            }
        }
        // The URL list is the failure message, so a failing run shows what history held.
        assertTrue(urls.toString(), urls.contains("https://example.com/normal"));
        // Absence of the private page is checked only once the later normal page has been
        // recorded.
        assertFalse(urls.toString(), urls.contains("https://example.com/private"));
    }

    /** The host finishes the tab's home page, then loads the page and reports its title. */
    private static void titled(CustomWebView tab, String url, String title) {
        // The tab's home page is finished first, so the load below and its title report apply to
        // the new URL.
        MainScreens.pageFinished(tab);
        WebViewController.getInstance().loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        tab.onTitleLoaded(tab, title);
    }
}
