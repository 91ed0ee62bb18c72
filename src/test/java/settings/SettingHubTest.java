/*
 * Tests the settings hub and its per-topic screens against the single settings screen that shows
 * every option. Each test opens the screen under test with Robolectric and changes an option
 * through its row. It then builds a fresh SettingActivity through mChecked, or reads AppPrefs, to
 * see that the change landed where the rest of the program looks. setUp flags the app as started
 * and resets a guard on repeated taps. tearDown clears preferences, so the tests share no state
 * through them.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.prisario.browser.activity.IgnoreSSLErrorActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.NightModeActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.SettingActivity2;
import com.prisario.browser.activity.SettingActivity3;
import com.prisario.browser.activity.setting.CommonSettingActivity;
import com.prisario.browser.activity.setting.PrivacySecurityActivity;

import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;
import z8.UpdateManager;

@RunWith(RobolectricTestRunner.class)
public class SettingHubTest {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setAppStarted(true);
        MainScreens.resetClickGuard();
    }

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    private static SettingActivity3 openHub() {
        // Advancing the clock a second before building keeps the hub's first tap from being
        // dropped as too soon after a tap from an earlier test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SettingActivity3 hub = Robolectric.buildActivity(SettingActivity3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /**
     * Builds a new SettingActivity on each call, so the switch is read as that screen loads it,
     * not from a screen already open.
     */
    private static boolean mChecked(int id) {
        return ((CompoundButton) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(id)).isChecked();
    }

    @Test
    public void searchedOptionOpensItsScreenAndTheChangeGoesBackThroughTheHub() {
        SettingActivity3 hub = openHub();
        hub.findViewById(R.id.search_setting_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) hub.findViewById(R.id.search_setting_input)).setText("javas");
        // The results are the second child of the input's parent. Their first group holds the
        // matches, one view each.
        ViewGroup results = (ViewGroup) ((ViewGroup) hub.findViewById(R.id.search_setting_input).getParent()).getChildAt(1);
        View javaScript = ((ViewGroup) results.getChildAt(0)).getChildAt(0);
        assertEquals("JavaScript", ((TextView) javaScript).getText().toString());
        assertEquals(1, ((ViewGroup) results.getChildAt(0)).getChildCount());
        javaScript.performClick();

        // The result row opens its topic screen for a result, so the change can be reported back
        // to the hub.
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(PrivacySecurityActivity.class.getName(), started.intent.getComponent().getClassName());
        PrivacySecurityActivity privacy = Robolectric.buildActivity(PrivacySecurityActivity.class, started.intent).setup().get();
        privacy.findViewById(R.id.pref_enable_js).findViewById(R.id.checkbox_switch).performClick();
        privacy.finish();
        // Hands the privacy screen's result to the hub, as the system would when returning to it.
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(privacy).getResultIntent());

        // Back first leaves search mode, removing the input without finishing the hub. Only finish
        // then returns the PreferenceChanged flag carried up from the privacy screen.
        hub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hub.findViewById(R.id.search_setting_input));
        assertFalse(hub.isFinishing());
        hub.finish();
        assertTrue(shadowOf(hub).getResultIntent().getBooleanExtra("PreferenceChanged", false));
        assertFalse(mChecked(R.id.setting_enable_js));
    }

    @Test
    public void englishAndTheUpdateReminderSetUnderCommonAreShownByTheNormalTab() {
        SettingActivity3 hub = openHub();
        hub.findViewById(R.id.pref_feedback_language).performClick();
        CommonSettingActivity common = Robolectric.buildActivity(CommonSettingActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        // Each switch is pressed before it is clicked, as on a real touch.
        for (int row : new int[]{R.id.pref_hide_update_reminder, R.id.pref_use_english}) {
            CompoundButton box = common.findViewById(row).findViewById(R.id.checkbox_switch);
            box.setPressed(true);
            box.performClick();
        }
        // A second of idle time runs any delayed work the clicks queued before the values are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(AppPrefs.getInstance().isSwitchEnglish());
        assertFalse(UpdateManager.getInstance().isUpdateRemindEnabled());
        assertTrue(mChecked(R.id.setting_switch_english));
        assertFalse(mChecked(R.id.update_remind_switch));
    }

    @Test
    public void theOnePageScreenShowsQuickFlipAndOpensNightModeAndSslErrorsByTheirRealNames() {
        // Quick flip is stored as on with index 2, which the row is expected to show as the
        // setting_quick_left text.
        AppPrefs.getInstance().putBoolean("prisario_quick_page_flip_enable", true);
        AppPrefs.getInstance().putInt("prisario_quick_page_flip_index", 2);
        AppPrefs.getInstance().setIgnoreSslErrorFlags(8);
        SettingActivity2 page = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        assertEquals(page.getString(R.string.setting_quick_left),
                ((TextView) page.findViewById(R.id.setting_quick_page_flip_text)).getText().toString());

        page.findViewById(R.id.day_night_mode).performClick();
        ShadowActivity.IntentForResult night = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(NightModeActivity.class.getName(), night.intent.getComponent().getClassName());
        // 2000 is the request code expected for the night-mode screen.
        assertEquals(2000, night.requestCode);
        page.findViewById(R.id.setting_ignore_ssl_error).performClick();
        // follow is given the screen the SSL-error row should lead to.
        MainScreens.follow(page, IgnoreSSLErrorActivity.class);

        ((CompoundButton) page.findViewById(R.id.setting_enable_js)).setChecked(false);
        assertFalse(mChecked(R.id.setting_enable_js));
    }
}
