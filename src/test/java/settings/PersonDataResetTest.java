/*
 * Checks the personal data screen opened from the settings hub. Its switches show the same
 * preferences as the main settings screen. A clear-on-exit choice made here appears on the main
 * settings screen too. Its restore action resets options stored by other screens. Non-default
 * values are written before any screen is built, and screens are built afresh after changes so
 * they read the stored state. Tear-down clears the preferences.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.SettingActivity3;
import com.prisario.browser.activity.setting.PersonDataActivity;

import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PersonDataResetTest {

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    private static boolean checked(PersonDataActivity screen, int row) {
        // Each row holds a switch with the shared checkbox_switch id, so the lookup is limited to
        // that row.
        return ((CompoundButton) screen.findViewById(row).findViewById(R.id.checkbox_switch)).isChecked();
    }

    @Test
    public void clearOnExitChosenHereIsTheAdvancedTabsAndResetPutsEverythingBack() {
        AppContext.getInstance().setAppStarted(true);
        AppPrefs prefs = AppPrefs.getInstance();
        // Stored before any screen exists, so each screen shows these values when it is created.
        prefs.putBoolean("prisario_js_enable", false);
        prefs.putBoolean("prisario_save_password", false);
        prefs.putInt("prisario_text_size_change", 150);
        prefs.putInt("LockWindowStyle", 1);
        prefs.setIgnoreSslErrorFlags(4);
        SettingActivity3 hub = Robolectric.buildActivity(SettingActivity3.class).setup().get();
        hub.findViewById(R.id.pref_person_data).performClick();
        PersonDataActivity data = Robolectric.buildActivity(PersonDataActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        // The stored false for save-password shows as unchecked.
        assertFalse(checked(data, R.id.pref_save_password));

        // The looper's clock is moved on one second before each row click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        data.findViewById(R.id.pref_clear_private_data_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The dialog content's first child holds the check boxes. The one at index 3 is ticked,
        // and the asserts below tie it to clearing cookies on exit.
        ViewGroup boxes = (ViewGroup) ((ViewGroup) exit.findViewById(R.id.common_dialog_content)).getChildAt(0);
        ((CheckBox) boxes.getChildAt(3)).setChecked(true);
        exit.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(data, R.id.pref_clear_private_data_exit));
        assertTrue(prefs.getBoolean("clear_cookies_on_exit", false));
        // A newly built main settings screen reads the same choice and shows its switch on.
        assertTrue(((CompoundButton) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.clear_private_data_exit_switch)).isChecked());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        data.findViewById(R.id.pref_restore_default).performClick();
        // The positive button confirms the restore.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(checked(data, R.id.pref_save_password));
        assertFalse(checked(data, R.id.pref_clear_private_data_exit));
        // Restore clears the SSL flags that were stored as 4.
        assertEquals(0, prefs.getIgnoreSslErrorFlags());
        // The orientation lock stored as 1 is lifted on this open screen at once.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, data.getRequestedOrientation());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CompoundButton) settings.findViewById(R.id.setting_enable_js)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.lock_portrait_screen)).isChecked());
        // The text size stored as 150 is shown as "100%" after the restore.
        assertEquals("100%", ((TextView) settings.findViewById(R.id.setting_text_size_text)).getText().toString());
    }
}
