package settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;

import app.find.WebViewController;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingFragmentTest {

    @Test
    public void javaScriptCookiesAndImagesTurnedOffReachThePage() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebSettings page = WebViewController.getInstance().getCurrentView().getSettings();
        assertTrue(page.getJavaScriptEnabled());
        assertTrue(page.getLoadsImagesAutomatically());
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((CompoundButton) settings.findViewById(R.id.setting_enable_js)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.setting_enable_cookies)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.setting_no_image)).setChecked(true);
        assertFalse(CookieManager.getInstance().acceptCookie());
        settings.finish();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        assertFalse(page.getJavaScriptEnabled());
        assertFalse(page.getLoadsImagesAutomatically());
    }
}
