/*
 * Exercises per-site element-hiding rules in two places: the settings screen where
 * address-and-class rules are added, edited and deleted, and the main menu switch that makes
 * loaded pages hide elements of a stored class. Rules are kept in the browser database and read
 * back through BrowserDbManager. The settings list is filled by background work, so assertListed
 * keeps draining the looper and laying out the list until its rows match or ten seconds pass. fill
 * types into whichever dialog opened last and confirms it. The second test answers the page's
 * JavaScript bridge call by hand to trigger the hiding script.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.android.webviewlib.CustomWebView;
import com.prisario.browser.activity.AdMarkActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SettingActivity;

import app.database.BrowserDbManager;
import fast.explorer.web.browser.R;
import model.AdBlockItem;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {

    /** The screen comes to list these rules ("url mark") once its background work has come back. */
    private static void assertListed(AdMarkActivity screen, String... expected) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Polls every 10 ms for up to 10 seconds. The rows are rebuilt on each round, so a stale
        // read never lingers.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; SystemClock.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Without measure and layout at a fixed 1080 by 1920 size, the RecyclerView has no
            // child rows to read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(((TextView) list.getChildAt(i).findViewById(R.id.url)).getText() + " "
                        + ((TextView) list.getChildAt(i).findViewById(R.id.ad_mark)).getText());
            }
            // Stops early on a match; otherwise the final assert reports the last rows seen.
            if (rows.equals(Arrays.asList(expected))) {
                break;
            }
        }
        assertEquals(Arrays.asList(expected), rows);
    }

    /**
     * Must be called right after the click that opened the add or edit dialog.
     */
    private static void fill(String url, String mark) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ad_url)).setText(url);
        ((EditText) dialog.findViewById(R.id.ad_mark)).setText(mark);
        dialog.findViewById(R.id.common_dialog_positive).performClick();
    }

    @Test
    public void adMarkRulesAreAddedEditedAndDeleted() throws Exception {
        MainScreens.reset();
        AppContext.getInstance().setAppStarted(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.ad_mark_layout).performClick();
        AdMarkActivity screen = MainScreens.follow(settings, AdMarkActivity.class).get();
        // While there are no rules, the empty-state view is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_mark_empty).getVisibility());

        screen.findViewById(R.id.add_ad_mark).performClick();
        fill("example.org", "banner");
        assertListed(screen, "example.org banner");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Tapping a row opens the edit dialog for that rule.
        list.getChildAt(0).performClick();
        fill("example.org", "ad-box");
        assertListed(screen, "example.org ad-box");
        // A database lookup by address returns the stored rule's class name.
        assertEquals("ad-box", BrowserDbManager.getInstance().getAdBlockClass("example.org"));
        // An edited address replaces the entry.
        list.getChildAt(0).performClick();
        fill("example.com", "ad-box");
        assertListed(screen, "example.com ad-box");
        list.getChildAt(0).performClick();
        fill("example.org", "ad-box");
        assertListed(screen, "example.org ad-box");

        // A long press opens a popup menu, and its text_1 item deletes the rule.
        list.getChildAt(0).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.text_1).performClick();
        // With no expected rows given, the list must become empty.
        assertListed(screen);
        // The database delete can finish after the list has emptied, so this waits up to 5 seconds
        // for the lookup to return null.
        for (long end = System.currentTimeMillis() + 5000; BrowserDbManager.getInstance().getAdBlockClass("example.org") != null
                && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(10);
        }
        assertEquals(null, BrowserDbManager.getInstance().getAdBlockClass("example.org"));
    }

    @Test
    public void adBlockFromTheMenuHidesTheSitesMarkedElementsAndOffLeavesThem() throws Exception {
        MainScreens.reset();
        // The rule is stored in the database before the main screen opens.
        AdBlockItem rule = new AdBlockItem();
        rule.setUrl("news.example.org");
        rule.setClassName("promo");
        BrowserDbManager.getInstance().insertAdBlock(rule);
        MainActivity main = MainScreens.openMain();
        main.findViewById(R.id.navigation_menu).performClick();
        // The first tap on this item turns ad blocking on; the second tap below turns it off.
        ShadowDialog.getLatestDialog().findViewById(R.id.ad_block_layout).performClick();

        MainScreens.go(main, "http://news.example.org/today");
        WebView page = MainScreens.finishPage();
        // Once the page finishes, the browser evaluates a script that reports the URL back under
        // this tag.
        String report = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(report.contains("PrisaRio_Ad_Block_Url"));
        ((CustomWebView.JsBridge) shadowOf(page).getJavascriptInterface("JSWebViewInterface"))
                .show("PrisaRio_Ad_Block_Url", "http://news.example.org/today");
        // After the page calls back through the bridge with the tag and URL, the reply evaluates a
        // script that hides elements of class promo.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("getElementsByClassName(\"promo\")"));

        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ad_block_layout).performClick();
        MainScreens.go(main, "http://news.example.org/later");
        MainScreens.finishPage();
        // String.valueOf turns a null result into the text "null", so contains can still be
        // called.
        assertFalse(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("PrisaRio_Ad_Block_Url"));
        // Turning the switch off also stores false in the preferences.
        assertFalse(app.prefs.AppPrefs.getInstance().getBoolean("prisario_ad_block", false));
    }
}
