/*
 * A Robolectric test goes from the settings screen to ClearDataActivity, picks open tabs and
 * browsing history, confirms, and checks that history is empty and one tab is left. MainActivity
 * is set up first so WebViewController has its home tab, and opening one more tab makes two.
 * tearDown clears AppPrefs' preferences after the test.
 */
package com.prisario.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.android.webviewlib.entity.UserHistoryItem;

import app.database.BrowserDbManager;
import app.find.WebViewController;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class ClearDataActivityTest {

    @After
    public void tearDown() {
        // commit writes synchronously, unlike apply, so the preferences are empty before the next
        // test starts.
        AppPrefs.getInstance().getPrefs().edit().clear().commit();
    }

    @Test
    public void chosenDataIsClearedAndTheOpenTabsCloseToOneHomeTab() {
        AppContext.getInstance().setAppStarted(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // One more tab beside the home tab brings the count to 2.
        WebViewController.getInstance().openTab("https://example.com/", true, false);
        assertEquals(2, WebViewController.getInstance().getViewCount());
        UserHistoryItem visited = new UserHistoryItem();
        visited.setTitle("Example");
        visited.setUrl("https://example.com/");
        // Only the number of history entries is checked, so a fixed time of 1 is enough.
        visited.setTime(1L);
        BrowserDbManager.getInstance().addHistory(visited);
        assertEquals(1, BrowserDbManager.getInstance().getUserHistory().size());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.setting_clear_data).performClick();
        // The settings row starts ClearDataActivity through an intent, and that same intent is
        // used to build the activity.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ClearDataActivity.class.getName(), next.getComponent().getClassName());
        ClearDataActivity clear = Robolectric.buildActivity(ClearDataActivity.class, next).setup().get();
        ((CompoundButton) clear.findViewById(R.id.open_tabs)).setChecked(true);
        ((CompoundButton) clear.findViewById(R.id.clear_data_browser_history)).setChecked(true);
        clear.findViewById(R.id.clear_data_btn).performClick();
        // The clear button asks first; nothing is cleared until the dialog's positive button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        // Idling lets work queued on the main looper finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BrowserDbManager.getInstance().getUserHistory().isEmpty());
        // Closing the open tabs leaves one tab, not none.
        assertEquals(1, WebViewController.getInstance().getViewCount());
    }
}
