/*
 * Checks the menu's full-screen mode over a loaded page: the mode is stored in a preference, hides
 * the title bar and address, and shows a restore button. Pressing that button undoes each of
 * these.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import app.find.WebViewController;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void fullScreenHidesTheBarsOverAPageUntilTheRestoreButton() throws Exception {
        MainActivity main = MainScreens.openMain();
        WebViewController.getInstance().loadUrl("https://example.com/");
        MainScreens.finishPage();
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.full_screen).performClick();
        // 200 ms of looper time let the full-screen transition run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The default here is false, so the check passes only if true was actually stored.
        assertTrue(AppPrefs.getInstance().getBoolean("prisario_is_full_sceen", false));
        View restore = main.findViewById(R.id.recover_menu);
        assertEquals(View.VISIBLE, restore.getVisibility());
        // The title input is fully gone, and isShown on the address also covers a hidden ancestor.
        assertEquals(View.GONE, main.findViewById(R.id.main_title_input).getVisibility());
        assertFalse(main.findViewById(R.id.main_title_url).isShown());

        restore.performClick();
        assertEquals(View.GONE, restore.getVisibility());
        assertTrue(main.findViewById(R.id.main_title_url).isShown());
        // With default true, the check passes only when false was actually written back.
        assertEquals(false, AppPrefs.getInstance().getBoolean("prisario_is_full_sceen", true));
    }
}
