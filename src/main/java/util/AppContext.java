package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Process-wide holder of the Application, set once by the Application at start, of the activity
 * in front (once register has been called), and of the process flags: whether the app has been
 * started through the welcome screen and whether interstitial ads have been set up.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private Application application;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private boolean appStarted;
    private boolean interstitialInit;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    /**
     * Follows the application's activities, so that getCurrentActivity is the one last resumed
     * until it is destroyed.
     */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * The activity in front, or the application when there is none.
     */
    public Context getCurrentContext() {
        Activity activity = getCurrentActivity();
        return activity != null ? activity : application;
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    public void setAppStarted(boolean appStarted) {
        this.appStarted = appStarted;
    }

    public boolean isInterstitialInit() {
        return interstitialInit;
    }

    public void setInterstitialInit(boolean interstitialInit) {
        this.interstitialInit = interstitialInit;
    }

    /**
     * Back to a fresh start: the app counts as not started, and ads as not set up.
     */
    public void reset() {
        appStarted = false;
        interstitialInit = false;
    }
}
