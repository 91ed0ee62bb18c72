package util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The main thread's Handler, shared by the whole app.
 */
public class AppHandler extends Handler {

    private static final AppHandler INSTANCE = new AppHandler();

    private final Map<String, Runnable> delayedRuns = new HashMap<>();

    private AppHandler() {
        super(Looper.getMainLooper());
    }

    public static AppHandler getInstance() {
        return INSTANCE;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the runnable on the main thread after the delay. A run queued earlier under the same
     * key that has not happened yet is dropped, so only the latest one runs.
     */
    public static void runDelayed(final String key, final Runnable runnable, long delayMillis) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (INSTANCE.delayedRuns) {
                    if (INSTANCE.delayedRuns.get(key) == this) {
                        INSTANCE.delayedRuns.remove(key);
                    }
                }
                runnable.run();
            }
        };
        synchronized (INSTANCE.delayedRuns) {
            Runnable previous = INSTANCE.delayedRuns.put(key, run);
            if (previous != null) {
                INSTANCE.removeCallbacks(previous);
            }
        }
        INSTANCE.postDelayed(run, delayMillis);
    }
}
