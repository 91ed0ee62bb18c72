package ui;

import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

import app.prefs.AppPrefs;
import theme.ThemeManager;

/**
 * While started, switches night mode on at the night-on time and off at the day-on time of
 * AppPrefs (minutes of the day). start() leaves the current mode as it is; only the switch times
 * act. When the two times are equal nothing switches, as in MainActivity's own check.
 */
public class NightModeScheduler {

    private static final NightModeScheduler INSTANCE = new NightModeScheduler();
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            onSwitchTime();
        }
    };
    /**
     * The pending switch: its time and whether it turns night mode on.
     */
    private long pendingMinute;
    private boolean pendingNight;

    public static NightModeScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * Schedules the nearer of the two switches; a switch already pending is replaced. For
     * example, at 18:30 with night on at 19:00 and day on at 07:00 night mode goes on in 30
     * minutes.
     */
    public void start() {
        handler.removeCallbacks(switchTask);
        AppPrefs prefs = AppPrefs.getInstance();
        long nightOn = prefs.getNightOnTime();
        long dayOn = prefs.getDayOnTime();
        long nightDelay = delayTo(nightOn);
        long dayDelay = delayTo(dayOn);
        pendingNight = nightDelay <= dayDelay;
        pendingMinute = pendingNight ? nightOn : dayOn;
        handler.postDelayed(switchTask, pendingNight ? nightDelay : dayDelay);
    }

    public void cancel() {
        handler.removeCallbacks(switchTask);
    }

    /**
     * A switch whose time was changed in the settings meanwhile does not act; the next one is
     * scheduled from the new times.
     */
    private void onSwitchTime() {
        AppPrefs prefs = AppPrefs.getInstance();
        long nightOn = prefs.getNightOnTime();
        long dayOn = prefs.getDayOnTime();
        long due = pendingNight ? nightOn : dayOn;
        if (due == pendingMinute && nightOn != dayOn) {
            ThemeManager.getInstance().setNightMode(pendingNight);
        }
        start();
    }

    /**
     * Milliseconds from now to the next time the clock reads the given minute of the day. The
     * current minute counts from tomorrow, so a switch never fires twice.
     */
    private static long delayTo(long minuteOfDay) {
        Calendar now = Calendar.getInstance();
        long nowMillis = (now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * MINUTE
                + now.get(Calendar.SECOND) * 1000L + now.get(Calendar.MILLISECOND);
        long delay = minuteOfDay * MINUTE - nowMillis;
        return delay > 0 ? delay : delay + DAY;
    }
}
