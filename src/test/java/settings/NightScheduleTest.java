/*
 * Sets a night-mode schedule through the settings time pickers and checks ThemeManager's night
 * state against the wall clock. It then checks that the app's scheduler turns night on when a
 * start time a few minutes ahead arrives. setTime passes a time as minutes of the day and splits
 * it into the hour and minute pickers. schedule flips the automatic switch. Both drain the main
 * looper afterwards. Tear-down resets the shared screen state.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class NightScheduleTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void scheduleSetInTheSettingsTurnsNightModeOnInsideItsHours() throws Exception {
        MainActivity main = MainScreens.start().get();
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        // The screen is made again when night mode changes: the one in front is used.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // 22:00 to 07:00 runs across midnight; 07:00 to 22:00 is the day.
        setTime(settings, R.id.auto_on_night_layout, 1320);
        setTime(settings, R.id.auto_on_day_layout, 420);
        assertEquals("22:00", ((TextView) settings.get().findViewById(R.id.auto_on_night_time)).getText().toString());
        schedule(settings, true);
        int now = minuteNow();
        // For 22:00 to 07:00, a clock of 23:30 (minute 1410) or 03:00 (180) counts as night, and
        // 12:00 (720) counts as day.
        assertEquals(now >= 1320 || now < 420, ThemeManager.getInstance().isNightMode());
        setTime(settings, R.id.auto_on_night_layout, 420);
        setTime(settings, R.id.auto_on_day_layout, 1320);
        now = minuteNow();
        // With the times reversed, night runs from 07:00 up to 22:00.
        assertEquals(now >= 420 && now < 1320, ThemeManager.getInstance().isNightMode());
        // Equal times leave the mode as it is.
        boolean night = ThemeManager.getInstance().isNightMode();
        setTime(settings, R.id.auto_on_day_layout, 420);
        assertEquals(night, ThemeManager.getInstance().isNightMode());

        // Night starting in three minutes, day in ten hours: the app's scheduler switches it on then.
        now = minuteNow();
        // Modulo 1440 wraps past midnight. At 23:58 (minute 1438) the night start becomes 1441 %
        // 1440 = 1, which is 00:01.
        setTime(settings, R.id.auto_on_night_layout, (now + 3) % 1440);
        setTime(settings, R.id.auto_on_day_layout, (now + 600) % 1440);
        // The night start is still ahead, so the mode is off.
        assertFalse(ThemeManager.getInstance().isNightMode());
        // (The looper's clock runs ahead of the wall clock that the main screen's own check reads,
        // which then finds day again: the switch itself is looked at.)
        List<Boolean> switched = new ArrayList<>();
        // Records the night state at every change ThemeManager reports.
        ThemeManager.getInstance().addListener(() -> switched.add(ThemeManager.getInstance().isNightMode()));
        // setChecked only fires a listener on a real change, so the switch goes off first to make
        // turning it on count.
        schedule(settings, false);
        schedule(settings, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After one minute, still before the start, no change to night has been recorded.
        assertFalse(switched.contains(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // By four minutes the start has passed, and the first recorded change is to night.
        assertEquals(true, switched.get(0));
    }

    private static int minuteNow() {
        Calendar calendar = Calendar.getInstance();
        // For example, 14:25 gives 14 * 60 + 25 = 865.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static void schedule(ActivityController<SettingActivity> settings, boolean on) {
        ((CompoundButton) settings.get().findViewById(R.id.auto_on_off_night_mode)).setChecked(on);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row's click opens the picker dialog. For example, 420 sets hour 7 and minute 0.
     */
    private static void setTime(ActivityController<SettingActivity> settings, int row, int minuteOfDay) {
        settings.get().findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.hour_time)).setValue(minuteOfDay / 60);
        ((NumberPicker) picker.findViewById(R.id.minute_time)).setValue(minuteOfDay % 60);
        picker.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
