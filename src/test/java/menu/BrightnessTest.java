/*
 * Checks the brightness dialog offered once night mode is turned on, and that a saved manual level
 * is applied to later screens. The dialog's checkbox chooses between following the system and a
 * manual seekbar level. Positive saves the level, negative reverts a preview, and following the
 * system again leaves new windows with no brightness override.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SettingActivity;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class BrightnessTest {

    /**
     * Runs after every test, pass or fail, so the next test starts from a reset main screen.
     */
    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void brightnessOfferedAfterNightModeIsKeptByEveryScreen() throws Exception {
        ActivityController<MainActivity> main = MainScreens.start();
        main.get().findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.night).performClick();
        // Three seconds of looper time cover the night-mode animation, after which the brightness
        // dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Once the night animation ends the brightness dialog is offered: a manual level, saved.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.checkbox)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(51);
        assertEquals(0.2f, brightness(main.get()), 0.001f);
        dialog.findViewById(R.id.common_dialog_positive).performClick();

        // Another screen comes up at that level; its own dialog previews, and Cancel goes back.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A screen started after the save opens at the saved 0.2 without its dialog being touched.
        assertEquals(0.2f, brightness(settings), 0.001f);
        settings.findViewById(R.id.setting_brightness).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(204);
        assertEquals(0.8f, brightness(settings), 0.001f);
        // Negative discards the preview, and after an idle the window returns to the saved 0.2.
        dialog.findViewById(R.id.common_dialog_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.2f, brightness(settings), 0.001f);

        // Following the system again hands the level back to it.
        settings.findViewById(R.id.setting_brightness).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((CompoundButton) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity later = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A negative screenBrightness means the window sets no override and follows the system
        // level.
        assertTrue(brightness(later) < 0);
    }

    /**
     * Reads the level from the window's layout attributes, where preview and saved values both end
     * up.
     */
    private static float brightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }
}
