/*
 * Appearance settings screen for night mode, brightness, text size, portrait lock, toolbar color
 * adjustment and the flip-top option. Brightness and text size are edited in dialogs that preview
 * changes live and write AppPrefs only on Save. The switches write their preference as soon as
 * they change. Text size saves and switch changes set preferenceChanged, which finish returns to
 * the caller under the PreferenceChanged extra. While the text size dialog is open, its view is
 * kept so that a rotation can resize it.
 */
package com.prisario.browser.activity.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.NightModeActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.ModernPrefItemView;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import util.ClickGuard;

import config.AppConfig;

import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;

import app.prefs.AppPrefs;

import org.greenrobot.eventbus.EventBus;

import v7.ActivityThemeHelper;
import v7.BrowserSettingUtils;

import event.AnimationEvent;

import z2.BrightnessHelper;
import z2.OrientationLocker;

public class AppearanceActivity extends WebBaseActivity implements View.OnClickListener, ModernPrefItemView.CheckedChangedListener {
   private Toolbar toolbar;
   private ModernPrefItemView textSizeItem;
   private ModernPrefItemView brightnessItem;
   /**
    * True while closing the brightness dialog should put back the stored brightness; only Save
    * clears it.
    */
   private boolean restoreBrightnessOnDismiss;
   /**
    * The dialog's working choice of following system brightness. It starts from the stored flag on
    * each open and is persisted only on Save.
    */
   private boolean autoBrightness;
   /**
    * Set only for the text size dialog and cleared when it is dismissed, so onConfigurationChanged
    * resizes only that dialog while it is open.
    */
   private View currentDialogView;
   /**
    * Reported to the caller by finish.
    */
   private boolean preferenceChanged = false;

   /**
    * Gives the dialog content a fixed dimension height when orientation is 2, and height -2
    * otherwise. It runs when the dialog is built and again on each configuration change.
    */
   private void adjustDialogHeight(View dialogView, Configuration newConfig) {
      View contentView = dialogView.findViewById(R.id.content_view);
      android.view.ViewGroup.LayoutParams params = contentView.getLayoutParams();
      if (newConfig.orientation == 2) {
         params.height = this.getResources().getDimensionPixelSize(R.dimen.setting_dialog_content_view);
      } else {
         params.height = -2;
      }

      contentView.setLayoutParams(params);
   }

