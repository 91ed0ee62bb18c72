/*
 * Shared base for the browser's screens that ties window appearance to the theme and to stored
 * preferences. It registers with ThemeManager in redirectIfNeeded and unregisters in onDestroy.
 * Each theme change reapplies the theme style and system bar colors, then refreshes Maintenance.
 * onResume reapplies window brightness and the screenshot-blocking flag, so settings changed on
 * another screen take effect on return. Until the app has started, redirectIfNeeded forwards the
 * launch intent to WelcomeActivity instead of showing this screen.
 */
package com.prisario.browser.activity.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.common.activity.WelcomeActivity;

import app.dialog2.PermissionDialogs;

import theme.ThemeManager;

import i7.AppInitializer;

import util.AppContext;
import util.WindowStyler;


import config.AppConfig;

import loading.Maintenance;

import app.prefs.AppPrefs;

import v7.BrowserSettingUtils;

import z2.BrightnessHelper;

public abstract class WebBaseActivity extends BaseActivity implements ThemeManager.ThemeListener, PermissionDialogs.PermissionCallback {
   @Override
   public boolean isFullScreen() {
      return AppConfig.getInstance().getConfig().fullScreen;
   }

   @Override
   public void restartWithAnimation() {
      // Only reapplies the status bar height to the content view; the activity is not recreated.
      BBaseActivity.applyStatusBarHeightInternal(this, this.contentView, false);
   }

   @Override
   public void applyTheme() {
      super.applyTheme();
      // The ThemeManager style is set after the parent's theme, so it is the one left in place.
      this.setTheme(ThemeManager.getInstance().getThemeStyle());
   }

   @Override
   protected void applyWindowSettings() {
      this.setFullScreen(this.isFullScreen());
      // LockWindowStyle is written by the appearance screen: 1 when portrait lock is on, and 0 by
      // default.
      int flag = AppPrefs.getInstance().getInt("LockWindowStyle", 0);
      this.setScreenOrientationStyle(flag);
      WindowStyler.setupSystemBars(this.getWindow());
      // Runs the theme path once here, so the bars are colored before any theme change event
      // arrives.
      this.onThemeChanged();
   }

   /**
    * Hands the answer to PermissionDialogs, which tells this screen and the callbacks added there.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      PermissionDialogs.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
   }

   public int getToolbarColor() {
      return ThemeManager.getInstance().getThemeColor();
   }

   public void updateSystemBars() {
      ThemeManager.getInstance().applyTheme(this.contentView);
      WindowStyler.setLightNavigationBar(this, this.isLightNavBar());
      // Both the status bar color and the light or dark icon choice come from getToolbarColor,
      // which subclasses override.
      WindowStyler.setStatusBarColor(this, this.getToolbarColor(), this.isLightStatusBar());
   }

   public void updateSecureFlag() {
      // 8192 is WindowManager.LayoutParams.FLAG_SECURE
      if (ThemeManager.getInstance().isNightMode() && !AppPrefs.getInstance().isScreenshotInIncognitoAllowed()) {
         this.getWindow().addFlags(8192);
      } else {
         this.getWindow().clearFlags(8192);
      }

   }

   public boolean isLightStatusBar() {
      return BrowserSettingUtils.isLightStatusBar(this.getToolbarColor());
   }

   public boolean isLightNavBar() {
      return BrowserSettingUtils.isLightNavigationBar(this);
   }

   public void applyBrightness() {
      boolean brightnessBySys = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true);
      // -1 hands brightness to the system. Otherwise the saved level is used, defaulting to the
      // current system level: for example, with no saved value and the system at 120, the window
      // gets 120. These are the same keys the appearance screen's brightness dialog saves.
      BrightnessHelper.setWindowBrightness(this, brightnessBySys ? -1.0F : (float) AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(this)));
   }

   @Override
   public void onThemeChanged() {
      // Exceptions thrown while theming are swallowed, so a failure here does not escape the
      // listener callback or applyWindowSettings.
      try {
         this.applyTheme();
         this.updateSystemBars();
         Maintenance.refresh();
      } catch (Exception e) {
      }

   }

   @Override
   protected boolean redirectIfNeeded(Bundle savedInstanceState) {
      // The listener is registered before the redirect check, so even an instance that redirects
      // stays a listener until onDestroy removes it.
      ThemeManager.getInstance().addListener(this);
      if (!this.skipWelcomeCheck() && !AppContext.getInstance().isAppStarted()) {
         Intent intent = new Intent(this, WelcomeActivity.class);
         intent.setFlags(268435456);
         // Action, data with its MIME type, and extras are copied across, so the welcome screen
         // still receives the original launch request.
         if (this.getIntent() != null) {
            if (!TextUtils.isEmpty(this.getIntent().getAction())) {
               intent.setAction(this.getIntent().getAction());
            }

            if (this.getIntent().getData() != null) {
               intent.setDataAndType(this.getIntent().getData(), this.getIntent().getType());
            }

            if (this.getIntent().getExtras() != null) {
               intent.putExtras(this.getIntent());
            }
         }

         // After starting the welcome screen, this screen finishes and returns true to report the
         // redirect. Otherwise the parent's check decides.
         this.startActivity(intent);
         this.finish();
         return true;
      } else {
         return super.redirectIfNeeded(savedInstanceState);
      }
   }

   @Override
   protected boolean isDrawerEnabled() {
      return false;
   }

   @Override
   protected void onDestroy() {
      ThemeManager.getInstance().removeListener(this);
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.applyBrightness();
      this.updateSecureFlag();
   }

   @Override
   public void initApplication(Application application) {
      super.initApplication(application);
      // App-wide setup from AppInitializer runs after the parent's initialization.
      new AppInitializer().initApplication(application);
   }
}
