package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.prisario.adv.listener.AdEventListener;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.AppHelper;
import app.rate.RateDialog;
import appwall.ActivityFilter;
import theme.ThemeManager;

/**
 * Stand-in for the ad service's facade (interstitial, splash, exit, banner and dialog ads): the ad
 * service is not rebuilt, so no ad is ever filled. Every call that waits for an ad runs its
 * continuation at once, as the callers do when no ad is shown, and the listeners are never told of
 * an ad. It keeps the switches the screens set, and opens the app's store page when the user rates.
 */
public class InterstitialAds {

    private static final InterstitialAds INSTANCE = new InterstitialAds();

    private static Context context;
    private static ActivityFilter activityFilter;
    private static boolean listMode;
    private static boolean enabled;
    private static boolean suppressed;
    private static boolean bannerPaused;

    private final List<AdEventListener> listeners = new ArrayList<>();

    public static InterstitialAds getInstance() {
        return INSTANCE;
    }

    public void addListener(AdEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Whether the user owns the ad-free version. There is no purchase service, so ads are never
     * switched off by a purchase.
     */
    public boolean isAdFree() {
        return false;
    }

    /**
     * The user gave a high rating: opens this app's page in the app store (or its web page when no
     * store app is there).
     */
    public void onRated(Context context) {
        AppHelper.openStorePage(context, context.getPackageName());
    }

    /**
     * The rate-us dialog the settings open: the stars, the store page for a high mark, the thanks
     * for a low one.
     */
    public static void showRateDialog(Activity activity) {
        RateDialog.showDialog(activity, null, ThemeManager.getInstance().isNightMode(), true, true, false);
    }

    public static void init(Application application) {
        context = application;
    }

    /**
     * Sets the service up with the activities it leaves alone and the home layout (list or grid).
     */
    public static void init(Context appContext, ActivityFilter filter, boolean isListMode) {
        context = appContext.getApplicationContext();
        activityFilter = filter;
        listMode = isListMode;
    }

    public static void register(Context appContext, ActivityFilter filter) {
        context = appContext.getApplicationContext();
        activityFilter = filter;
    }

    /**
     * Loads the ads ahead of showing: the service is not there, so there is nothing to load.
     */
    public static void preload(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Starts the app-open ads for the process: none are ever filled.
     */
    public static void show(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * Reads the ad flags a notification or a shortcut may have put in the launching intent; the
     * stand-in service sets none.
     */
    public static void handleIntent(Intent intent) {
    }

    /**
     * Shows an interstitial before the caller goes on: no ad is filled, so {@code next} runs at
     * once.
     */
    public static void show(Activity activity, boolean force, Runnable next) {
        runNext(next);
    }

    public static void showSplashAd(Activity activity, Runnable next) {
        runNext(next);
    }

    public static void showExitAd(Activity activity, Runnable next) {
        runNext(next);
    }

    /**
     * Puts an ad in a dialog's ad slot: the slot stays empty.
     */
    public static void showAd(Context context, int slot, int style) {
    }

    public static void showBanner(Activity activity) {
    }

    public static void setBannerPaused(boolean paused) {
        bannerPaused = paused;
    }

    /**
     * Set by a screen that allows interstitials on leaving it.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Set by a screen over which no ad is to show.
     */
    public static void setSuppressed(boolean suppress) {
        suppressed = suppress;
    }

    private static void runNext(Runnable next) {
        if (next != null) {
            next.run();
        }
    }
}
