/*
 * Measures download speed over the current Wi-Fi by starting a SpeedTestManager download.
 * onProgress updates the speed label, and the scan animation is replaced by a result when onResult
 * reports code 0 or when a 30-second timeout fires. A WifiStateReceiver registered in initView
 * restarts the test and re-arms the timeout whenever a network-state broadcast reports CONNECTED.
 * speedText and startTime are shared: startSpeedTest resets both, onProgress updates speedText,
 * and the timeout treats an unchanged "0.0Mb/s" as no connection. Back and onDestroy cancel the
 * test and the timeout, and onDestroy also unregisters the receiver.
 */
package com.prisario.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.WifiScanAnimationView;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import app.dialog2.PermissionDialogs;

import util.AppHandler;
import util.FileUtil;
import util.DebugConfig;

import java.io.File;
import java.lang.ref.WeakReference;

import o8.SpeedTestListener;
import o8.SpeedTestManager;
import o8.SpeedTestRequest;

import executor.BackgroundExecutor;

import v7.ActivityThemeHelper;
import v7.WifiUtil;

import z2.AppWallConfig;

public class WifiScanActivity extends WebBaseActivity implements SpeedTestListener {

    private Toolbar toolbar;

    private WifiStateReceiver wifiStateReceiver;

    private WifiScanAnimationView scanView;
    private LottieAnimationView completeView;

    private TextView wifiNameView;
    private TextView speedView;
    /**
     * Last formatted speed; "0.0Mb/s" is both the reset value and the string onSpeedTimeout
     * compares against, so both must stay identical.
     */
    private String speedText = "0.0Mb/s";

    /**
     * Time the current test was started, used as the base for the rate in onProgress.
     */
    private long startTime = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.wifi_scan_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.scanView = findViewById(R.id.scan);
        this.completeView = findViewById(R.id.scan_complete);
        this.wifiNameView = findViewById(R.id.wifi_name);
        this.speedView = findViewById(R.id.speed);

