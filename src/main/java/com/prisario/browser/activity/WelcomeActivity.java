/*
 * Runs the launch sequence. redirectIfNeeded can jump straight to the main screen; otherwise
 * initView calls startInitialization, which may create and load a splash ad, runs one-time setup
 * while AppContext is not yet marked initialized, applies browser settings, and then either shows
 * the privacy dialog or goes on directly. Every path that goes on runs showSplashAd, then
 * requestPermissionsThenEnter, then openMainScreen. openMainScreen either shows the first-launch
 * guide or forwards the launching intent to MainActivity and ends this activity. splashAdView is
 * shared by startInitialization, showSplashAd and onDestroy, and it stays null when the ad config
 * turns the splash off.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import fast.explorer.web.browser.R;


import util.AppContext;
import util.AppHandler;
import util.WindowStyler;

import k7.ConfigLoader;

import ads.InterstitialAds;

import u3.AnalyticsManager;

import u8.PrivacyDialogConfig;
import u8.PrivacyDialogHelper;
import u8.PrivacyDialogListener;

import v7.ActivityThemeHelper;
import v7.AppInitializer;
import app.prefs.AppPrefs;
import v7.BrowserSettingUtils;
import v7.SplashAdView;

import z2.AppWallConfig;

/**
 * 启动页：处理隐私政策弹窗、开屏广告和首次启动的初始化，然后进入主界面。
 */
public class WelcomeActivity extends WebBaseActivity {

    private View rootView;
    private SplashAdView splashAdView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean redirectIfNeeded(Bundle savedInstanceState) {
        // When other activities sit below this one in its task and setup has already run, it skips
        // the splash and goes straight on without an animation; returning true stops the normal
        // flow.
        if (!isTaskRoot() && AppContext.getInstance().isInitialized()) {
            overridePendingTransition(0, 0);
            openMainScreen();
            return true;
        }
        return super.redirectIfNeeded(savedInstanceState);
    }

    @Override
    protected boolean shouldHideNavigationBar() {
        return true;
    }

    /**
     * Full screen only while the app wall config is both enabled and ready.
     */
    @Override
    public boolean isFullScreen() {
        return AppWallConfig.isEnabled() && AppWallConfig.isReady();
    }

    @Override
    public void applyTheme() {
        setTheme(BrowserSettingUtils.getThemeRes());
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        // The status bar is hidden unless the app wall is enabled.
        setStatusBarHidden(!AppWallConfig.isEnabled());
        rootView = findViewById(R.id.root);
        startInitialization();
    }

    @Override
    protected boolean isEdgeToEdge() {
        return true;
    }

    /**
     * Lays content out behind the status bar, makes the status bar transparent and the navigation
     * bar white, and never calls super.
     */
    @Override
    public void updateSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowStyler.setStatusBarColor(this, true, Color.TRANSPARENT);
        WindowStyler.setNavigationBarColor(this, Color.WHITE, true);
    }

    /**
     * 按顺序启动：状态栏适配 → 开屏广告准备 → 首次运行时初始化各组件 → 隐私弹窗。
     */
    @SuppressWarnings("ConstantConditions")
    public void startInitialization() {
        rootView.setVisibility(View.VISIBLE);
        BBaseActivity.applyStatusBarHeightInternal(this, rootView, false);

        // splashAdView is created only when the ad config asks for a splash; otherwise it stays
        // null and the later null checks skip the ad.
        if (InterstitialAds.getSettings().getAdConfig().showSplash) {
            splashAdView = new SplashAdView(this);
        }
        if (splashAdView != null) {
            splashAdView.load();
        }

        // The flag is set before the work, so a later pass that finds it set skips the whole
        // block, including the open-count increment.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().setInitialized(true);
            AnalyticsManager.trackInstall();
            InterstitialAds.initAds(getApplicationContext(), AnalyticsManager.getChannel());
            InterstitialAds.preload(getApplicationContext());
            ActivityThemeHelper.initOnFirstLaunch();
            ConfigLoader.load();
            // Counts passes through this block, e.g. a stored 0 becomes 1.
            AppPrefs.getInstance().putInt("key_open_app_count", AppPrefs.getInstance().getInt("key_open_app_count", 0) + 1);
            AnalyticsManager.getInstance().start();
            AnalyticsManager.trackLaunch();
            AppInitializer.init(getApplicationContext());
        }

        // Runs on every pass, unlike the one-time block above.
        BrowserSettingUtils.applyBrowserSettings(this);

        // 根据配置决定是否显示隐私弹窗
        if (InterstitialAds.getSettings().getAdConfig().showPrivacy) {
            // When shouldShow returns false, the flow continues exactly as after onAgree.
            if (PrivacyDialogHelper.shouldShow(this)) {
                PrivacyDialogHelper.show(this, (ViewGroup) findViewById(R.id.bottom_view), true,
                        getResources().getColor(R.color.activity_theme, getTheme()),
                        new PrivacyDialogListener() {
                            @Override
                            public PrivacyDialogConfig getConfig() {
                                return new PrivacyDialogConfig().setEnglishFile("AppPrivacy.html")
                                        .setChineseFile("AppPrivacy_cn.html")
                                        .setButtonText(ActivityThemeHelper.getButtonText())
                                        .setTitleText(ActivityThemeHelper.getTitleText());
                            }

                            @Override
                            public void onDecline() {
                                // Declining ends the activity, so the main screen is never reached
                                // on this path.
                                AndroidUtil.end(WelcomeActivity.this);
                            }

                            @Override
                            public void onAgree() {
                                showSplashAd();
                            }
                        });
            } else {
                showSplashAd();
            }
        } else {
            showSplashAd();
        }
    }

    /** 有开屏广告时先展示广告，否则延时后继续启动流程 */
    private void showSplashAd() {
        if (splashAdView != null) {
            // The continuation and both delays go to showAd; without an ad, the continuation
            // simply runs after 1500 ms.
            splashAdView.showAd(this::requestPermissionsThenEnter, 1500L, 7000L);
        } else {
            AppHandler.getInstance().postDelayed(this::requestPermissionsThenEnter, 1500L);
        }
    }

    /** 启动流程的收尾，完成后进入主界面 */
    private void requestPermissionsThenEnter() {
        // openMainScreen runs as the callback of the storage permission request.
        AdManager.requestStoragePermission(this, this::openMainScreen);
    }

    private void openMainScreen() {
        // On first launch, only the guide is shown and the flag is cleared; MainActivity is not
        // started and this activity is not ended here.
        if (AppPrefs.getInstance().isFirstLaunch()) {
            ActivityThemeHelper.showWelcomeGuide(WelcomeActivity.this);
            AppPrefs.getInstance().setFirstLaunch(false);
        } else {
            // Copies the action, data with its type, and extras from the launching intent, so an
            // intent that opened the app is handed on to MainActivity.
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            Intent intent2 = getIntent();
            if (intent2 != null) {
                if (!TextUtils.isEmpty(intent2.getAction())) {
                    intent.setAction(intent2.getAction());
                }
                if (intent2.getData() != null) {
                    intent.setDataAndType(intent2.getData(), intent2.getType());
                }
                if (intent2.getExtras() != null) {
                    intent.putExtras(intent2);
                }
            }
            startActivity(intent);
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Releases the splash ad if one was created.
        if (splashAdView != null) {
            splashAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
