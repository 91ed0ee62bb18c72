package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import app.search.UrlResolver;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void textSizeIsSavedShownAndAppliedToTheOpenPageOnReturn() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.navigation_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.setting_text_size).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(14);
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(120, AppPrefs.getInstance().getInt("prisario_text_size_change", 0));
        assertEquals("120%", ((TextView) settings.findViewById(R.id.setting_text_size_text)).getText().toString());
        settings.finish();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(120, WebViewController.getInstance().getCurrentView().getSettings().getTextZoom());
    }

    @Test
    public void chosenSearchEngineIsShownAndSearchesTypedWords() {
        AppContext.getInstance().setAppStarted(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.setting_search_engine).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox bing = dialog.findViewById(R.id.setting_search_bing);
        bing.setPressed(true);
        bing.performClick();
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bing", ((TextView) settings.findViewById(R.id.setting_search_engine_text)).getText().toString());
        assertEquals("http://www.bing.com/search?q=news", UrlResolver.resolveUrl("news"));
        settings.findViewById(R.id.setting_search_engine).performClick();
        CheckBox google = ShadowDialog.getLatestDialog().findViewById(R.id.setting_search_google);
        assertFalse(google.isChecked());
    }
}
