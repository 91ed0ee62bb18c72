package z2;

import android.content.Context;

/**
 * Stand-in for the switches the cross-promotion service sends down for the app wall: the service
 * is not rebuilt, so the wall is off and never ready, and its style is the default one (0, the
 * plain switch).
 */
public class AppWallConfig {

    public static boolean isEnabled() {
        return false;
    }

    public static boolean isReady() {
        return false;
    }

    /**
     * The app-wall style of the settings switches: 0 to 2 a switch, 3 an indicator image.
     */
    public static int getStyleType(Context context) {
        return 0;
    }
}
