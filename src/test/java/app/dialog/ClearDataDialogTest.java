/*
 * Checks the settings option that clears private data when the browser is left. Ticking an item in
 * its dialog and pressing the setting button turns the exit switch on, and with browser history
 * ticked, choosing exit from the main menu empties the history store. Both tests mark the app
 * started before building activities and drain the main looper after each step that posts work.
 * tearDown empties AppPrefs so that choices from one test do not reach the next.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SettingActivity;

import app.database.BrowserDbManager;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ClearDataDialogTest {

    @After
    public void tearDown() {
        // commit writes synchronously, so the emptied preferences are in place before the next
        // test starts.
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void historyChosenInSettingsIsClearedWhenLeavingFromTheMenu() {
        AppContext.getInstance().setAppStarted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton onExit = settings.findViewById(R.id.clear_private_data_exit_switch);
        // On fresh preferences the option starts off.
        assertEquals(false, onExit.isChecked());

        settings.findViewById(R.id.clear_private_data_exit_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.browser_history).performClick();
        dialog.findViewById(R.id.setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onExit.isChecked());

        // The row is added straight through BrowserDbManager after the option is set, so the exit
        // is what must remove it.
        UserHistoryItem visited = new UserHistoryItem();
        visited.setTitle("Example");
        visited.setUrl("https://example.com/");
        visited.setTime(1L);
        BrowserDbManager.getInstance().addHistory(visited);
        main.findViewById(R.id.navigation_menu).performClick();
        // The navigation menu's exit item runs the clearing, and idle lets the posted part finish
        // before the store is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BrowserDbManager.getInstance().getUserHistory().isEmpty());
    }

    @Test
    public void openTabsAloneTurnsClearingOnExitOn() {
        AppContext.getInstance().setAppStarted(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.clear_private_data_exit_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Open tabs alone is enough to turn the switch on; history does not have to be ticked.
        dialog.findViewById(R.id.open_tabs).performClick();
        dialog.findViewById(R.id.setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CompoundButton) settings.findViewById(R.id.clear_private_data_exit_switch)).isChecked());
    }
}
