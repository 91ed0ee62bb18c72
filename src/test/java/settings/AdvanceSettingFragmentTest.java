/*
 * Checks that switches on the settings screen reach both the live web view and the stored
 * preferences, and that reset restores the defaults. The first test holds on to the current web
 * view's settings object and reads it again after settings close. The second drives the settings
 * screen alone and compares against a value read before any change. Tear-down clears the
 * preferences so that changed options do not carry into other tests.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SettingActivity;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingFragmentTest {

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void javaScriptCookiesAndImagesTurnedOffReachThePage() {
        MainActivity main = MainScreens.openMain();
        // The same settings object is read before and after, so the changes must be written into
        // this existing view.
        WebSettings page = WebViewController.getInstance().getCurrentView().getSettings();
        assertTrue(page.getJavaScriptEnabled());
        assertTrue(page.getLoadsImagesAutomatically());
        SettingActivity settings = MainScreens.openSettings(main);

        ((CompoundButton) settings.findViewById(R.id.setting_enable_js)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.setting_enable_cookies)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.setting_no_image)).setChecked(true);
        // The cookie switch acts on the process-wide CookieManager at once, before settings close.
        assertFalse(CookieManager.getInstance().acceptCookie());
        MainScreens.closeSettings(main, settings);

        // The JavaScript and image flags are checked on the page only after settings have closed.
        assertFalse(page.getJavaScriptEnabled());
        assertFalse(page.getLoadsImagesAutomatically());
    }

    @Test
    public void resetPutsEveryChangedOptionBackToItsDefault() {
        AppContext.getInstance().setAppStarted(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Read before any change, so the reset can be compared with whatever default is shown.
        String defaultTextSize = ((TextView) settings.findViewById(R.id.setting_text_size_text)).getText().toString();
        // Each performClick toggles a switch away from its default.
        settings.findViewById(R.id.setting_enable_js).performClick();
        settings.findViewById(R.id.setting_enable_cookies).performClick();
        settings.findViewById(R.id.lock_portrait_screen).performClick();
        settings.findViewById(R.id.setting_text_size).performClick();
        Dialog textSize = ShadowDialog.getLatestDialog();
        ((SeekBar) textSize.findViewById(R.id.seekbar)).setProgress(20);
        textSize.findViewById(R.id.common_dialog_positive).performClick();
        // A seek bar progress of 20 is shown as 150%.
        assertEquals("150%", ((TextView) settings.findViewById(R.id.setting_text_size_text)).getText().toString());

        settings.findViewById(R.id.setting_reset_default).performClick();
        // Reset asks for confirmation, and the positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((CompoundButton) settings.findViewById(R.id.setting_enable_js)).isChecked());
        // The false fallback makes the assert prove that true was actually stored.
        assertTrue(AppPrefs.getInstance().getBoolean("prisario_js_enable", false));
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertFalse(((CompoundButton) settings.findViewById(R.id.lock_portrait_screen)).isChecked());
        // Unlocking portrait takes effect on the open activity immediately.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, settings.getRequestedOrientation());
        assertEquals(defaultTextSize, ((TextView) settings.findViewById(R.id.setting_text_size_text)).getText().toString());
    }
}
