/*
 * Common settings screen for the English language switch, the update reminder switch, update
 * checks, feedback and rating. onResume reloads both switches from stored values.
 * onCheckedChanged2 acts only on switches the user pressed, so those programmatic setChecked calls
 * do not write preferences back. The check-for-update row shows an arrow icon when UpdateManager
 * reports an update, through a listener registered in initView.
 */
package com.prisario.browser.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.ActivityFeedback;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.ModernPrefItemView;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import util.AppHandler;
import util.ClickGuard;

import ads.InterstitialAds;

import s7.SyncManager;

import language.LanguageHelper;

import v7.ActivityThemeHelper;
import app.prefs.AppPrefs;

import config.ConfigManager;

import z8.UpdateInfo;
import z8.UpdateManager;

public class CommonSettingActivity extends WebBaseActivity implements View.OnClickListener, ModernPrefItemView.CheckedChangedListener {
   private Toolbar toolbar;
   private ModernPrefItemView useEnglishItem;
   private ModernPrefItemView hideUpdateReminderItem;
   private ModernPrefItemView checkUpdateItem;
   private ModernPrefItemView feedbackItem;
   private ModernPrefItemView rateItem;
   private boolean preferenceChanged = false;

   private void updateArrowIcon(UpdateInfo info) {
      // An arrow icon resource when an update exists, and 0 otherwise.
      int res = info.hasUpdate() ? 2131165896 : 0;
      this.checkUpdateItem.setArrowIcon(res);
   }

   @Override
   protected void initView(Bundle savedInstanceState) {
      this.toolbar = (Toolbar)this.findViewById(R.id.settings_tb);
      this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            CommonSettingActivity.this.onBackPressed();
         }
      });
      this.useEnglishItem = (ModernPrefItemView)this.findViewById(R.id.pref_use_english);
      this.useEnglishItem.setCheckedChangedListener(this);
      this.hideUpdateReminderItem = (ModernPrefItemView)this.findViewById(R.id.pref_hide_update_reminder);
      this.hideUpdateReminderItem.setCheckedChangedListener(this);
      this.checkUpdateItem = (ModernPrefItemView)this.findViewById(R.id.pref_check_for_update);
      this.checkUpdateItem.setOnClickListener(this);
      this.feedbackItem = (ModernPrefItemView)this.findViewById(R.id.pref_feedback);
      this.feedbackItem.setOnClickListener(this);
      this.rateItem = (ModernPrefItemView)this.findViewById(R.id.pref_rate_for_us);
      this.rateItem.setOnClickListener(this);
      // Each update result delivered by UpdateManager refreshes the arrow on the check-for-update
      // row.
      UpdateManager.getInstance().addUpdateListener(this, (UpdateInfo info) -> {
         this.updateArrowIcon(info);
      });
   }

   @Override
   public int getToolbarColor() {
      // Same fixed night and day colors as the appearance screen; the parent uses them for the
      // status bar and its icon shade.
      return ThemeManager.getInstance().isNightMode() ? -15262943 : -591879;
   }

   @Override
   public void updateSystemBars() {
      super.updateSystemBars();
      ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_common_setting;
   }

   @Override
   public void onClick(View v) {
      if (ClickGuard.isClickAllowed()) {
         int id = v.getId();
         if (id == R.id.pref_check_for_update) {
            UpdateManager.getInstance().checkForUpdate(this);
         } else if (id == R.id.pref_feedback) {
            ActivityFeedback.start(this);
         } else if (id == R.id.pref_rate_for_us) {
            InterstitialAds.showRateDialog(this);
         }

      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Read on every resume, so values changed elsewhere show when the user returns.
      this.useEnglishItem.setChecked(AppPrefs.getInstance().isSwitchEnglish());
      this.hideUpdateReminderItem.setChecked(UpdateManager.getInstance().isHideUpdateReminder());
      ActivityThemeHelper.applyTheme(this);
   }

   @Override
   public void onCheckedChanged2(View parent, CompoundButton view, boolean isChecked) {
      int id = parent.getId();
      // Programmatic setChecked calls, such as those in onResume, leave isPressed false and are
      // ignored here.
      if (view.isPressed()) {
         if (id == R.id.pref_use_english) {
            AppPrefs.getInstance().setSwitchEnglish(isChecked);
            // The language is applied first, then the config reloads with all three flags set. The
            // sync reload is posted on AppHandler to run 200 ms later.
            LanguageHelper.applyLanguage(this);
            ConfigManager.getInstance().reload(true, true, true);
            AppHandler.getInstance().postDelayed(new Runnable() {
               @Override
               public void run() {
                  SyncManager.getInstance().reload();
               }
            }, 200L);
         } else if (id == R.id.pref_hide_update_reminder) {
            UpdateManager.getInstance().setHideUpdateReminder(isChecked);
         }

      }
   }
}
