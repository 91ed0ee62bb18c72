/*
 * Launch screen that waits for the privacy step, then adds shortcuts, preloads ads, waits 1.5
 * seconds, shows a splash ad and finally forwards the launching intent to MainActivity. initView
 * sets up layout behind the status bar and calls checkPrivacyAndStart. That method sets up ads,
 * marks the app as started, and then either shows the privacy policy or goes straight to
 * startDelayedEntry. redirectIfNeeded reads the started flag to skip the splash when the screen
 * opens inside an existing task. Permission callbacks either rerun checkPrivacyAndStart or end the
 * screen.
 */
package com.prisario.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import fast.explorer.web.browser.R;

import appwall.ActivityFilter;

import util.AppContext;
import util.DisplayUtils;
import util.AppHandler;
import util.WindowStyler;

import app.dialog2.AppHelper;
import app.dialog2.DisplayMode;
import app.dialog2.PermissionDialogs;
import app.dialog2.ShortcutUtil;

import app.dialog3.DialogHelper;


import theme.ThemeManager;

import ads.InterstitialAds;

import privacy.policy.PrivacyPolicyCallback;
import privacy.policy.PrivacyPolicyHelper;
import privacy.policy.PrivacyPolicyInfo;

public class WelcomeActivity extends WebBaseActivity {
    private View rootView;
    private View bottomSpace;

    /**
     * Reached only after the policy is accepted or not needed; openMainActivity runs from the
     * splash ad's callback, 1500 ms after this call.
     */
    private void startDelayedEntry() {
        ShortcutUtil.addAppShortcuts(getApplicationContext());
        InterstitialAds.preload(getApplicationContext());
        applyStatusBarHeightInternal(this, rootView, false);
        AppHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                InterstitialAds.showSplashAd(WelcomeActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        WelcomeActivity.this.openMainActivity();
                    }
                });
            }
        }, 1500);
    }

    /**
     * The launching intent's action, data, type and extras are copied, so a link, search or
     * shortcut that started the app reaches MainActivity; an empty action is not copied. This
     * screen ends right after.
     */
    private void openMainActivity() {
        Intent launcherIntent = new Intent(this, MainActivity.class);
        Intent intent = getIntent();
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                launcherIntent.setAction(intent.getAction());
            }
            if (intent.getData() != null) {
                // The type is passed along with the data, since setData alone would clear the
                // type.
                launcherIntent.setDataAndType(intent.getData(), intent.getType());
            }
            launcherIntent.putExtras(intent);
        }
        startActivity(launcherIntent);
        AndroidUtil.end(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView(Bundle bundle) {
        WindowStyler.setTranslucent(this, true, 0);
        WindowStyler.setStatusBarColor(this, 0, true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Lay out stably behind the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        bottomSpace = findViewById(R.id.bottom_space);
        rootView = findViewById(R.id.root);
        // The bottom spacer is shown only when a navigation bar exists; onConfigurationChanged
        // repeats this check.
        bottomSpace.setVisibility(DisplayUtils.hasNavigationBar(this) ? View.VISIBLE : View.GONE);
        checkPrivacyAndStart();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean skipWelcomeCheck() {
        return true;
    }

    @Override
    protected boolean redirectIfNeeded(Bundle savedInstanceState) {
        // Skip the splash when this is not the task root and the app has already started.
        if (!isTaskRoot() && AppContext.getInstance().isAppStarted()) {
            // Transitions are turned off, so the redirect to MainActivity shows no animation.
            overridePendingTransition(0, 0);
            openMainActivity();
            return true;
        }
        return super.redirectIfNeeded(savedInstanceState);
    }

    public void checkPrivacyAndStart() {
        rootView.setVisibility(View.VISIBLE);
        // Accepts only a MainActivity showing a private tab; every other activity is rejected.
        ActivityFilter whiteListFilter = new ActivityFilter() {
            @Override
            public boolean accept(Activity activity) {
                if (activity instanceof MainActivity) {
                    return ((MainActivity) activity).isPrivateTab();
                }
                return false;
            }
        };
        InterstitialAds.init(getApplicationContext(), whiteListFilter, DisplayMode.isListMode());
        // Set here, before the policy result, and read by redirectIfNeeded on later launches.
        AppContext.getInstance().setAppStarted(true);
        if (PrivacyPolicyHelper.shouldShow(this)) {
            PrivacyPolicyHelper.show(this, (ViewGroup) findViewById(R.id.privacy), true, ThemeManager.getInstance().getThemeColor(), new PrivacyPolicyCallback() {
                @Override
                public PrivacyPolicyInfo getInfo() {
                    return new PrivacyPolicyInfo().setHtmlEn("AppPrivacy.html").setHtmlCn("AppPrivacy_cn.html")
                            .setUrlEn(AppHelper.getPrivacyPolicyUrl()).setUrlCn(AppHelper.getPrivacyPolicyCnUrl());
                }

                @Override
                public void onRefuse() {
                    // Refusing ends the screen without opening MainActivity.
                    AndroidUtil.end(WelcomeActivity.this);
                }

                @Override
                public void onAgree() {
                    WelcomeActivity.this.startDelayedEntry();
                }
            });
            return;
        }
        startDelayedEntry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request 3001 the screen continues only if media permission now holds; otherwise it
        // ends.
        if (requestCode == 3001) {
            if (PermissionDialogs.hasMediaPermission(this, "")) {
                checkPrivacyAndStart();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bottomSpace.setVisibility(DisplayUtils.hasNavigationBar(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 3000 ends the screen whatever the result; other codes besides 1 are ignored.
        if (requestCode != 1) {
            if (requestCode == 3000) {
                AndroidUtil.end(this);
            }
            return;
        }
        int storageIndex = -1;
        // If the storage permission appears more than once the last index wins; if it is absent,
        // the start goes ahead below.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                storageIndex = i;
            }
        }
        // An empty result array, as when the request is interrupted, does nothing. Grant value 0
        // is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; a denial shows the permission dialog
        // instead of starting.
        if (grantResults.length > 0) {
            if (storageIndex == -1 || grantResults[storageIndex] == 0) {
                checkPrivacyAndStart();
            } else if (grantResults[storageIndex] == -1) {
                DialogHelper.showDialog(this, PermissionDialogs.createPermissionDialogBuilder(this, 0));
            }
        }
    }
}
