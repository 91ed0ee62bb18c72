/*
 * Sets up the application process. start does the one-time setup and is guarded so a second call
 * does nothing. It installs a crash logger, initialises the shared context and listeners, ad and
 * night-mode handling, settings, data migration, the HTTP client, the download manager and the
 * language callback. onCreate calls start, and resetApp and exit use AppContext.reset to clear the
 * in-memory state. Settings start-up logic lives in initSettings, which runs at every start and
 * again after a reset.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import ads.InterstitialAds;

import i7.AppInitializer;

import com.lb.library.AndroidUtil;

import config.AppConfig;

import app.crash.CrashLogger;
import app.prefs.AppPrefs;

import download.DownloadManager2;

import app.dialog2.ShortcutUtil;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import listener.AdListener;
import listener.AppConfigListener;
import listener.ThemeListener;
import theme.ThemeManager;

import language.LanguageHelper;

import com.lzy.okgo.OkGo;

import app.prefs.BrowserHelper;

import app.database2.VersionMigrator;


import ui.NightModeScheduler;

import util.AppContext;
import util.DebugConfig;
import util.FileUtil;

public class App extends MultiDexApplication implements AppInitializer.Starter {

    private void registerListeners() {

        ThemeManager.getInstance().addListener(new ThemeListener());
        AppConfig.getInstance().addListener(new AppConfigListener());
        InterstitialAds.getInstance().addListener(new AdListener());
    }

    /**
     * Connect and read timeouts are each 20,000 ms, and OkGo retries a failed request twice using
     * this client.
     */
    private void initNetwork() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        httpBuilder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(this).setOkHttpClient(httpBuilder.build()).setRetryCount(2);
    }

    /**
     * The notification and full-screen flags are forced off on every run. The launch counter goes
     * up by one each time, for example from 4 to 5, and the current position is set to -1.
     */
    private void initSettings() {
        AppPrefs.getInstance().putBoolean("prisario_notification_on_off", false);
        AppPrefs.getInstance().putBoolean("prisario_is_full_sceen", false);
        int openAppCount = AppPrefs.getInstance().getInt("key_open_app_count", 0);
        AppPrefs.getInstance().putInt("key_open_app_count", openAppCount + 1);
        AppPrefs.getInstance().setCurrentPosition(-1);
    }

    /**
     * Deletes this package's folder under the browser web directory, clears the shared context,
     * then runs initSettings again. That rerun also increments the launch counter a second time.
     */
    public void resetApp() {
        File dir = new File(BrowserHelper.webDirectory + getPackageName() + "/");
        FileUtil.deleteRecursively(dir);
        AppPrefs.getInstance().putBoolean("prisario_is_full_sceen", false);
        AppContext.getInstance().reset();
        initSettings();
    }

    /**
     * Leaves the browser: the screens are closed and the app counts as not started again, so the
     * next launch goes through the welcome screen.
     */
    public void exit() {
        Activity activity = AppContext.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        AppContext.getInstance().reset();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LanguageHelper.updateConfiguration(this, newConfig);
        ShortcutUtil.addAppShortcuts(getApplicationContext());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        start();
    }

    /**
     * Guarded by start's synchronized lock, so concurrent first calls run the setup only once.
     */
    private boolean started;

    /**
     * A crash of any thread is written to the crash log file before the process ends as before.
     */
    private void installCrashLogger() {
        // The old handler is kept so the crash still reaches it after the trace is saved. If there
        // was none, only the log is written.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            CrashLogger.saveCrashLog(this, trace.toString());
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    /**
     * The start of the process, run once: from onCreate, or by a screen that comes up first.
     */
    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        DebugConfig.enabled = false;
        // Installed first, so a crash in any later setup step is logged.
        installCrashLogger();
        AppContext.getInstance().init(this);
        registerListeners();
        AndroidUtil.init(this, 437285084);
        AppContext.getInstance().register(this);
        // The night-mode scheduler starts only when the automatic night-mode preference is on.
        if (AppPrefs.getInstance().isAutoNightOnOff()) {
            NightModeScheduler.getInstance().start();
        }
        InterstitialAds.init(this);
        initSettings();
        VersionMigrator.migrateIfNeeded();
        initNetwork();
        DownloadManager2.getInstance().init();
        // The callback reads the preference on every call, so a later change to the English switch
        // takes effect without a restart.
        LanguageHelper.setCallback(new LanguageHelper.LocaleCallback() {
            @Override
            public boolean isEnglish() {
                return AppPrefs.getInstance().isSwitchEnglish();
            }
        });
    }
}
