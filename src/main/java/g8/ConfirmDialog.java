package g8;

import android.app.Activity;

import overlay.DayNightWindow;

/**
 * Switching between day and night with the sweeping day/night overlay: the overlay plays for the
 * given time while the switch the callback makes is applied under it.
 */
public class ConfirmDialog {

    public interface ConfirmCallback {
        void onConfirm();
    }

    public static void show(Activity activity, long duration, boolean nightMode, ConfirmCallback callback) {
        DayNightWindow.show(activity, duration, nightMode);
        callback.onConfirm();
    }
}
