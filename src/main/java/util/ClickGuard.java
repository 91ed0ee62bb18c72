package util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click is allowed only when the last allowed one was at least
 * MIN_INTERVAL ms ago, so a quick double tap opens a screen or dialog once.
 */
public class ClickGuard {

    private static final long MIN_INTERVAL = 500;

    private static long lastClickTime = -MIN_INTERVAL;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
