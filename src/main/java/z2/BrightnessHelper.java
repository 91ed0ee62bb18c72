package z2;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0..255 scale of the system setting, which the brightness bars use.
 */
public class BrightnessHelper {

    public static final int MAX_LEVEL = 255;

    /**
     * The system's brightness level, or half way when it cannot be read.
     */
    public static int getSystemBrightness(Activity activity) {
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return MAX_LEVEL / 2;
        }
    }

    /**
     * Sets this window's brightness to the level; a negative level hands it back to the system.
     */
    public static void setWindowBrightness(Activity activity, float level) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        if (level < 0) {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Level 0 would switch the screen off: the darkest setting keeps a little light.
            params.screenBrightness = Math.max(level, 1) / MAX_LEVEL;
        }
        activity.getWindow().setAttributes(params);
    }
}
