/*
 * Runs download work as a foreground service with a data-sync notification and keeps two static
 * flags that callers read without binding: serviceActive follows the service from onCreate to
 * onDestroy, and downloading is set whenever the notification is posted. Callers start it with an
 * action, onStartCommand reposts the notification for progress or completion, and timeouts or
 * stopService end it and clear both flags.
 */
package com.android.webviewlib.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lb.library.service.LifecycleService;

import com.lb.library.VersionUtil;
import util.AppHandler;
import com.lb.library.AndroidUtil;
import util.DebugConfig;

import analytics.AnalyticsManager;

/**
 * 后台下载任务
 */
public class DownloadService extends LifecycleService {
    /**
     * Static, so they can be read and cleared from outside the running instance, as stopService
     * does.
     */
    private static boolean downloading;
    private static boolean serviceActive;

    public static boolean isDownloading() {
        return downloading;
    }

    public static boolean isServiceActive() {
        return serviceActive;
    }

    @SuppressLint("NewApi")
    public static boolean startService(Context context, String action) {
        try {
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction(action);
            if (VersionUtil.isAtLeastO()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (Exception e) {
            DebugConfig.log("DownloadService", "e1: " + e);
            return false;
        }
    }

    private static final String TAG = "DownloadService";
    public static String actionUpdateProgress = "ACTION_UPDATE_DOWNLOAD_PROGRESS";
    public static String actionTaskDone = "ACTION_DOWNLOAD_TASK_DONE";

    private void showNotification(String action) {
        // A fixed id of 16666 means each call replaces the same notification instead of adding
        // another.
        AndroidUtil.startForeground(this, 16666,
                AnalyticsManager.getInstance().newNotification(getApplicationContext()).build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        downloading = true;
    }

    private void stopDownloading(boolean removeNotification, boolean finish) {
        // finish=false leaves the service running with both flags true; finish=true clears both
        // flags and stops the service.
        stopForeground(removeNotification);
        downloading = !finish;
        serviceActive = !finish;
        if (finish) stopSelf();
    }

    public static void stopService(Context context, String action, Bundle bundle) {
        try {
            Intent stopIntent = new Intent(context, DownloadService.class);
            if (action != null) {
                stopIntent.setAction(action);
            }
            context.stopService(stopIntent);
            // The flags are cleared at once so isDownloading and isServiceActive read false right
            // after the call, before onDestroy runs.
            serviceActive = false;
            downloading = false;
        } catch (Exception e) {
            DebugConfig.logError(TAG, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        DebugConfig.log(TAG, "onStartCommand:" + action);
        // A null intent yields no action, so nothing is done and no restart is requested.
        if (action == null) return START_NOT_STICKY;
        if (!isServiceActive()) return START_NOT_STICKY;
        if (actionUpdateProgress.equals(action)) {
            showNotification(null);
            // START_STICKY asks the system to recreate the service if it is killed while progress
            // updates are arriving.
            return START_STICKY;
        }
        if (actionTaskDone.equals(action)) {
            showNotification(null);
            // One second later the service leaves the foreground but keeps its notification shown.
            AppHandler.getInstance().postDelayed(() -> stopDownloading(false, false), 1000L);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        serviceActive = true;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        serviceActive = false;
        downloading = false;
        super.onDestroy();
    }

    @Override
    public void onTimeout(int startId) {
        DebugConfig.log(TAG, "onTimeout ... startId: " + startId);
        // Called when the foreground service runs past its time limit: the notification is removed
        // and the service stops.
        stopDownloading(true, true);
        super.onTimeout(startId);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        DebugConfig.log(TAG, "onTimeout ... startId: " + startId + " fgsType: " + fgsType);
        stopDownloading(true, true);
        super.onTimeout(startId, fgsType);
    }

}
