/*
 * Checks that the menu's night item toggles ThemeManager's night mode, and that the address text
 * follows with gray in night mode and black in day mode. Each toggle recreates the main screen, so
 * every check reads the activity currently in front.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import fast.explorer.web.browser.R;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void menuItemTurnsNightModeOnAndOff() throws Exception {
        ActivityController<MainActivity> main = MainScreens.start();

        // The screen is made again in the new mode: look at the one in front.
        tapNight(main);
        assertTrue(ThemeManager.getInstance().isNightMode());
        // Night mode draws the address in opaque gray, 0xff888888.
        assertEquals(0xff888888, address(main).getCurrentTextColor());

        tapNight(main);
        assertFalse(ThemeManager.getInstance().isNightMode());
        // Back in day mode, the address is opaque black, 0xff000000.
        assertEquals(0xff000000, address(main).getCurrentTextColor());
    }

    /**
     * Looks the view up through main.get() at each call, so it finds the recreated screen rather
     * than the one held before.
     */
    private static TextView address(ActivityController<MainActivity> main) {
        return main.get().findViewById(R.id.main_title_url);
    }

    private static void tapNight(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.night).performClick();
        // Three seconds of looper time cover the mode change and the recreation before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
