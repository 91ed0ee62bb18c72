package util;

import android.util.Log;

/**
 * Switches for debug output and configuration checks; both are off in the shipped program.
 */
public class DebugConfig {
    public static final boolean DEBUG = false;
    public static final boolean CHECK_CONFIG = false;

    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
