/*
 * Follows two options on the settings screen from the dialog that sets them to where the program
 * uses them. The text size must reach the open page's zoom once the user returns to the main
 * screen. The chosen search engine must name itself in its row and be used to build the address
 * for typed words. Preferences are cleared after each test.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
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
        MainActivity main = MainScreens.openMain();
        SettingActivity settings = MainScreens.openSettings(main);

        settings.findViewById(R.id.setting_text_size).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(14);
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(120, AppPrefs.getInstance().getInt("prisario_text_size_change", 0));
        assertEquals("120%", ((TextView) settings.findViewById(R.id.setting_text_size_text)).getText().toString());
        // The zoom is checked only after closeSettings, since it is applied on the return to the
        // main screen.
        MainScreens.closeSettings(main, settings);
        assertEquals(120, WebViewController.getInstance().getCurrentView().getSettings().getTextZoom());
    }

    @Test
    public void chosenSearchEngineIsShownAndSearchesTypedWords() {
        // The settings screen is built directly, with the app flagged as already started and no
        // main screen behind it.
        AppContext.getInstance().setAppStarted(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.setting_search_engine).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox bing = dialog.findViewById(R.id.setting_search_bing);
        // The checkbox is pressed first, as a finger would leave it, before the click.
        bing.setPressed(true);
        bing.performClick();
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bing", ((TextView) settings.findViewById(R.id.setting_search_engine_text)).getText().toString());
        assertEquals("http://www.bing.com/search?q=news", UrlResolver.resolveUrl("news"));
        // Reopening the dialog checks that the choice shows there too: the other engine is no
        // longer ticked.
        settings.findViewById(R.id.setting_search_engine).performClick();
        CheckBox google = ShadowDialog.getLatestDialog().findViewById(R.id.setting_search_google);
        assertFalse(google.isChecked());
    }
}
