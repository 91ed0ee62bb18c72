/*
 * Robolectric tests cover the prompt and the screen that ask for this app to become the default
 * browser. Setup registers another package as the handler for view intents of an http URI. One
 * test sets the launch-count preference before each MainScreens.openMain and checks on which
 * counts the prompt shows and where its positive button leads. The other opens
 * DefaultBrowserActivity from settings and checks its state text and the app-details intent it
 * starts for the other package.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class DefaultBrowserTest {

    /** Another browser is the one that opens web links. */
    @Before
    public void otherBrowserIsDefault() {
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.otherbrowser";
        // The intent is registered twice, once plain and once with DEFAULT and BROWSABLE, so a
        // lookup made with either form finds the other browser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(link, other);
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        link.addCategory(Intent.CATEGORY_DEFAULT);
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(link, other);
    }

    @Test
    public void theSecondStartInvitesToBeTheDefaultAndOpensTheSystemsChoice() {
        // With key_open_app_count at 2, opening the main screen shows a prompt titled with the
        // default-browser string.
        AppPrefs.getInstance().putInt("key_open_app_count", 2);
        MainActivity main = MainScreens.openMain();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.settings_default_browser),
                ((TextView) prompt.findViewById(R.id.common_dialog_title)).getText().toString());
        prompt.findViewById(R.id.common_dialog_positive).performClick();
        // The positive button opens the system's default-apps settings.
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Once declined it comes again only on the 4th and 6th start.
        ShadowDialog.reset();
        AppPrefs.getInstance().putInt("key_open_app_count", 3);
        MainScreens.openMain();
        // A count of 3 shows no prompt; a count of 4 shows it again.
        assertEquals(null, ShadowDialog.getLatestDialog());
        AppPrefs.getInstance().putInt("key_open_app_count", 4);
        MainScreens.openMain();
        assertNotEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSettingsRowOpensTheDefaultBrowserScreen() {
        // MANUFACTURER is a static final field, so it is set through reflection. The assertions
        // below are made with this maker value in place.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        AppContext.getInstance().setAppStarted(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.setting_default_browser_layout).performClick();
        // MainScreens.follow builds the activity that the settings screen started.
        DefaultBrowserActivity screen = MainScreens.follow(settings, DefaultBrowserActivity.class).get();
        // While another package is the default, the state text is the not-default string formatted
        // with the app name.
        assertEquals(screen.getString(R.string.default_browser_not_default, screen.getString(R.string.app_name)),
                ((TextView) screen.findViewById(R.id.default_browser_state)).getText().toString());

        screen.findViewById(R.id.default_browser_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // After confirming, the screen opens app details for the package registered in setup,
        // given as "package:" plus its name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:org.example.otherbrowser", opened.getDataString());
    }
}
