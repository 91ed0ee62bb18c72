/*
 * Checks that each main-menu item opens its screen or runs its action, with a page loaded so the
 * share and shortcut items have a URL. Each tap is followed by reading the next started activity,
 * so taps and checks must stay paired in order.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.BookmarkActivity;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.common.activity.ThemeActivity;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @After
    public void tearDown() {
        // commit writes synchronously, so the cleared prefs are in place before the next test
        // starts.
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    /**
     * Consumes the next queued started activity and returns its class name; a missed read shifts
     * every later check.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachItemReachesItsScreenOrAction() {
        MainActivity main = MainScreens.openMain();
        // The page URL loaded here is the one that share and the home-screen shortcut must carry.
        MainScreens.go(main, "https://example.com/menu");
        MainScreens.finishPage();

        MainScreens.tapMenu(main, R.id.bookmark);
        assertEquals(BookmarkActivity.class.getName(), started(main));
        MainScreens.tapMenu(main, R.id.history);
        assertEquals(HistoryActivity.class.getName(), started(main));
        MainScreens.tapMenu(main, R.id.download);
        assertEquals(DownloadActivity.class.getName(), started(main));
        MainScreens.tapMenu(main, R.id.change_skin);
        assertEquals(ThemeActivity.class.getName(), started(main));
        MainScreens.tapMenu(main, R.id.settings);
        // Settings is started for a result, so it is read from the for-result queue with request
        // code 200.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(200, settings.requestCode);

        MainScreens.tapMenu(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share is wrapped in a chooser; the real share intent is its EXTRA_INTENT, with the page
        // URL as its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/menu", share.getStringExtra(Intent.EXTRA_TEXT));

        Dialog menu = MainScreens.tapMenu(main, R.id.tools);
        // Tools opens a second dialog, distinct from the menu that was tapped, and it must be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        MainScreens.tapMenu(main, R.id.add_to_home_screen);
        // Adding to the home screen pins exactly one shortcut, which carries the page URL under
        // "web_browser_shortcut".
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("https://example.com/menu", pinned.get(0).getIntent().getStringExtra("web_browser_shortcut"));
    }
}
