/*
 * Follows night mode from the appearance screen to the page. The appearance row starts the night
 * mode screen for a result, and the test builds that screen from the started intent. It then turns
 * on page darkening and night mode. Finally it checks the theme, the returned result and the
 * current web view's force-dark setting.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebSettings;
import android.widget.CompoundButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.NightModeActivity;
import com.prisario.browser.activity.setting.AppearanceActivity;

import app.find.WebViewController;
import fast.explorer.web.browser.R;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class NightModeScreenTest {

    @Test
    public void nightModeTurnedOnFromAppearanceDarkensThePagesWhenAsked() {
        MainScreens.openMain();
        AppearanceActivity appearance = Robolectric.buildActivity(AppearanceActivity.class).setup().get();
        appearance.findViewById(R.id.pref_night_mode).performClick();
        ShadowActivity.IntentForResult started = shadowOf(appearance).getNextStartedActivityForResult();
        // The request code the appearance screen uses to start the night mode screen.
        assertEquals(2000, started.requestCode);
        NightModeActivity night = Robolectric.buildActivity(NightModeActivity.class, started.intent).setup().get();
        CompoundButton dark = night.findViewById(R.id.web_view_dark_switch);
        // The switch is marked pressed before the click, as it is during a real touch.
        dark.setPressed(true);
        dark.performClick();
        night.findViewById(R.id.night_mode_on_layout).performClick();
        // Three seconds of looper time let posted and delayed work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(ThemeManager.getInstance().isNightMode());
        assertTrue(((CompoundButton) night.findViewById(R.id.night_mode_on)).isChecked());
        night.finish();
        // After finish, the screen reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(night).getResultCode());
        // The current web view's force-dark setting is then on.
        assertEquals(WebSettings.FORCE_DARK_ON, WebViewController.getInstance().getCurrentView().getSettings().getForceDark());
    }

}
