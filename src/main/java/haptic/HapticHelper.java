/*
 * Vibrates for 20 ms through the application context's vibrator service, using one shared
 * instance, and does nothing on devices without a vibrator.
 */
package haptic;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import util.AppContext;

/**
 * A short tap of the vibrator, felt on menu taps.
 */
public class HapticHelper {

    private static final long TAP_MILLIS = 20;
    private static final HapticHelper INSTANCE = new HapticHelper();

    public static HapticHelper getInstance() {
        return INSTANCE;
    }

    public void performHaptic() {
        Vibrator vibrator = (Vibrator) AppContext.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // From Android 8 on, a one-shot VibrationEffect at the device's default strength is used;
        // older releases only accept a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(TAP_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(TAP_MILLIS);
        }
    }
}
