package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import util.AppContext;

/**
 * Starting and ending screens, and putting a service in the foreground, the same way on every
 * Android version the app runs on.
 */
public class AndroidUtil {

    /**
     * The number the application hands over at start, identifying its build.
     */
    private static int appKey;

    /**
     * Records the application for the process (see {@link AppContext}) with its build number.
     */
    public static void init(Application application, int key) {
        AppContext.getInstance().init(application);
        appKey = key;
    }

    public static void start(Activity activity, Class<? extends Activity> cls) {
        startActivity(activity, new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Closes the screen; the caller has already started whatever comes next.
     */
    public static void end(Activity activity) {
        activity.finish();
    }

    /**
     * The foreground service type is only given from Android 10 on, where it exists.
     */
    public static void startForeground(Service service, int id, Notification notification, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(id, notification, type);
        } else {
            service.startForeground(id, notification);
        }
    }
}
