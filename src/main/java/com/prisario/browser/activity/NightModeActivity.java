/*
 * Lets the user choose how night mode is decided (follow the system, always on or always off),
 * whether web pages are darkened, and how strong a dimming filter is. initView wires the views,
 * restores the brightness from AppPrefs and calls updateAllStates, which reads AppPrefs and
 * ThemeManager to set the checkboxes and switches. Row clicks and switch toggles write back to
 * AppPrefs or ThemeManager, then redraw the checkboxes from that saved state. finish reports
 * RESULT_OK only after the web-page dark switch was toggled, so the caller of start can tell
 * whether that setting changed.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.translucent.TranslucentBarLinearLayout;

import fast.explorer.web.browser.R;

import g8.ConfirmDialog;

import theme.ThemeManager;

import util.ToastUtils;

import app.prefs.AppPrefs;

import media.AudioPlaybackManager;

import v7.ActivityThemeHelper;
import u3.AnalyticsManager;
import app.prefs.ThemeDrawables;

public class NightModeActivity extends WebBaseActivity
    implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private Toolbar toolbar;
  private AppCompatCheckBox followSystemCheckBox;
  private AppCompatCheckBox nightOnCheckBox;
  private AppCompatCheckBox nightOffCheckBox;
  private SwitchCompat followSystemSwitch;
  private SwitchCompat webViewDarkSwitch;
  private View filterView;
  private AppCompatSeekBar brightnessSeekBar;
  /**
   * Set once the user toggles the web-page dark switch; finish reads it to decide whether to
   * return a result.
   */
  private boolean resultChanged;

  private void onToolbarNavigationClick(View view) {
    this.onBackPressed();
  }

  /**
   * Opened for a result so the calling activity receives what finish sets, under request code
   * 2000.
   */
  public static void start(AppCompatActivity appCompatActivity) {
    appCompatActivity.startActivityForResult(new Intent(appCompatActivity, NightModeActivity.class), 2000);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_night_mode;
  }

  // The "follow the system" option is only shown for these channel types.
  private void updateFollowSystemVisibility(LinearLayout linearLayout) {
    if (linearLayout == null) {
      return;
    }
    int channelType = AnalyticsManager.getChannelType();
    if (channelType == 1 || channelType == 7 || channelType == 4 || channelType == 5) {
      linearLayout.setVisibility(View.VISIBLE);
    } else {
      linearLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Keeps exactly one of the three checkboxes checked: follow-system when that preference is on,
   * otherwise on or off according to ThemeManager's current night mode; the follow-system switch
   * mirrors the same preference. It is called after every change, so the UI is rebuilt from saved
   * state rather than from the click itself.
   */
  private void updateModeCheckBoxes() {
    if (AppPrefs.getInstance().isFollowSystem()) {
      followSystemCheckBox.setChecked(true);
      nightOnCheckBox.setChecked(false);
      nightOffCheckBox.setChecked(false);
      followSystemSwitch.setChecked(true);
    } else {
      followSystemCheckBox.setChecked(false);
      if (ThemeManager.getInstance().isNightMode()) {
        nightOnCheckBox.setChecked(true);
        nightOffCheckBox.setChecked(false);
      } else {
        nightOnCheckBox.setChecked(false);
        nightOffCheckBox.setChecked(true);
      }
      followSystemSwitch.setChecked(false);
    }
  }

  @Override
  protected void initView(Bundle bundle) {
    this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
    this.toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
    this.updateFollowSystemVisibility((LinearLayout) this.findViewById(R.id.follow_the_system_layout));
    this.findViewById(R.id.night_mode_follow_the_system_layout).setOnClickListener(this);
    this.findViewById(R.id.night_mode_on_layout).setOnClickListener(this);
    this.findViewById(R.id.night_mode_off_layout).setOnClickListener(this);
    // The checkboxes only display state; making them non-clickable sends taps to the row layouts
    // registered above, so onClick is where the choice is made.
    this.followSystemCheckBox = (AppCompatCheckBox) this.findViewById(R.id.night_mode_follow_the_system);
    this.followSystemCheckBox.setClickable(false);
    this.nightOnCheckBox = (AppCompatCheckBox) this.findViewById(R.id.night_mode_on);
    this.nightOnCheckBox.setClickable(false);
    this.nightOffCheckBox = (AppCompatCheckBox) this.findViewById(R.id.night_mode_off);
    this.nightOffCheckBox.setClickable(false);
    this.followSystemSwitch = (SwitchCompat) this.findViewById(R.id.follow_the_system);
    this.followSystemSwitch.setOnCheckedChangeListener(this);
    this.webViewDarkSwitch = (SwitchCompat) this.findViewById(R.id.web_view_dark_switch);
    this.webViewDarkSwitch.setOnCheckedChangeListener(this);
    this.brightnessSeekBar = this.findViewById(R.id.seekbar);
    this.filterView = this.findViewById(R.id.filter_view);
    // Restores the saved brightness. The filter's alpha is 0.6 × progress / 100, so progress 50
    // gives 0.3 and progress 100 gives 0.6.
    int brightness = AppPrefs.getInstance().getBrightness();
    this.brightnessSeekBar.setProgress(brightness);
    this.filterView.setAlpha(0.6f * (float) brightness / 100.0f);
    this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the value back from the seek bar and saves it on every change, so the preference
        // follows the drag without waiting for the touch to end.
        progress = seekBar.getProgress();
        filterView.setAlpha(0.6f * (float) seekBar.getProgress() / 100.0f);
        AppPrefs.getInstance().setBrightness(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    // Runs after the switch listeners are attached; onCheckedChanged ignores these programmatic
    // changes because it only acts on pressed buttons.
    this.updateAllStates();
  }

  @Override
  public int getToolbarColor() {
    return ActivityThemeHelper.getThemeColor();
  }

  @Override
  public void updateSystemBars() {
    super.updateSystemBars();
    ThemeManager.getInstance().applyToolbarTheme(this.toolbar);

    ThemeDrawables.tintSwitch(this.followSystemSwitch);
    ThemeDrawables.tintSwitch(this.webViewDarkSwitch);

    // The seek bar's track and thumb drawables follow the current night mode, so they are chosen
    // again each time the bars are updated.
    if (ThemeManager.getInstance().isNightMode()) {
      this.brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.brightness_dialog_progress_night_drawable));
      this.brightnessSeekBar.setThumb(this.getResources().getDrawable(R.drawable.brightness_dialog_thumb_night_drawable));
    } else {
      this.brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.brightness_dialog_progress_day_drawable_default));
      this.brightnessSeekBar.setThumb(this.getResources().getDrawable(R.drawable.brightness_dialog_thumb_day_drawable_default));
    }
    View view = this.rootView;
    if (view instanceof TranslucentBarLinearLayout) {
      ((TranslucentBarLinearLayout) view).setNavigationBarColor(this.getToolbarColor());
    }
  }

  @Override
  public void finish() {
    // -1 is RESULT_OK; when only the mode or brightness changed, no result is set and the caller
    // gets the default.
    if (this.resultChanged) {
      this.setResult(-1, new Intent());
    }
    super.finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityThemeHelper.applyTheme(this);
  }

  public void updateAllStates() {
    this.updateModeCheckBoxes();
    this.webViewDarkSwitch.setChecked(AppPrefs.getInstance().isWebViewDark());
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // isPressed filters out changes made by setChecked in updateModeCheckBoxes and
    // updateAllStates, so restoring the UI neither writes preferences back nor re-applies the
    // mode.
    if (compoundButton.isPressed()) {
      int id = compoundButton.getId();
      if (id == R.id.follow_the_system) {
        AppPrefs.getInstance().setFollowSystem(isChecked);
        // uiMode & 48 keeps the night bits of the system configuration
        // (Configuration.UI_MODE_NIGHT_MASK), letting ThemeManager apply the system's current
        // choice now that following has been switched.
        ThemeManager.applyUiMode(this, this.getResources().getConfiguration().uiMode & 48, true);
        this.updateModeCheckBoxes();
      } else if (id == R.id.web_view_dark_switch) {
        AppPrefs.getInstance().setWebViewDark(isChecked);
        this.resultChanged = true;
      }
    }
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Choosing the follow-system row always turns following on and applies the system's night bits
    // immediately.
    if (id == R.id.night_mode_follow_the_system_layout) {
      AppPrefs.getInstance().setFollowSystem(true);
      ThemeManager.applyUiMode(this, this.getResources().getConfiguration().uiMode & 48, true);
      this.updateModeCheckBoxes();
    } else if (id == R.id.night_mode_on_layout) {
      // Picking a fixed mode clears following first. If night mode is already on, only the
      // checkboxes are redrawn; otherwise the switch happens only when the user confirms the
      // dialog, which also stops audio playback and shows a toast.
      AppPrefs.getInstance().setFollowSystem(false);
      if (ThemeManager.getInstance().isNightMode()) {
        this.updateModeCheckBoxes();
      } else {
        ConfirmDialog.show(this, 2000L, true, new ConfirmDialog.ConfirmCallback() {

          @Override
          public void onConfirm() {
            ThemeManager.getInstance().setNightMode(true);
            AudioPlaybackManager.getInstance().stop();
            ToastUtils.showToast(NightModeActivity.this, R.string.night_on);
            NightModeActivity.this.updateModeCheckBoxes();
          }
        });
      }
    } else if (id == R.id.night_mode_off_layout) {
      // Mirror of the branch above: here only switching away from night mode needs confirmation.
      AppPrefs.getInstance().setFollowSystem(false);
      if (ThemeManager.getInstance().isNightMode()) {
        ConfirmDialog.show(this, 2000L, false, new ConfirmDialog.ConfirmCallback() {

          @Override
          public void onConfirm() {
            ThemeManager.getInstance().setNightMode(false);
            AudioPlaybackManager.getInstance().stop();
            ToastUtils.showToast(NightModeActivity.this, R.string.night_off);
            NightModeActivity.this.updateModeCheckBoxes();
          }
        });
      } else {
        this.updateModeCheckBoxes();
      }
    }
  }
}
