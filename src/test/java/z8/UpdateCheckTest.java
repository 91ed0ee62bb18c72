/*
 * Robolectric tests of the app's update check. The first points the app at a local update server
 * and releases 6.8.0 over the installed 6.7.3. It expects the new-version mark, the prompt and the
 * store link, then releases 6.7.3 and expects the up-to-date note. The second pins down how
 * version strings compare.
 */
package z8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.setting.CommonSettingActivity;

import fast.explorer.web.browser.R;
import updateserver.UpdateServer;
import util.AppContext;
import weatherserver.WeatherTests;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void settingsMarkAndPromptANewerVersionAndSayWhenUpToDate() throws Exception {
        UpdateServer server = UpdateServer.start(0);
        // Port 0 took any free port, so the app learns it through the update.server.url property.
        System.setProperty("update.server.url", server.url());
        server.release("fast.explorer.web.browser", "6.8.0");
        AppContext.getInstance().setAppStarted(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View mark = settings.findViewById(R.id.has_update);
        assertTrue(((CompoundButton) settings.findViewById(R.id.update_remind_switch)).isChecked());
        // The check answers later, so the main looper runs until the mark shows, for at most ten
        // seconds.
        WeatherTests.await("the new-version mark", () -> mark.getVisibility() == View.VISIBLE);
        // The general settings page marks its update row with the drawable it names by number.
        View arrow = Robolectric.buildActivity(CommonSettingActivity.class).setup().get()
                .findViewById(R.id.pref_check_for_update).findViewById(R.id.checkbox_arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());

        settings.findViewById(R.id.check_for_update).performClick();
        WeatherTests.await("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 6.8.0 is out (you have 6.7.3).", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets whatever the click posted run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=fast.explorer.web.browser",
                shadowOf(settings).getNextStartedActivity().getDataString());

        // Releasing the installed version makes the same check find nothing newer.
        server.release("fast.explorer.web.browser", "6.7.3");
        settings.findViewById(R.id.check_for_update).performClick();
        WeatherTests.await("the up-to-date note", () -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));
        // An up-to-date answer hides the mark the earlier check showed.
        assertEquals(View.GONE, mark.getVisibility());
        server.stop();
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers, so 10 beats 9 even though "1" sorts before "9" as text.
        assertTrue(UpdateManager.isNewer("6.10.0", "6.9.9"));
        assertTrue(UpdateManager.isNewer("6.7.3.1", "6.7.3"));
        assertFalse(UpdateManager.isNewer("6.7.3", "6.7.3"));
        assertFalse(UpdateManager.isNewer("6.7", "6.7.0"));
        // 2 is less than 10, so 6.7.2 is older.
        assertFalse(UpdateManager.isNewer("6.7.2", "6.7.10"));
    }
}
