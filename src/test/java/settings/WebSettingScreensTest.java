/*
 * Each test changes an option on one of the per-topic settings screens, then checks it where the
 * program reads it. That can be the switch or text on the all-in-one SettingActivity, AppPrefs,
 * UrlResolver, or the WebSettings of the current page once the main screen is open. open builds a
 * screen after a second of idle time. changed finishes a screen and reads the PreferenceChanged
 * flag from its result. choose clicks an entry in the list dialog that a row opens. Preferences
 * are cleared after each test.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.prisario.browser.activity.DownloadSettingActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.setting.AppearanceActivity;
import com.prisario.browser.activity.setting.DownloadingSettingActivity;
import com.prisario.browser.activity.setting.GeneralSettingsActivity;
import com.prisario.browser.activity.setting.PrivacySecurityActivity;
import com.prisario.browser.activity.setting.WebpageViewActivity;
import com.prisario.browser.view.ModernPrefItemView;

import android.webkit.WebSettings;

import app.find.WebViewController;
import app.prefs.AppPrefs;
import app.search.UrlResolver;
import fast.explorer.web.browser.R;
import util.AppContext;

/**
 * Each W settings screen saves an option where M's settings screen shows it and the program
 * reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSettingScreensTest {

    @Before
    public void setUp() throws Exception {
        AppContext.getInstance().setAppStarted(true);
        MainScreens.resetClickGuard();
    }

    @After
    public void tearDown() {
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // A tap is taken only half a second after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // setup takes the activity through create, start and resume. Idling afterwards runs work
        // it posted while loading.
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void flip(Activity screen, int row) {
        // Each preference row holds its own checkbox_switch, and clicking that, not the row, flips
        // the option.
        screen.findViewById(row).findViewById(R.id.checkbox_switch).performClick();
    }

    /**
     * Finishing fixes the result intent. A missing extra reads as false, the same as no change.
     */
    private static boolean changed(Activity screen) {
        screen.finish();
        return shadowOf(screen).getResultIntent().getBooleanExtra("PreferenceChanged", false);
    }

    private static boolean mChecked(int id) {
        // Goes through open on each call, so a fresh SettingActivity loads the stored values and
        // the tap guard has lapsed.
        return ((CompoundButton) open(SettingActivity.class).findViewById(id)).isChecked();
    }

    private static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is the first child of the dialog's content area. performItemClick gets no view
        // and passes the position as both position and id.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(R.id.common_dialog_content)).getChildAt(0);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textSizeSetUnderAppearanceIsShownByTheNormalTabAndZoomsPages() {
        AppearanceActivity appearance = open(AppearanceActivity.class);
        appearance.findViewById(R.id.pref_text_size).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(12);
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        assertTrue(changed(appearance));

        assertEquals("120%", ((TextView) open(SettingActivity.class).findViewById(R.id.setting_text_size_text)).getText().toString());
        // Opening the main screen builds the web view whose zoom is checked next.
        MainScreens.openMain();
        assertEquals(120, WebViewController.getInstance().getCurrentView().getSettings().getTextZoom());
    }

    @Test
    public void brightnessDraggedOutOfAutoIsTheOneSaved() {
        AppearanceActivity appearance = open(AppearanceActivity.class);
        appearance.findViewById(R.id.pref_brightness).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.seekbar);
        // The user's drag: a touch, then the bar moves.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(40);
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        // The defaults given, -1 and true, make a key that was never written fail both checks.
        assertEquals(40, AppPrefs.getInstance().getInt("prisario_mBrightness", -1));
        assertFalse(AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true));
    }

    @Test
    public void javaScriptTurnedOffUnderPrivacyIsShownByTheAdvancedTabAndReachesPages() {
        PrivacySecurityActivity privacy = open(PrivacySecurityActivity.class);
        flip(privacy, R.id.pref_enable_js);
        assertTrue(changed(privacy));

        assertFalse(mChecked(R.id.setting_enable_js));
        MainScreens.openMain();
        assertFalse(WebViewController.getInstance().getCurrentView().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void searchEngineChosenUnderGeneralIsShownByTheNormalTabAndSearches() {
        GeneralSettingsActivity general = open(GeneralSettingsActivity.class);
        general.findViewById(R.id.pref_search_engine).performClick();
        // Entry 1 of the engine list is expected to be the engine named Bing.
        choose(1);
        assertTrue(changed(general));

        assertEquals("Bing", ((TextView) open(SettingActivity.class).findViewById(R.id.setting_search_engine_text)).getText().toString());
        assertEquals("http://www.bing.com/search?q=news", UrlResolver.resolveUrl("news"));
    }

    @Test
    public void noImagesAndToolbarHidingSetUnderWebPagesAreShownByTheNormalTab() {
        WebpageViewActivity pages = open(WebpageViewActivity.class);
        flip(pages, R.id.pref_no_image);
        pages.findViewById(R.id.pref_hide_toolbar_mode).performClick();
        // Entry 2 of the toolbar list is expected to be the never-hide mode.
        choose(2);
        assertTrue(changed(pages));

        SettingActivity settings = open(SettingActivity.class);
        assertTrue(((CompoundButton) settings.findViewById(R.id.setting_no_image)).isChecked());
        assertEquals(settings.getString(R.string.hide_tool_bar_never),
                ((TextView) settings.findViewById(R.id.hide_tool_bar_mode_text)).getText().toString());
        MainScreens.openMain();
        WebSettings page = WebViewController.getInstance().getCurrentView().getSettings();
        assertFalse(page.getLoadsImagesAutomatically());
    }

    @Test
    public void deletingApksSetUnderDownloadsIsShownByTheAdvancedTab() {
        DownloadingSettingActivity downloads = open(DownloadingSettingActivity.class);
        flip(downloads, R.id.pref_delete_apk_after_installed);
        // No changed call here: the switch is expected to write AppPrefs at once.
        assertTrue(AppPrefs.getInstance().isAutoDeleteApkAfterInstalled());
        assertTrue(mChecked(R.id.delete_apk_after_installed));
    }

    @Test
    public void downloadManagerChosenOnTheDownloadScreenIsShownUnderDownloads() {
        // A package is installed into the shadowed package manager so the download-manager list
        // has an entry at position 1 to pick.
        PackageInfo adm = new PackageInfo();
        adm.packageName = "com.dv.adm";
        adm.applicationInfo = new ApplicationInfo();
        adm.applicationInfo.packageName = adm.packageName;
        adm.applicationInfo.nonLocalizedLabel = "ADM";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(adm);
        DownloadSettingActivity download = open(DownloadSettingActivity.class);
        download.findViewById(R.id.setting_download_manager_layout).performClick();
        choose(1);
        assertEquals("ADM", ((TextView) download.findViewById(R.id.setting_download_manager_text)).getText().toString());
        assertEquals("com.dv.adm", AppPrefs.getInstance().getDownloaderPackage());
        // The downloads screen is opened after the choice, and a second of idle time lets its row
        // summary fill in before it is read.
        ModernPrefItemView manager = open(DownloadingSettingActivity.class).findViewById(R.id.pref_download_manager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ADM", ((TextView) manager.findViewById(R.id.summary)).getText().toString());
    }
}
