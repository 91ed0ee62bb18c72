package util;

import android.util.Log;

/**
 * Switches for debug output and configuration checks; both are off in the shipped program.
 */
public class DebugConfig {
    public static final boolean DEBUG = false;
    public static final boolean CHECK_CONFIG = false;

    /**
     * Whether log() writes anything; App sets it at start.
     */
    public static boolean enabled = DEBUG;

    /**
     * A debug line, written only while enabled.
     */
    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