        startSpeedTest();
        this.wifiStateReceiver = new WifiStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(this.wifiStateReceiver, intentFilter);
        // If no result arrives within 30 seconds, onSpeedTimeout ends the scan with whatever speed
        // was last measured.
        AppHandler.getInstance().postDelayed(this.timeoutRunnable, 30000L);
    }

    /**
     * Static with a weak reference, so the registered receiver does not hold the activity itself.
     */
    private static class WifiStateReceiver extends BroadcastReceiver {
        private final WeakReference<WifiScanActivity> activityRef;

        private WifiStateReceiver(WifiScanActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            WifiScanActivity activity = activityRef.get();
            // Broadcasts arriving after the activity is gone or destroyed are ignored.
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra("wifi_state", 0);
                if (wifiState == WifiManager.WIFI_STATE_DISABLING || wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    return;
                }
            }
            // Only a network-state broadcast whose NetworkInfo is CONNECTED restarts the test.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable networkInfo = intent.getParcelableExtra("networkInfo");
                if (networkInfo != null && ((NetworkInfo) networkInfo).getState() == NetworkInfo.State.CONNECTED) {
                    DebugConfig.log("SampleLog", "监听到Wifi连接重新测试");
                    onWifiConnected(activity);
                }
            }
        }
    }

    /**
     * Restarts the test and removes the old timeout before posting a new one, so a reconnect gets
     * a full 30 seconds and only one timeout is pending.
     */
    private static void onWifiConnected(WifiScanActivity activity) {
        activity.startSpeedTest();
        AppHandler.getInstance().removeCallbacks(activity.timeoutRunnable);
        AppHandler.getInstance().postDelayed(activity.timeoutRunnable, 30000L);
    }

    /**
     * Called before each new test and on every exit path, so an earlier download is stopped before
     * another starts.
     */
    private void stopSpeedTest() {
        SpeedTestManager.cancel();
        SpeedTestManager.release();
    }

    /**
     * An unchanged speedText means no progress arrived, so the unconnected message is shown;
     * otherwise the title depends on whether WifiUtil reports security level 0.
     */
    private void onSpeedTimeout() {
        stopSpeedTest();
        if (TextUtils.equals(this.speedText, "0.0Mb/s")) {
            showResult(getResources().getString(R.string.wifi_unconnect), getResources().getString(R.string.wifi_connect_tip));
        } else {
            showResult(WifiUtil.getSecurityLevel(this) == 0 ? getResources().getString(R.string.wifi_safe) : getResources().getString(R.string.wifi_unsafe), getResources().getString(R.string.speed, this.speedText));
        }
    }

    /**
     * Kept as a single field instance so removeCallbacks can match the exact Runnable that was
     * posted.
     */
    private final Runnable timeoutRunnable = () -> {
        onSpeedTimeout();
    };

    private void updateSpeedText() {
        this.speedView.setText(getResources().getString(R.string.speed, this.speedText));
    }

    public void setStatusBarColor(int statusBarColor) {

    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onProgress(String url, final long downloaded, long total) {
        // Returns when no time has passed, which avoids dividing by zero.
        long currentTimeMillis = System.currentTimeMillis();
        long start = this.startTime;
        if (currentTimeMillis == start) {
            return;
        }
        // Bytes over elapsed milliseconds times 1000 gives bytes per second, and times 8 gives
        // bits, e.g. 500000 bytes after 2000 ms gives 250000 * 8 = 2000000 for formatSpeed.
        this.speedText = WifiUtil.formatSpeed((downloaded * 1000 / Math.abs(currentTimeMillis - start)) * 8);
        // The label change is posted through AppHandler instead of touching the view from within
        // the listener call.
        AppHandler.getInstance().post(() -> {
            updateSpeedText();
        });
    }

    @Override
    public void onResult(String url, int code) {
        // Other codes leave the scan running until the timeout or a reconnect ends it.
        if (code == 0) {
            showResult(WifiUtil.getSecurityLevel(this) == 0 ? getResources().getString(R.string.wifi_safe) : getResources().getString(R.string.wifi_unsafe), getResources().getString(R.string.speed, this.speedText));
        }
    }

    /**
     * Removes the pending timeout first so it cannot later replace this result, then swaps the
     * scan animation for the completion animation.
     */
    private void showResult(String title, String message) {
        AppHandler.getInstance().removeCallbacks(this.timeoutRunnable);
        this.scanView.setVisibility(View.GONE);
        this.completeView.setVisibility(View.VISIBLE);
        this.scanView.stopAnimation();
        this.completeView.playAnimation();
        this.wifiNameView.setText(title);
        this.speedView.setText(message);
    }

    private void startSpeedTest() {
        String wifiName = WifiUtil.getWifiName("<unknown ssid>");
        TextView textView = this.wifiNameView;
        // A name containing the placeholder passed to getWifiName is shown as an empty label.
        if (wifiName.contains("<unknown ssid>")) {
            wifiName = "";
        }
        textView.setText(wifiName);
        this.speedText = "0.0Mb/s";
        this.speedView.setText(getResources().getString(R.string.speed, "0.0Mb/s"));
        this.scanView.setVisibility(View.VISIBLE);
        this.completeView.setVisibility(View.GONE);
        this.scanView.startAnimation();
        stopSpeedTest();
        SpeedTestManager.start(new SpeedTestRequest()
                .setUrl("https://files.example/SpeedTest.7z")
                .setFileName(s -> FileUtil.getDownloadDir() + File.separator + "1M.iso")
                .setConnectionCount(2)
                .setListener(this)
                .setPermissions(PermissionDialogs.STORAGE_READ, PermissionDialogs.STORAGE_WRITE)
                .setExecutor(BackgroundExecutor.getExecutor()));
        // Taken after start returns, so elapsed time in onProgress counts from when the test was
        // requested.
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public boolean isLightNavBar() {
        return false;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().tintToolbar(toolbar, Color.WHITE);
    }

    @Override
    public int getToolbarColor() {
        return ActivityThemeHelper.getThemeColor();
    }

    @Override
    public void onBackPressed() {
        // Stops the download and the timeout before leaving, so neither can touch the views
        // afterward.
        stopSpeedTest();
        AppHandler.getInstance().removeCallbacks(this.timeoutRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        WifiStateReceiver wifiStateReceiver = this.wifiStateReceiver;
        if (wifiStateReceiver != null) {
            // The receiver was registered in initView and is unregistered here before the test and
            // timeout are stopped.
            unregisterReceiver(wifiStateReceiver);
        }
        stopSpeedTest();
        AppHandler.getInstance().removeCallbacks(this.timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public boolean isFullScreen() {
        return AppWallConfig.isEnabled() && AppWallConfig.isReady();
    }
}
