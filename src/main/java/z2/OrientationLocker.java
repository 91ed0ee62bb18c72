package z2;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * The lock-portrait setting ("LockWindowStyle"): 1 keeps the screen in portrait, 0 lets it turn.
 */
public class OrientationLocker {

    public static void applyOrientation(Activity activity, int lockStyle) {
        activity.setRequestedOrientation(lockStyle == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