   @SuppressLint({"InflateParams"})
   private void showBrightnessDialog() {
      DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
      builder.title = this.getString(R.string.setting_brightness);
      View view = this.getLayoutInflater().inflate(R.layout.brightness_dialog, null);
      // Both fields are reset on every open, so state from an earlier dialog does not carry over.
      this.autoBrightness = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true);
      this.restoreBrightnessOnDismiss = true;
      ImageView brightnessIndicatorLeft = (ImageView)view.findViewById(R.id.brightness_indicator_left);
      ImageView brightnessIndicatorRight = (ImageView)view.findViewById(R.id.brightness_indicator_right);
      AppCompatSeekBar seekbar = (AppCompatSeekBar)view.findViewById(R.id.seekbar);
      AppCompatCheckBox checkbox = (AppCompatCheckBox)view.findViewById(R.id.checkbox);
      // Indicator icons are picked for night or day mode once, when the dialog opens.
      if (ThemeManager.getInstance().isNightMode()) {
         brightnessIndicatorLeft.setImageDrawable(this.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_night));
         brightnessIndicatorRight.setImageDrawable(this.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_night));
      } else {
         brightnessIndicatorLeft.setImageDrawable(this.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_day));
         brightnessIndicatorRight.setImageDrawable(this.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_day));
      }

      // In auto mode the bar shows the system level; otherwise it shows the saved level,
      // defaulting to the system level. Listeners are attached after this, so this first
      // setProgress does not change the window.
      seekbar.setProgress(this.autoBrightness ? BrightnessHelper.getSystemBrightness(this) : AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(this)));
      seekbar.setSelected(this.autoBrightness);
      checkbox.setChecked(this.autoBrightness);
      checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking the box hands the window back to the system with -1. Unchecking the box
            // itself previews the saved level, not the bar's current position.
            if (!isChecked && !AppearanceActivity.this.autoBrightness) {
               // The bar left auto mode itself, so its position is kept.
               return;
            }

            AppearanceActivity.this.autoBrightness = isChecked;
            int brightness = AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(AppearanceActivity.this));
            BrightnessHelper.setWindowBrightness(AppearanceActivity.this, (float)(isChecked ? -1 : brightness));
            seekbar.setProgress(isChecked ? BrightnessHelper.getSystemBrightness(AppearanceActivity.this) : brightness);
            seekbar.setSelected(isChecked);
         }
      });
      seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching the bar leaves auto mode first. The onProgressChanged calls that follow
            // then uncheck the box and preview the bar's level. The box's listener returns early
            // because autoBrightness is already false.
            AppearanceActivity.this.autoBrightness = false;
            seekbar.setSelected(false);
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress also changes from the checkbox listener's setProgress, but by then
            // autoBrightness already matches the box. So checking leads to -1 here, and unchecking
            // previews the saved level.
            if (!AppearanceActivity.this.autoBrightness) {
               checkbox.setChecked(false);
            }

            if (AppearanceActivity.this.autoBrightness) {
               BrightnessHelper.setWindowBrightness(AppearanceActivity.this, -1.0F);
            } else {
               BrightnessHelper.setWindowBrightness(AppearanceActivity.this, (float)progress);
            }

         }
      });
      builder.contentView = view;
      builder.negativeText = this.getString(R.string.cancel);
      builder.positiveText = this.getString(R.string.save);
      ViewGroup dialogContentView = (ViewGroup)builder.contentView;
      builder.positiveListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // The final choice is applied before saving. For example, with the bar at 80 and auto
            // off, the window gets 80, and 80 and false are stored.
            if (AppearanceActivity.this.autoBrightness) {
               BrightnessHelper.setWindowBrightness(AppearanceActivity.this, -1.0F);
            } else {
               BrightnessHelper.setWindowBrightness(AppearanceActivity.this, (float)seekbar.getProgress());
            }

            // The bar position is also saved in auto mode. There it always holds the system level
            // it was set to, because moving the bar turns auto off.
            AppPrefs.getInstance().putInt("prisario_mBrightness", seekbar.getProgress());
            AppPrefs.getInstance().putBoolean("prisario_mBrightnessBySys", AppearanceActivity.this.autoBrightness);
            // Cleared before dismiss, so onDismiss keeps the new level instead of restoring the
            // old one.
            AppearanceActivity.this.restoreBrightnessOnDismiss = false;
            dialog.dismiss();
         }
      };
      builder.negativeListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Cancel leaves the flag set, so onDismiss undoes the preview.
            AppearanceActivity.this.restoreBrightnessOnDismiss = true;
            dialog.dismiss();
         }
      };
      builder.dismissListener = new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            // Any close other than Save returns the window to the stored setting. The summary is
            // refreshed from the stored flag in both cases.
            if (AppearanceActivity.this.restoreBrightnessOnDismiss) {
               float brightness = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true) ? -1.0F : (float)AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(AppearanceActivity.this));
               BrightnessHelper.setWindowBrightness(AppearanceActivity.this, brightness);
            }

            AppearanceActivity.this.brightnessItem.setSummery(AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true) ? R.string.setting_screen_auto : R.string.customize);
         }
      };
      // The dialog content is themed before the dialog is shown.
      ThemeManager.getInstance().applyTheme(dialogContentView);
      DialogHelper.showDialog(this, builder);
   }

   @SuppressLint({"InflateParams"})
   private void showTextSizeDialog() {
      DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
      builder.title = this.getString(R.string.setting_font_size);
      this.currentDialogView = this.getLayoutInflater().inflate(R.layout.slide_style_text_size_dialog, null);
      TextView contentText = (TextView)this.currentDialogView.findViewById(R.id.tv_content);
      TextView percentText = (TextView)this.currentDialogView.findViewById(R.id.tv_percent);
      AppCompatSeekBar seekbar = (AppCompatSeekBar)this.currentDialogView.findViewById(R.id.seekbar);
      LinearLayout contentLayout = (LinearLayout)this.currentDialogView.findViewById(R.id.ll_TV);
      if (ThemeManager.getInstance().isNightMode()) {
         contentLayout.setBackgroundResource(R.drawable.text_size_dialog_content_night_bg);
         contentText.setTextColor(this.getResources().getColor(R.color.dialog_text_night_color));
      } else {
         contentLayout.setBackgroundResource(R.drawable.text_size_dialog_content_day_bg);
         contentText.setTextColor(this.getResources().getColor(R.color.dialog_text_day_color));
      }

      // The stored value is a percentage, defaulting to the config's textSize and capped at
      // maxTextSize.
      int savedPercent = AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize);
      savedPercent = Math.min(savedPercent, AppConfig.getInstance().getConfig().maxTextSize);
      // Progress steps are 5% each, starting at 60%
      int originProgress = (savedPercent - 60) / 5;
      // Preview size from progress: 17 at progress 10 (110%), moving 0.8 per step, and integer
      // division truncates toward zero. For example, progress 8 (100%) gives 17 + (-16/10) = 16,
      // and progress 0 (60%) gives 9.
      int textSize = 17 + (originProgress - 10) * 8 / 10;
      contentText.setTextSize((float)textSize);
      percentText.setText(String.format(this.getString(R.string.percent), savedPercent));
      seekbar.setProgress(originProgress);
      seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            contentText.setTextSize((float)(17 + (progress - 10) * 8 / 10));
            // The label uses the inverse mapping, progress * 5 + 60; for example, progress 8 shows
            // 100%.
            percentText.setText(String.format(AppearanceActivity.this.getString(R.string.percent), seekBar.getProgress() * 5 + 60));
         }
      });
      // Sized for the current orientation here; a rotation while the dialog is open is handled by
      // onConfigurationChanged.
      this.adjustDialogHeight(this.currentDialogView, this.getResources().getConfiguration());
      builder.contentView = this.currentDialogView;
      builder.negativeText = this.getString(R.string.cancel);
      builder.positiveText = this.getString(R.string.save);
      ViewGroup dialogContentView = (ViewGroup)builder.contentView;
      builder.positiveListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            AppearanceActivity.this.textSizeItem.setSummery(String.format(AppearanceActivity.this.getString(R.string.percent), seekbar.getProgress() * 5 + 60));
            // Stores the percentage on the 5% grid. A stored 103% is shown as progress 8, so
            // saving without moving the bar writes 100%.
            AppPrefs.getInstance().putInt("prisario_text_size_change", seekbar.getProgress() * 5 + 60);
            AppearanceActivity.this.setPreferenceChanged(true);
         }
      };
      builder.dismissListener = new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            // Cleared so that onConfigurationChanged leaves a closed dialog's view alone.
            AppearanceActivity.this.currentDialogView = null;
         }
      };
      ThemeManager.getInstance().applyTheme(dialogContentView);
      DialogHelper.showDialog(this, builder);
   }

   @Override
   protected void initView(Bundle savedInstanceState) {
      this.toolbar = (Toolbar)this.findViewById(R.id.settings_tb);
      this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AppearanceActivity.this.onBackPressed();
         }
      });
      this.findViewById(R.id.pref_night_mode).setOnClickListener(this);
      this.brightnessItem = (ModernPrefItemView)this.findViewById(R.id.pref_brightness);
      this.brightnessItem.setOnClickListener(this);
      // The summary and the dialog both treat a missing brightness flag as auto.
      this.brightnessItem.setSummery(AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true) ? R.string.setting_screen_auto : R.string.customize);
      this.textSizeItem = (ModernPrefItemView)this.findViewById(R.id.pref_text_size);
      this.textSizeItem.setOnClickListener(this);
      int savedPercent = AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize);
      // Same default and cap as the dialog, so the summary and the dialog's label agree.
      savedPercent = Math.min(savedPercent, AppConfig.getInstance().getConfig().maxTextSize);
      this.textSizeItem.setSummery(String.format(this.getString(R.string.percent), savedPercent));
      ModernPrefItemView lockPortraitScreenItem = (ModernPrefItemView)this.findViewById(R.id.pref_lock_portrait_screen);
      // Checked only when the stored style is exactly 1, the value onCheckedChanged2 writes when
      // portrait lock is on.
      lockPortraitScreenItem.setChecked(AppPrefs.getInstance().getInt("LockWindowStyle", 0) == 1);
      lockPortraitScreenItem.setCheckedChangedListener(this);
      ModernPrefItemView autoAdjustToolbarsColorItem = (ModernPrefItemView)this.findViewById(R.id.pref_auto_adjust_toolbars_color);
      autoAdjustToolbarsColorItem.setChecked(AppPrefs.getInstance().isAutoAdjustToolbarColor());
      autoAdjustToolbarsColorItem.setCheckedChangedListener(this);
      ModernPrefItemView previewBcakTopPrefItem = (ModernPrefItemView)this.findViewById(R.id.pref_flip_top);
      // When nothing is stored, the switch uses the config's flipTopEnabled.
      previewBcakTopPrefItem.setChecked(AppPrefs.getInstance().getBoolean("prisario_flip_top_on_off", AppConfig.getInstance().getConfig().flipTopEnabled));
      previewBcakTopPrefItem.setCheckedChangedListener(this);
   }

   @Override
   public int getToolbarColor() {
      // Fixed night and day colors replace the theme color. The parent's updateSystemBars colors
      // the status bar with them and picks light or dark icons from them.
      return ThemeManager.getInstance().isNightMode() ? -15262943 : -591879;
   }

   @Override
   public void updateSystemBars() {
      super.updateSystemBars();
      // Toolbar styling is applied after the parent has colored the system bars.
      ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
   }

   @Override
   public void finish() {
      // A result is set every time finish runs, so the caller learns whether a setting changed.
      Intent intent = new Intent();
      intent.putExtra("PreferenceChanged", this.preferenceChanged);
      this.setResult(-1, intent);
      super.finish();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_appearance;
   }

   public void setPreferenceChanged(boolean changed) {
      this.preferenceChanged = changed;
   }

   @Override
   public void onClick(View v) {
      if (ClickGuard.isClickAllowed()) {
         int id = v.getId();
         if (id == R.id.pref_night_mode) {
            NightModeActivity.start(this);
         } else if (id == R.id.pref_brightness) {
            this.showBrightnessDialog();
         } else if (id == R.id.pref_text_size) {
            this.showTextSizeDialog();
         }

      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Only the text size dialog registers its view, so only that dialog is resized here.
      if (this.currentDialogView != null) {
         this.adjustDialogHeight(this.currentDialogView, newConfig);
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      ActivityThemeHelper.applyTheme(this);
   }

   @Override
   public void onCheckedChanged2(View parent, CompoundButton view, boolean isChecked) {
      int id = parent.getId();
      if (id == R.id.pref_lock_portrait_screen) {
         // The stored value is read back by WebBaseActivity.applyWindowSettings; applyOrientation
         // changes this screen at once.
         AppPrefs.getInstance().putInt("LockWindowStyle", isChecked ? 1 : 0);
         OrientationLocker.applyOrientation(this, isChecked ? 1 : 0);
         this.setPreferenceChanged(true);
      } else if (id == R.id.pref_auto_adjust_toolbars_color) {
         AppPrefs.getInstance().setAutoAdjustToolbarColor(isChecked);
         // Turning the option off posts an AnimationEvent on the default EventBus; turning it on
         // posts nothing.
         if (!isChecked) {
            AnimationEvent message = new AnimationEvent();
            message.setData(0, 107);
            EventBus.getDefault().post(message);
         }

         this.setPreferenceChanged(true);
      } else if (id == R.id.pref_flip_top) {
         AppPrefs.getInstance().putBoolean("prisario_flip_top_on_off", isChecked);
         this.setPreferenceChanged(true);
      }

   }
}
