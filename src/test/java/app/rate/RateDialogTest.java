/*
 * Robolectric tests of the rating dialog that InterstitialAds.showRateDialog shows over a
 * SettingActivity, and of the AdSettings flag it sets. rate shows a dialog, idles the main looper
 * and returns the latest dialog. star clicks the view whose id is the given index inside the star
 * row, then idles again. The tests check that index 3 closes the dialog and opens the store page,
 * that index 2 waits for submit and thanks, and that Later leaves the flag alone with no star
 * picked but clears it once a star is picked.
 */
package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.prisario.browser.activity.SettingActivity;

import ads.InterstitialAds;
import app.ads.AdSettings;
import fast.explorer.web.browser.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private static Dialog rate(Activity activity) {
        InterstitialAds.showRateDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void star(Dialog dialog, int index) {
        ((ViewGroup) dialog.findViewById(R.id.rate_stars)).findViewById(index).performClick();
        // Idling after the click makes sure anything the click posted has run before the test
        // reads the dialog state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fourStarsOpenTheStorePageThreeStarsThankForTheFeedback() {
        AppContext.getInstance().setAppStarted(true);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Dialog dialog = rate(settings);
        // Star index 3 closes the dialog at once and starts an intent whose data is the market URI
        // for this package.
        star(dialog, 3);
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=fast.explorer.web.browser", store.getDataString());
        // After the store path the flag reads true.
        assertTrue(AdSettings.isAdvRateEnabled());

        dialog = rate(settings);
        // Star index 2 keeps the dialog open and starts nothing until submit is pressed.
        star(dialog, 2);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        dialog.findViewById(R.id.rate_submit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // Submitting after index 2 turns the flag off.
        assertFalse(AdSettings.isAdvRateEnabled());
    }

    @Test
    public void laterLeavesTheMemoryNeverAfterAStarKeepsIt() {
        AppContext.getInstance().setAppStarted(true);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The flag starts true, so each Later below can be checked for leaving it alone.
        AdSettings.setAdvRateEnabled(true);

        // With a second dialog over it, the first one's Later closes the first, not the second.
        Dialog first = rate(settings);
        Dialog second = rate(settings);
        // Each dialog's Later button dismisses its own dialog and not the latest one shown.
        first.findViewById(R.id.rate_cancel).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        second.dismiss();

        Dialog dialog = rate(settings);
        // Submit stays disabled while no star is picked.
        assertFalse(dialog.findViewById(R.id.rate_submit).isEnabled());
        dialog.findViewById(R.id.rate_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AdSettings.isAdvRateEnabled());

        dialog = rate(settings);
        // With a star picked, Later clears the flag and still opens nothing.
        star(dialog, 0);
        dialog.findViewById(R.id.rate_cancel).performClick();
        assertFalse(AdSettings.isAdvRateEnabled());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
