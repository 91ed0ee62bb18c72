package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import b4.BackupFileUtil;
import pip.FloatWindowSupport;

import com.android.ijoysoftlib.view.KevinScrollView;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import util.AppContext;
import util.AppHandler;
import util.BitFlagUtil;
import util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dialog.BackupDialog;
import dialog.OptionsDialog;
import m7.PopupListDialog;
import dialog.PrivateDataDialog;
import dialog.SingleChoiceDialog;

import cookie.CookieSettings;

import config.AppConfig;

import dialog.BottomDialog;
import dialog.SingleChoiceDialog.ChoiceListener;

import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;

import ads.InterstitialAds;

import app.prefs.AppPrefs;

import executor.BackgroundExecutor;

import media.AudioPlaybackManager;

import language.LanguageHelper;

import v7.BrowserSettingUtils;
import helper.DefaultBrowserHelper;
import app.dialog2.PermissionDialogs;
import app.prefs.ThemeDrawables;

import event.AnimationEvent;
import org.greenrobot.eventbus.EventBus;
import event.ModeChangedEvent;
import event.SearchEngineChangedEvent;

import config.ConfigManager;

import task.ActivityTask;

import z2.BrightnessHelper;
import z2.OrientationLocker;

import z8.UpdateInfo;
import z8.UpdateManager;

/**
 * Settings screen. Each row writes its preference as soon as it changes, and preferenceChanged
 * records that something changed, so the caller can be told when the screen finishes.
 */
public class SettingActivity2 extends WebBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private View textSizeDialogView;
    private TextView textSizeText;
    private TextView searchEngineText;
    private TextView brightnessText;
    private TextView hideToolBarModeText;
    private TextView scrollBarText;
    private View brightnessDialogView;
    private boolean brightnessAdjusted;
    private boolean brightnessBySys;
    private boolean preferenceChanged = false;
    private boolean searchEngineChanged = false;
    private TextView quickFlipText;
    private TextView backgroundPlaybackText;
    private KevinScrollView scrollView;
    private SwitchCompat flipTopSwitch;
    private SwitchCompat lockPortraitSwitch, noImageSwitch, windowSlideSwitch, englishSwitch, pullDownRefreshSwitch, controlZoomSwitch,
            autoAdjustColorSwitch, adBlockSwitch, updateRemindSwitch, weatherSwitch;
    /**
     * -1 means no saved scroll position.
     */
    private float savedScrollX = -1, savedScrollY = -1;

    private TextView backupRestoreText;
    private File restoreFile;
    private SwitchCompat defaultBrowserSwitch, savePasswordSwitch, enableJsSwitch, enableCookiesSwitch, enableWindowSwitch, restoreLastPrivateSwitch, restoreLastSwitch, deleteApkSwitch, clearDataOnExitSwitch,
            screenshotSwitch, backgroundAudioSwitch;
    private ViewGroup defaultBrowserLayout;
    private View hideToolBarModeLayout, scrollBarLayout, defaultBrowserLine;
    private String defaultBrowserPackage;

    /**
     * Index positions are the stored search engine values, so the order must not change.
     */
    private static final int[] searchEngineNames = new int[]{
            R.string.setting_search_google,
            R.string.setting_search_bing,
            R.string.setting_search_yahoo,
            R.string.setting_search_startpage,
            R.string.setting_search_duckduckgo,
            R.string.setting_search_baidu,
            R.string.setting_search_yandex,
            R.string.setting_search_duckduckgo_lite,
            R.string.setting_search_chatgpt,
    };

    private ImageView updateIndicator;

    /**
     * Index positions are the stored hide-toolbar mode values.
     */
    private static final int[] hideToolBarModeNames = new int[]{
            R.string.hide_tool_bar_only_address,
            R.string.hide_tool_bar_when_scroll,
            R.string.hide_tool_bar_never
    };

    /**
     * Index positions are the stored scroll bar mode values, with 0 as the default.
     */
    private static final int[] scrollBarModeNames = new int[]{
            R.string.right,
            R.string.left,
            R.string.hide
    };

    private void restoreBackup() {
        // Reads restoreFile when the restore starts, so a later file selection does not change a
        // restore already queued.
        BackgroundExecutor.getExecutor().execute(new ActivityTask<SettingActivity2, File>(this, this.restoreFile) {
            @Override
            public void onRun(final SettingActivity2 activity, final File file) {
                // The restore runs on the executor thread and the result is posted to the main
                // thread. If the activity is gone, the restore is skipped and reported as failed.
                AppHandler.getInstance().post(new ActivityTask<SettingActivity2, Boolean>(activity, activity != null && BackupFileUtil.restoreBackup(file)) {
                    @Override
                    public void onRun(SettingActivity2 activity, Boolean success) {
                        // Falls back to the application context when the activity is no longer
                        // available.
                        ToastUtils.showToast(activity == null ? AppContext.getInstance().getContext() : activity,
                                success ? R.string.restore_success : R.string.restore_failed);
                    }
                });
            }
        });
    }

    @Override
    protected void initView(Bundle bundle) {
        // Marked active when the settings screen is built.
        InterstitialAds.setEnabled(true);
        this.toolbar = findViewById(R.id.settings_tb);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity2.this.onBackPressed();
            }
        });
        findViewById(R.id.setting_text_size).setOnClickListener(this);
        findViewById(R.id.setting_search_engine).setOnClickListener(this);
        findViewById(R.id.setting_quick_page_flip).setOnClickListener(this);
        findViewById(R.id.setting_brightness).setOnClickListener(this);
        this.hideToolBarModeLayout = findViewById(R.id.hide_tool_bar_mode);
        this.hideToolBarModeLayout.setOnClickListener(this);
        this.scrollBarLayout = findViewById(R.id.layout_scroll_bar);
        this.scrollBarLayout.setOnClickListener(this);

        findViewById(R.id.check_for_update).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.rate_for_us).setOnClickListener(this);

        View adBlockLayout = findViewById(R.id.ad_block_layout);
        View adBlockLine = findViewById(R.id.ad_block_line);
        View adMarkLayout = findViewById(R.id.ad_mark_layout);
        View adMarkLine = findViewById(R.id.ad_mark_line);
        // The ad block and ad mark rows stay hidden and unclickable unless the config enables
        // them.
        if (AppConfig.getInstance().getConfig().adBlockEnabled) {
            adBlockLayout.setVisibility(View.VISIBLE);
            adBlockLine.setVisibility(View.VISIBLE);
            adMarkLayout.setVisibility(View.VISIBLE);
            adMarkLine.setVisibility(View.VISIBLE);
            adBlockLayout.setOnClickListener(this);
            adMarkLayout.setOnClickListener(this);
        }

        this.scrollView = findViewById(R.id.parent_scrollview);
        this.lockPortraitSwitch = findViewById(R.id.lock_portrait_screen);
        this.noImageSwitch = findViewById(R.id.setting_no_image);
        this.windowSlideSwitch = findViewById(R.id.setting_window_slide);
        this.englishSwitch = findViewById(R.id.setting_switch_english);
        this.pullDownRefreshSwitch = findViewById(R.id.pull_down_refresh);
        this.controlZoomSwitch = findViewById(R.id.control_zoom);
        this.flipTopSwitch = findViewById(R.id.flip_top_on_off);
        this.autoAdjustColorSwitch = findViewById(R.id.auto_adjust_toolbars_color);
        this.adBlockSwitch = findViewById(R.id.ad_block);
        this.textSizeText = findViewById(R.id.setting_text_size_text);
        this.searchEngineText = findViewById(R.id.setting_search_engine_text);
        this.brightnessText = findViewById(R.id.setting_brightness_text);
        this.hideToolBarModeText = findViewById(R.id.hide_tool_bar_mode_text);
        this.scrollBarText = findViewById(R.id.text_scroll_bar);
        this.quickFlipText = findViewById(R.id.setting_quick_page_flip_text);
        this.backgroundPlaybackText = findViewById(R.id.background_playback_text);
        this.updateRemindSwitch = findViewById(R.id.update_remind_switch);
        this.updateRemindSwitch.setOnCheckedChangeListener(this);
        this.updateIndicator = findViewById(R.id.has_update);
        this.weatherSwitch = findViewById(R.id.show_weather_information);
        this.weatherSwitch.setOnCheckedChangeListener(this);
        this.lockPortraitSwitch.setOnCheckedChangeListener(this);
        this.noImageSwitch.setOnCheckedChangeListener(this);
        this.windowSlideSwitch.setOnCheckedChangeListener(this);
        this.englishSwitch.setOnCheckedChangeListener(this);
        ((SwitchCompat) findViewById(R.id.setting_flash)).setOnCheckedChangeListener(this);
        this.pullDownRefreshSwitch.setOnCheckedChangeListener(this);
        this.controlZoomSwitch.setOnCheckedChangeListener(this);
        this.flipTopSwitch.setOnCheckedChangeListener(this);
        this.autoAdjustColorSwitch.setOnCheckedChangeListener(this);
        this.adBlockSwitch.setOnCheckedChangeListener(this);
        // The flash row stays hidden even though its switch has a listener.
        findViewById(R.id.setting_flash_layout).setVisibility(View.GONE);
        findViewById(R.id.setting_flash_divider).setVisibility(View.GONE);

        findViewById(R.id.backup_restore).setOnClickListener(this);
        findViewById(R.id.notification_search_bar).setOnClickListener(this);
        findViewById(R.id.clear_private_data_exit_layout).setOnClickListener(this);
        findViewById(R.id.day_night_mode).setOnClickListener(this);
        findViewById(R.id.setting_clear_data).setOnClickListener(this);
        findViewById(R.id.setting_ignore_ssl_error).setOnClickListener(this);
        findViewById(R.id.setting_reset_default).setOnClickListener(this);
        findViewById(R.id.setting_download_setting).setOnClickListener(this);
        findViewById(R.id.background_playback).setOnClickListener(this);
        this.backupRestoreText = findViewById(R.id.backup_restore_text);

        this.defaultBrowserLayout = findViewById(R.id.setting_default_browser_layout);
        this.defaultBrowserLayout.setOnClickListener(this);
        this.defaultBrowserLine = findViewById(R.id.setting_default_browser_line);
        this.defaultBrowserSwitch = findViewById(R.id.setting_default_browser);
        this.savePasswordSwitch = findViewById(R.id.setting_save_password);
        this.enableJsSwitch = findViewById(R.id.setting_enable_js);
        this.enableCookiesSwitch = findViewById(R.id.setting_enable_cookies);
        this.enableWindowSwitch = findViewById(R.id.setting_enable_window);
        this.restoreLastPrivateSwitch = findViewById(R.id.setting_restore_last_private);
        this.restoreLastSwitch = findViewById(R.id.setting_restore_last);
        this.deleteApkSwitch = findViewById(R.id.delete_apk_after_installed);
        this.clearDataOnExitSwitch = findViewById(R.id.clear_private_data_exit_switch);
        this.screenshotSwitch = findViewById(R.id.setting_allow_screen_shot_in_incognito);
        this.backgroundAudioSwitch = findViewById(R.id.setting_background_audio_playback);
        this.savePasswordSwitch.setOnCheckedChangeListener(this);
        this.enableJsSwitch.setOnCheckedChangeListener(this);
        this.enableCookiesSwitch.setOnCheckedChangeListener(this);
        this.enableWindowSwitch.setOnCheckedChangeListener(this);
        this.restoreLastPrivateSwitch.setOnCheckedChangeListener(this);
        this.restoreLastSwitch.setOnCheckedChangeListener(this);
        this.deleteApkSwitch.setOnCheckedChangeListener(this);
        this.clearDataOnExitSwitch.setOnCheckedChangeListener(this);
        this.screenshotSwitch.setOnCheckedChangeListener(this);
        this.backgroundAudioSwitch.setOnCheckedChangeListener(this);
        // Listeners are attached before this runs, so any switch whose state changes here also
        // runs its handler in onCheckedChanged.
        refreshAllSettings();
        // -1 means no position was saved. A position is saved only when the language switch
        // changes.
        if (this.savedScrollX != -1 && this.savedScrollY != -1) {
            this.scrollView.scrollTo((int) this.savedScrollX, (int) this.savedScrollY);
        }
    }

    public void setWindowDim(float dimAmount, float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A dim amount of 0 clears the dim-behind flag (value 2) instead of leaving it set with no
        // dimming.
        if (dimAmount == 0.0f) {
            window.clearFlags(2);
        } else {
            window.addFlags(2);
        }
        attributes.dimAmount = dimAmount;
        attributes.alpha = alpha;
        window.setAttributes(attributes);
    }

    /**
     * Called back with the update query result to show or hide the update dot.
     */
    private void refreshUpdateIndicator(UpdateInfo updateInfo) {
        if (updateInfo.hasUpdate()) {
            this.updateIndicator.setVisibility(View.VISIBLE);
        } else {
            this.updateIndicator.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshAllSettings() {
        // The stored text size is capped at the configured maximum before it is shown.
        this.textSizeText.setText(String.format(getString(R.string.percent), Math.min(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize), AppConfig.getInstance().getConfig().maxTextSize)));
        // The stored index wraps around the name table instead of going out of range. With 9
        // names, a stored 9 shows entry 0.
        this.searchEngineText.setText(searchEngineNames[AppPrefs.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine) % searchEngineNames.length]);
        this.brightnessText.setText(AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true) ? R.string.setting_screen_auto : R.string.customize);
        this.hideToolBarModeText.setText(hideToolBarModeNames[AppPrefs.getInstance().getHideToolBarMode() % hideToolBarModeNames.length]);

        this.scrollBarText.setText(scrollBarModeNames[AppPrefs.getInstance().getInt("key_scroll_bar_mode", 0) % scrollBarModeNames.length]);

        refreshQuickFlipText();
        refreshBackgroundPlaybackText();
        // Any nonzero image mode counts as no-image. The switch itself only ever stores 0 or 2.
        this.noImageSwitch.setChecked(AppPrefs.getInstance().getInt("prisario_load_image_mode", AppConfig.getInstance().getConfig().loadImageMode) != 0);
        this.windowSlideSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_side_slip_back_forward", AppConfig.getInstance().getConfig().sideSlipBackForward));
        this.englishSwitch.setChecked(AppPrefs.getInstance().isSwitchEnglish());
        // Only style 1 counts as locked. The switch stores 1 or 0.
        this.lockPortraitSwitch.setChecked(AppPrefs.getInstance().getInt("LockWindowStyle", 0) == 1);
        this.pullDownRefreshSwitch.setChecked(AppPrefs.getInstance().isPullDownRefreshEnabled());
        this.controlZoomSwitch.setChecked(AppPrefs.getInstance().isForcePageZoomEnabled());
        this.flipTopSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_flip_top_on_off", AppConfig.getInstance().getConfig().flipTopEnabled));
        this.autoAdjustColorSwitch.setChecked(AppPrefs.getInstance().isAutoAdjustToolbarColor());
        this.adBlockSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_ad_block", false));
        this.updateRemindSwitch.setChecked(UpdateManager.getInstance().isUpdateRemindEnabled());
        UpdateManager.getInstance().addUpdateListener(this, this::refreshUpdateIndicator);
        this.weatherSwitch.setChecked(AppPrefs.getInstance().getBoolean("key_show_weather_information", true));

        // Shows where backups are kept, relative to internal storage.
        this.backupRestoreText.setText(getString(R.string.setting_internal_storage) + "/" + BackupFileUtil.BACKUP_FOLDER);

        this.savePasswordSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_save_password", AppConfig.getInstance().getConfig().savePassword));
        this.enableJsSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_js_enable", AppConfig.getInstance().getConfig().jsEnabled));
        this.enableCookiesSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_cookies_enable", AppConfig.getInstance().getConfig().cookiesEnabled));
        this.enableWindowSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_window_enable", AppConfig.getInstance().getConfig().windowEnabled));
        this.restoreLastPrivateSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", AppConfig.getInstance().getConfig().restoreNoTraceWeb));
        this.restoreLastSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_restore_trace_web", AppConfig.getInstance().getConfig().restoreTraceWeb));
        this.deleteApkSwitch.setChecked(AppPrefs.getInstance().isAutoDeleteApkAfterInstalled());
        this.clearDataOnExitSwitch.setChecked(PrivateDataDialog.isClearOnExit());
        this.screenshotSwitch.setChecked(AppPrefs.getInstance().isScreenshotInIncognitoAllowed());
        this.backgroundAudioSwitch.setChecked(AppPrefs.getInstance().isBackgroundAudioPlaybackEnabled());
    }

    /**
     * Only ever set to true inside this class. It is reported once, in finish.
     */
    public void setPreferenceChanged(boolean changed) {
        this.preferenceChanged = changed;
    }

    private void notifySettingChanged() {
        setPreferenceChanged(true);
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        boolean isDarkMode = ThemeManager.getInstance().isNightMode();
        this.rootView.setBackgroundColor(isDarkMode ? -15065561 : -460037);
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
        // The brightness dialog is offered once, the first time night mode is active, and then the
        // flag is cleared.
        if (isDarkMode && AppPrefs.getInstance().shouldShowBrightnessDialog()) {
            showBrightnessDialog();
            AppPrefs.getInstance().setShowBrightnessDialog(false);
        }
        ThemeDrawables.tintSwitch(this.lockPortraitSwitch);
        ThemeDrawables.tintSwitch(this.noImageSwitch);
        ThemeDrawables.tintSwitch(this.windowSlideSwitch);
        ThemeDrawables.tintSwitch(this.englishSwitch);
        ThemeDrawables.tintSwitch(this.pullDownRefreshSwitch);
        ThemeDrawables.tintSwitch(this.controlZoomSwitch);
        ThemeDrawables.tintSwitch(this.flipTopSwitch);
        ThemeDrawables.tintSwitch(this.autoAdjustColorSwitch);
        ThemeDrawables.tintSwitch(this.adBlockSwitch);
        ThemeDrawables.tintSwitch(this.updateRemindSwitch);
        ThemeDrawables.tintSwitch(this.weatherSwitch);
        ThemeDrawables.tintSwitch(this.defaultBrowserSwitch);
        ThemeDrawables.tintSwitch(this.savePasswordSwitch);
        ThemeDrawables.tintSwitch(this.enableJsSwitch);
        ThemeDrawables.tintSwitch(this.enableCookiesSwitch);
        ThemeDrawables.tintSwitch(this.enableWindowSwitch);
        ThemeDrawables.tintSwitch(this.restoreLastPrivateSwitch);
        ThemeDrawables.tintSwitch(this.restoreLastSwitch);
        ThemeDrawables.tintSwitch(this.deleteApkSwitch);
        ThemeDrawables.tintSwitch(this.clearDataOnExitSwitch);
        ThemeDrawables.tintSwitch(this.screenshotSwitch);
        ThemeDrawables.tintSwitch(this.backgroundAudioSwitch);
    }

    @Override // android.app.Activity
    public void finish() {
        Intent intent = new Intent();
        // The result is always OK. The extras tell the caller whether it needs to re-read
        // settings.
        intent.putExtra("PreferenceChanged", this.preferenceChanged);
        intent.putExtra("prisario_search_engine", this.searchEngineChanged);
        setResult(-1, intent);
        super.finish();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only request code 3004 leads to the explanation dialog. Other denials are ignored.
        if (requestCode == 3004) {
            DialogHelper.showDialog(this, PermissionDialogs.createPermissionDialogBuilder(this, 2));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting2;
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes: 301 returns from the default browser request, 666 from picking a backup
        // file, 1200 from quick flip settings, 2000 counts only on an OK result, and 3005 reopens
        // backup once permission is held.
        if (requestCode != 301) {
            if (requestCode != 666) {
                if (requestCode == 1200) {
                    refreshQuickFlipText();
                    notifySettingChanged();
                    return;
                } else if (requestCode != 2000) {
                    if (requestCode == 3005 && PermissionDialogs.hasMediaPermission(this, "video")) {
                        showBackupRestoreDialog();
                        return;
                    }
                    return;
                } else if (resultCode == -1) {
                    notifySettingChanged();
                    return;
                } else {
                    return;
                }
            }
            // A cancelled pick or a result without a Uri is ignored.
            if (intent == null || intent.getData() == null) {
                return;
            }
            try {
                // The picked content is copied to a local file before restoring. Any failure along
                // the way shows the restore failed message.
                restoreFromFile(BackupFileUtil.copyToFile(intent.getData(), this));
                return;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(this, R.string.restore_failed);
                return;
            }
        }
        // The default browser is re-read on every return, so the check below reflects the current
        // system setting.
        this.defaultBrowserPackage = DefaultBrowserHelper.getDefaultBrowserPackage(this);
        if (resultCode != -1) {
            // A result that comes back almost at once means the system chooser was not shown
            if (SystemClock.uptimeMillis() - DefaultBrowserHelper.requestTime < 500) {
                startActivity(new Intent(this, DefaultBrowserActivity.class));
            }
        } else if (!getPackageName().equals(this.defaultBrowserPackage)) {
            ToastUtils.showToast(this, R.string.settings_default_browser_failed);
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        int i = 0;
        if (id != R.id.setting_no_image) {
            if (id != R.id.setting_window_slide) {
                if (id != R.id.setting_switch_english) {
                    if (id == R.id.setting_flash) {
                        // The warning is shown only when turning the switch on with that package
                        // installed. In that case the preference is not written.
                        if (isChecked && DefaultBrowserHelper.isAppInstalled(this, "com.adobe.flashplayer")) {
                            showFlashWarning();
                            return;
                        } else {
                            AppPrefs.getInstance().putBoolean("prisario_web_flash", isChecked);
                            notifySettingChanged();
                            return;
                        }
                    } else if (id != R.id.pull_down_refresh) {
                        if (id != R.id.control_zoom) {
                            if (id != R.id.flip_top_on_off) {
                                if (id != R.id.auto_adjust_toolbars_color) {
                                    if (id == R.id.ad_block) {
                                        AppPrefs.getInstance().putBoolean("prisario_ad_block", isChecked);
                                        notifySettingChanged();
                                        return;
                                    } else if (id != R.id.lock_portrait_screen) {
                                        if (id != R.id.update_remind_switch) {
                                            if (id != R.id.show_weather_information) {
                                                if (id != R.id.setting_save_password) {
                                                    if (id != R.id.setting_enable_js) {
                                                        if (id != R.id.setting_enable_cookies) {
                                                            if (id != R.id.setting_enable_window) {
                                                                if (id == R.id.setting_restore_last_private) {
                                                                    AppPrefs.getInstance().putBoolean("prisario_restore_no_trace_web", isChecked);
                                                                    return;
                                                                } else if (id == R.id.setting_restore_last) {
                                                                    AppPrefs.getInstance().putBoolean("prisario_restore_trace_web", isChecked);
                                                                    return;
                                                                } else if (id == R.id.delete_apk_after_installed) {
                                                                    AppPrefs.getInstance().setAutoDeleteApk(isChecked);
                                                                    return;
                                                                } else if (id == R.id.setting_allow_screen_shot_in_incognito) {
                                                                    AppPrefs.getInstance().setScreenshotInIncognitoAllowed(isChecked);
                                                                    // Runs right after the preference is stored, so it
                                                                    // sees the new value.
                                                                    updateSecureFlag();
                                                                    return;
                                                                } else if (id == R.id.setting_background_audio_playback) {
                                                                    AppPrefs.getInstance().setBackgroundAudioPlaybackEnabled(isChecked);
                                                                    // Playback is re-evaluated at once so the change
                                                                    // applies to audio that is already playing.
                                                                    AudioPlaybackManager.getInstance().update(true);
                                                                    return;
                                                                } else {
                                                                    return;
                                                                }
                                                            }
                                                            AppPrefs.getInstance().putBoolean("prisario_window_enable", isChecked);
                                                            notifySettingChanged();
                                                            return;
                                                        }
                                                        AppPrefs.getInstance().putBoolean("prisario_cookies_enable", isChecked);
                                                        // The preference is stored and also pushed to the
                                                        // cookie settings right away.
                                                        CookieSettings.setCookiesEnabled(this, isChecked);
                                                        return;
                                                    }
                                                    AppPrefs.getInstance().putBoolean("prisario_js_enable", isChecked);
                                                    notifySettingChanged();
                                                    return;
                                                }
                                                AppPrefs.getInstance().putBoolean("prisario_save_password", isChecked);
                                                notifySettingChanged();
                                                return;
                                            }
                                            AppPrefs.getInstance().putBoolean("key_show_weather_information", isChecked);
                                            notifySettingChanged();
                                            return;
                                        }
                                        UpdateManager.getInstance().setUpdateRemindEnabled(isChecked);
                                        notifySettingChanged();
                                        return;
                                    } else {
                                        // The stored value and the applied orientation use the
                                        // same 1/0 encoding.
                                        AppPrefs.getInstance().putInt("LockWindowStyle", isChecked ? 1 : 0);
                                        OrientationLocker.applyOrientation(this, isChecked ? 1 : 0);
                                        notifySettingChanged();
                                        return;
                                    }
                                }
                                AppPrefs.getInstance().setAutoAdjustToolbarColor(isChecked);
                                // Only turning the option off posts a message. Turning it on just
                                // stores the preference.
                                if (!isChecked) {
                                    AnimationEvent message = new AnimationEvent();
                                    message.setData(0, 107);
                                    EventBus.getDefault().post(message);
                                }
                                notifySettingChanged();
                                return;
                            }
                            AppPrefs.getInstance().putBoolean("prisario_flip_top_on_off", isChecked);
                            notifySettingChanged();
                            return;
                        }
                        AppPrefs.getInstance().setForcePageZoomEnabled(isChecked);
                        notifySettingChanged();
                        return;
                    } else {
                        AppPrefs.getInstance().setPullDownRefreshEnabled(isChecked);
                        return;
                    }
                }
                // The scroll position is saved before the language is applied, so initViews can
                // scroll back to this row.
                this.savedScrollX = this.scrollView.getScrollX();
                this.savedScrollY = this.scrollView.getScrollY();
                AppPrefs.getInstance().setSwitchEnglish(this.englishSwitch.isChecked());
                LanguageHelper.applyLanguage(this);
                ConfigManager.getInstance().reload(true, true, true);
                notifySettingChanged();
                return;
            }
            AppPrefs.getInstance().putBoolean("prisario_side_slip_back_forward", isChecked);
            notifySettingChanged();
            return;
        }
        // Checked stores mode 2 and unchecked stores 0, which refreshAllSettings reads back as
        // nonzero or zero.
        AppPrefs prefs = AppPrefs.getInstance();
        if (isChecked) {
            i = 2;
        }
        prefs.putInt("prisario_load_image_mode", i);
        notifySettingChanged();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.setting_text_size) {
            showTextSizeDialog();
        } else if (id == R.id.setting_search_engine) {
            showSearchEngineDialog();
        } else if (id == R.id.setting_quick_page_flip) {
            startActivityForResult(new Intent(this, QuickFlipSettingActivity.class), 1200);
        } else if (id == R.id.setting_brightness) {
            showBrightnessDialog();
        } else if (id == R.id.hide_tool_bar_mode) {
            showHideToolBarModeDialog();
        } else if (id == R.id.layout_scroll_bar) {
            showScrollBarDialog();

        } else if (id == R.id.ad_mark_layout) {
            startActivity(new Intent(this, AdMarkActivity.class));
        } else if (id == R.id.check_for_update) {
            UpdateManager.getInstance().checkForUpdate(this);
        } else if (id == R.id.feedback) {
            ActivityFeedback.open(this);
        } else if (id == R.id.rate_for_us) {
            InterstitialAds.showRateDialog(this);
        } else if (id == R.id.clear_private_data_exit_layout) {
            showPrivateDataDialog();
        } else if (id == R.id.day_night_mode) {
            NightModeActivity.open(this);
        } else if (id == R.id.setting_clear_data) {
            AndroidUtil.start(this, ClearDataActivity.class);
        } else if (id == R.id.setting_ignore_ssl_error) {
            int ignoredErrors = AppPrefs.getInstance().getIgnoreSslErrorFlags();
            // The agreement dialog is only shown while no SSL error type is ignored yet
            if (!BitFlagUtil.hasFlag(ignoredErrors, 1) && !BitFlagUtil.hasFlag(ignoredErrors, 32) && !BitFlagUtil.hasFlag(ignoredErrors, 16) && !BitFlagUtil.hasFlag(ignoredErrors, 8) && !BitFlagUtil.hasFlag(ignoredErrors, 2) && !BitFlagUtil.hasFlag(ignoredErrors, 4)) {
                showIgnoreSslDialog();
            } else {
                IgnoreSSLErrorActivity.open(this);
            }
        } else if (id == R.id.backup_restore) {
            // Backup needs storage access. Without it, permission is requested and the dialog
            // opens from the permission callback.
            if (PermissionDialogs.hasMediaPermission(this, "video")) {
                showBackupRestoreDialog();
            } else {
                PermissionDialogs.requestStoragePermission(this, 2);
            }
        } else if (id == R.id.setting_default_browser_layout) {
            // A checked switch clears the default. Otherwise the role request is tried first, and
            // the direct setting is used when that call returns false.
            if (this.defaultBrowserSwitch.isChecked()) {
                DefaultBrowserHelper.showDefaultBrowserDialog(this, false, this.defaultBrowserPackage);
            } else if (!DefaultBrowserHelper.openDefaultAppsSettings(this)) {
                DefaultBrowserHelper.showDefaultBrowserDialog(this, true, this.defaultBrowserPackage);
            }
        } else if (id == R.id.notification_search_bar) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == R.id.setting_reset_default) {
            DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
            builder.title = getString(R.string.setting);
            builder.message = getString(R.string.setting_reset_default_tip);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // Both preference stores are reset before the screen is refreshed, so
                    // refreshAllSettings reads the default values.
                    AppPrefs.getInstance().clearAllSettings();
                    AppPrefs.getInstance().resetToDefault();
                    SettingActivity2.this.refreshAllSettings();
                    SettingActivity2.this.refreshAppearance();
                    SettingActivity2.this.notifySettingChanged();
                    // Orientation is applied again from the reset value, because resetting the
                    // preference alone does not change the window.
                    OrientationLocker.applyOrientation(SettingActivity2.this, AppPrefs.getInstance().getInt("LockWindowStyle", 0));
                    ToastUtils.showToast(SettingActivity2.this, R.string.succeed);
                }
            };
            DialogHelper.showDialog(this, builder);
        } else if (id == R.id.setting_download_setting) {
            startActivity(new Intent(this, DownloadSettingActivity.class));
        } else if (id == R.id.background_playback) {
            showBackgroundPlaybackMenu(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the text size dialog is resized on rotation. The field is non-null only while that
        // dialog is open.
        View view = this.textSizeDialogView;
        if (view != null) {
            adjustDialogHeight(view, configuration);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The row is shown only where the default browser setting is supported.
        if (DefaultBrowserHelper.isDefaultBrowserSupported()) {
            this.defaultBrowserLayout.setVisibility(View.VISIBLE);
            this.defaultBrowserLine.setVisibility(View.VISIBLE);
            // Re-read on every resume because the default browser can be changed outside this
            // screen.
            this.defaultBrowserPackage = DefaultBrowserHelper.getDefaultBrowserPackage(this);
            this.defaultBrowserSwitch.setChecked(getPackageName().equals(this.defaultBrowserPackage));
            return;
        }
        this.defaultBrowserLayout.setVisibility(View.GONE);
        this.defaultBrowserLine.setVisibility(View.GONE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Request code 3004 is the one whose grant opens the backup dialog.
        if (requestCode == 3004) {
            showBackupRestoreDialog();
        }
    }

    private void adjustDialogHeight(View view, Configuration configuration) {
        View contentView = view.findViewById(R.id.content_view);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Landscape (orientation 2) gets a fixed height from resources. Portrait wraps its content
        // (-2).
        if (configuration.orientation == 2) {
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.setting_dialog_content_view);
        } else {
            layoutParams.height = -2;
        }
        contentView.setLayoutParams(layoutParams);
    }

    private void refreshQuickFlipText() {
        boolean enabled = AppPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable", AppConfig.getInstance().getConfig().quickPageFlipEnabled);
        int index = AppPrefs.getInstance().getInt("prisario_quick_page_flip_index", AppConfig.getInstance().getConfig().quickPageFlipIndex);
        // When quick flip is disabled, entry 0 is shown whatever index is stored.
        if (!enabled) {
            this.quickFlipText.setText(QuickFlipSettingActivity.titles[0]);
        } else {
            TextView textView = this.quickFlipText;
            int[] modeNames = QuickFlipSettingActivity.titles;
            // The stored index wraps around the table, so an out-of-range value cannot throw.
            textView.setText(modeNames[index % modeNames.length]);
        }
    }

    private void refreshBackgroundPlaybackText() {
        int mode = AppPrefs.getInstance().getBackgroundPlaybackMode();
        if (mode == AppPrefs.BACKGROUND_PLAY_AUDIO) {
            this.backgroundPlaybackText.setText(R.string.play_audio_in_background);
        } else if (mode == AppPrefs.BACKGROUND_PLAY_VIDEO) {
            this.backgroundPlaybackText.setText(R.string.play_video_in_floating_window);
        } else {
            // Any mode other than the two known values shows as off.
            this.backgroundPlaybackText.setText(R.string.off);
        }
    }

    private void showBackgroundPlaybackMenu(View view) {
        // Dims this window while the popup is open. The dismiss listener undoes it with dim 0 and
        // alpha 1.
        setWindowDim(0.8f, 0.8f);
        // The floating window entry is offered only when floating windows are supported, so
        // position 2 can only be picked there.
        int[] items = FloatWindowSupport.isSupported(this)
                ? new int[]{R.string.off, R.string.play_audio_in_background, R.string.play_video_in_floating_window}
                : new int[]{R.string.off, R.string.play_audio_in_background};
        PopupListDialog popupListDialog = new PopupListDialog(this, items, true) {
            @Override
            public Drawable getBackgroundDrawable() {
                int backgroundRes = ThemeManager.getInstance().isNightMode() ? R.drawable.dialog_bg_night : R.drawable.dialog_bg_day;
                return ContextCompat.getDrawable(SettingActivity2.this, backgroundRes);
            }
        };
        popupListDialog.setSelection(AppPrefs.getInstance().getBackgroundPlaybackMode());
        popupListDialog.setOnItemClickListener(new PopupListDialog.OnItemClickListener() {
            @Override
            public void onPopupItemClick(int itemId, int position) {
                // The list position is stored as the mode. The item order (off, audio, video) must
                // stay in step with the values compared in refreshBackgroundPlaybackText.
                AppPrefs.getInstance().setBackgroundPlaybackMode(position);
                AudioPlaybackManager.getInstance().update(true);
                SettingActivity2.this.refreshBackgroundPlaybackText();
            }
        });
        popupListDialog.setOnDismissListener(new PopupListDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                SettingActivity2.this.setWindowDim(0.0f, 1.0f);
            }
        });
        popupListDialog.show(view);
    }

    @SuppressLint("InflateParams")
    private void showBrightnessDialog() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = getString(R.string.setting_brightness);
        this.brightnessDialogView = getLayoutInflater().inflate(R.layout.brightness_dialog, (ViewGroup) null);
        this.brightnessBySys = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true);
        // This starts true so that any dismissal other than Save restores the stored brightness in
        // the dismiss listener.
        this.brightnessAdjusted = true;
        final ImageView imageView = (ImageView) this.brightnessDialogView.findViewById(R.id.brightness_indicator_left);
        final ImageView imageView2 = (ImageView) this.brightnessDialogView.findViewById(R.id.brightness_indicator_right);
        final AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) this.brightnessDialogView.findViewById(R.id.seekbar);
        final AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) this.brightnessDialogView.findViewById(R.id.checkbox);
        if (ThemeManager.getInstance().isNightMode()) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_night));
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_night));
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_day));
            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_day));
        }
        appCompatSeekBar.setProgress(this.brightnessBySys ? BrightnessHelper.getSystemBrightness(this) : AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(this)));
        appCompatSeekBar.setSelected(this.brightnessBySys);
        appCompatCheckBox.setChecked(this.brightnessBySys);
        appCompatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The mode is set before setProgress below, because setProgress fires
                // onProgressChanged, which reads brightnessBySys to pick system or custom
                // brightness.
                SettingActivity2.this.brightnessBySys = isChecked;
                int brightness = AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(SettingActivity2.this));
                // -1 is passed when brightness follows the system. Otherwise the stored custom
                // level is previewed, not the slider position.
                BrightnessHelper.setWindowBrightness(SettingActivity2.this, isChecked ? -1.0f : brightness);
                appCompatSeekBar.setProgress(isChecked ? BrightnessHelper.getSystemBrightness(SettingActivity2.this) : brightness);
                appCompatSeekBar.setSelected(isChecked);
            }
        });
        appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A change while in custom mode keeps the system checkbox off. Dragging has
                // already cleared brightnessBySys in onStartTrackingTouch.
                if (!SettingActivity2.this.brightnessBySys) {
                    appCompatCheckBox.setChecked(false);
                }
                if (SettingActivity2.this.brightnessBySys) {
                    BrightnessHelper.setWindowBrightness(SettingActivity2.this, -1.0f);
                } else {
                    BrightnessHelper.setWindowBrightness(SettingActivity2.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the slider always switches to custom brightness, even if the system
                // checkbox was on.
                SettingActivity2.this.brightnessBySys = false;
                appCompatSeekBar.setSelected(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        builder.contentView = this.brightnessDialogView;
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.save);
        ViewGroup viewGroup = (ViewGroup) builder.contentView;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (SettingActivity2.this.brightnessBySys) {
                    BrightnessHelper.setWindowBrightness(SettingActivity2.this, -1.0f);
                } else {
                    BrightnessHelper.setWindowBrightness(SettingActivity2.this, appCompatSeekBar.getProgress());
                }
                // The slider level is stored even in system mode, so it becomes the custom level
                // the next time system mode is turned off.
                AppPrefs.getInstance().putInt("prisario_mBrightness", appCompatSeekBar.getProgress());
                AppPrefs.getInstance().putBoolean("prisario_mBrightnessBySys", SettingActivity2.this.brightnessBySys);
                // Cleared so that the dismiss listener keeps the brightness that was just saved.
                SettingActivity2.this.brightnessAdjusted = false;
                dialogInterface.dismiss();
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                SettingActivity2.this.brightnessAdjusted = true;
                dialogInterface.dismiss();
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Unsaved changes are reverted to the stored brightness
                if (SettingActivity2.this.brightnessAdjusted) {
                    float brightness = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true) ? -1.0f : AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(SettingActivity2.this));
                    BrightnessHelper.setWindowBrightness(SettingActivity2.this, brightness);
                }
                SettingActivity2.this.brightnessDialogView = null;
                // The summary is re-read from storage, so it changes only after Save.
                SettingActivity2.this.brightnessText.setText(AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true) ? R.string.setting_screen_auto : R.string.customize);
            }
        };
        // The dialog theme is applied to the content view before the dialog is shown.
        ThemeManager.getInstance().applyTheme(viewGroup);
        DialogHelper.showDialog(this, builder);
    }

    @SuppressLint("InflateParams")
    private void showTextSizeDialog() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = getString(R.string.setting_font_size);
        // Kept in a field so onConfigurationChanged can resize it while it is open.
        this.textSizeDialogView = getLayoutInflater().inflate(R.layout.slide_style_text_size_dialog, (ViewGroup) null);
        final TextView textView = (TextView) this.textSizeDialogView.findViewById(R.id.tv_content);
        final TextView textView2 = (TextView) this.textSizeDialogView.findViewById(R.id.tv_percent);
        final AppCompatSeekBar appCompatSeekBar = (AppCompatSeekBar) this.textSizeDialogView.findViewById(R.id.seekbar);
        LinearLayout linearLayout = (LinearLayout) this.textSizeDialogView.findViewById(R.id.ll_TV);
        if (ThemeManager.getInstance().isNightMode()) {
            linearLayout.setBackgroundResource(R.drawable.text_size_dialog_content_night_bg);
            textView.setTextColor(ContextCompat.getColor(this, R.color.dialog_text_night_color));
        } else {
            linearLayout.setBackgroundResource(R.drawable.text_size_dialog_content_day_bg);
            textView.setTextColor(ContextCompat.getColor(this, R.color.dialog_text_day_color));
        }
        int min = Math.min(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize), AppConfig.getInstance().getConfig().maxTextSize);
        // Each seek bar step is 5 percent, starting at 60 percent
        int progress = (min - 60) / 5;
        // Preview size in sp is 17 at step 10. Integer division truncates toward zero, so step 8
        // gives (-16)/10 = -1, which makes 16, and step 0 gives -8 + 17 = 9.
        textView.setTextSize((((progress - 10) * 8) / 10) + 17);
        textView2.setText(String.format(getString(R.string.percent), Integer.valueOf(min)));
        appCompatSeekBar.setProgress(progress);
        appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                textView.setTextSize((((value - 10) * 8) / 10) + 17);
                // This is the inverse of the mapping above: step 8 shows 8*5+60 = 100 percent.
                textView2.setText(String.format(SettingActivity2.this.getString(R.string.percent), Integer.valueOf((seekBar.getProgress() * 5) + 60)));
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The height is set up front for the current orientation, then updated on later rotations.
        adjustDialogHeight(this.textSizeDialogView, getResources().getConfiguration());
        builder.contentView = this.textSizeDialogView;
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.save);
        ViewGroup viewGroup = (ViewGroup) builder.contentView;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                SettingActivity2.this.textSizeText.setText(String.format(SettingActivity2.this.getString(R.string.percent), Integer.valueOf((appCompatSeekBar.getProgress() * 5) + 60)));
                // The stored percent is always a multiple of 5 from 60 upward, whatever value was
                // stored before.
                AppPrefs.getInstance().putInt("prisario_text_size_change", (appCompatSeekBar.getProgress() * 5) + 60);
                SettingActivity2.this.notifySettingChanged();
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared so that rotation no longer tries to resize a dismissed dialog.
                SettingActivity2.this.textSizeDialogView = null;
            }
        };
        ThemeManager.getInstance().applyTheme(viewGroup);
        DialogHelper.showDialog(this, builder);
    }

    @SuppressLint("InflateParams")
    private void showSearchEngineDialog() {
        int[] iArr = searchEngineNames;
        List<String> list = new ArrayList<>(iArr.length);
        for (int id : iArr) {
            list.add(getString(id));
        }
        // The stored index is passed as the selection without wrapping, unlike the summary text.
        new SingleChoiceDialog(this, list, AppPrefs.getInstance().getInt("prisario_search_engine", AppConfig.getInstance().getConfig().defaultSearchEngine), new ChoiceListener() {
            @Override // q7.ChoiceListener
            public void onItemClick(int position) {
            }

            @Override // q7.ChoiceListener
            public void onItemSelected(BottomDialog bottomDialog, int position) {
                // The same wrap as in refreshAllSettings keeps the summary in range.
                SettingActivity2.this.searchEngineText.setText(searchEngineNames[position % searchEngineNames.length]);
                AppPrefs.getInstance().putInt("prisario_search_engine", position);
                SettingActivity2.this.notifySettingChanged();
                EventBus.getDefault().post(new SearchEngineChangedEvent());
                ConfigManager.getInstance().updateSearchEngine();
                bottomDialog.dismiss();
            }
        }).show(getString(R.string.setting_search_engine), null, null);
    }

    private void showHideToolBarModeDialog() {
        final int[] iArr = hideToolBarModeNames;
        final List<String> list = new ArrayList<>(iArr.length);
        // Exactly three entries are added, so the list matches the three-name table. Adding a mode
        // means adding an entry here too.
        list.add(getString(iArr[0]));
        list.add(getString(iArr[1]));
        list.add(getString(iArr[2]));
        new SingleChoiceDialog(this, list, AppPrefs.getInstance().getHideToolBarMode(), new ChoiceListener() {
            @Override // q7.ChoiceListener
            public void onItemClick(int position) {
            }

            @Override // q7.ChoiceListener
            public void onItemSelected(BottomDialog bottomDialog, int position) {
                SettingActivity2.this.hideToolBarModeText.setText(iArr[position % iArr.length]);
                AppPrefs.getInstance().setHideToolBarMode(position);
                EventBus.getDefault().post(new ModeChangedEvent());
                bottomDialog.dismiss();
            }
        }).show(getString(R.string.hide_tool_bar_mode), null, null);
    }

    private void showScrollBarDialog() {
        int[] iArr = scrollBarModeNames;
        final List<String> list = new ArrayList<>(iArr.length);
        // Exactly three entries are added, matching the three scroll bar names. Adding a mode
        // means adding an entry here too.
        list.add(getString(iArr[0]));
        list.add(getString(iArr[1]));
        list.add(getString(iArr[2]));
        int mode = AppPrefs.getInstance().getInt("key_scroll_bar_mode", 0);
        final int[] iArr2 = scrollBarModeNames;

        new SingleChoiceDialog(this, list, mode, new ChoiceListener() {
            @Override // q7.ChoiceListener
            public void onItemClick(int position) {

            }

            @Override // q7.ChoiceListener
            public void onItemSelected(BottomDialog bottomDialog, int position) {
                SettingActivity2.this.scrollBarText.setText(iArr2[position % iArr2.length]);
                AppPrefs.getInstance().putInt("key_scroll_bar_mode", position);
                // Uses the same mode change event as the toolbar mode, so listeners refresh after
                // either change.
                EventBus.getDefault().post(new ModeChangedEvent());
                bottomDialog.dismiss();
            }
        }).show(getString(R.string.scroll_bar), null, null);
    }

    private void showIgnoreSslDialog() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = getString(R.string.ignore_ssl_error_title);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        builder.contentView = getLayoutInflater().inflate(R.layout.dialog_ignore_ssl_error_agreement, (ViewGroup) null);
        final AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) builder.contentView.findViewById(R.id.agree_check);
        final View agreeLayout = builder.contentView.findViewById(R.id.agree_layout);
        // Tapping anywhere on the agreement row toggles the box.
        agreeLayout.setOnClickListener(view -> appCompatCheckBox.setChecked(!appCompatCheckBox.isChecked()));
        final Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Confirming without the agreement box checked shakes the row and returns without
                // dismissing.
                if (!appCompatCheckBox.isChecked()) {
                    agreeLayout.startAnimation(loadAnimation);
                    return;
                }
                dialogInterface.dismiss();
                IgnoreSSLErrorActivity.open(SettingActivity2.this);
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(this, builder);
    }

    private void showPrivateDataDialog() {
        PrivateDataDialog dialog = PrivateDataDialog.newInstance();
        dialog.setOnChangeListener(new PrivateDataDialog.OnChangeListener() {
            @Override
            public void onChanged(boolean result) {
                // The switch is re-read from storage after the dialog, whatever result it reports.
                SettingActivity2.this.clearDataOnExitSwitch.setChecked(PrivateDataDialog.isClearOnExit());
            }
        });
        dialog.show(getSupportFragmentManager(), PrivateDataDialog.class.getSimpleName());
    }

    private void showFlashWarning() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = getString(R.string.setting_flash);
        builder.message = getString(R.string.setting_flash_warning);
        builder.positiveText = getString(R.string.confirm);
        DialogHelper.showDialog(this, builder);
    }

    public void showBackupRestoreDialog() {
        // This can be reached from permission and activity result callbacks, so a destroyed
        // activity is skipped.
        if (isDestroyed()) {
            return;
        }
        new BackupDialog(this);
        BackupDialog backupDialog = new BackupDialog(this);
        backupDialog.setListener(new BackupDialog.BackupDialogListener() {
            @Override
            public void onFileSelected(File file) {
                // Kept in a field because the restore, send and delete actions below all read it
                // later.
                SettingActivity2.this.restoreFile = file;
                OptionsDialog optionsDialog = new OptionsDialog(SettingActivity2.this, new int[]{R.string.restore, R.string.send, R.string.delete});
                optionsDialog.setListener(new OptionsDialog.OptionsDialogListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        // Options 0, 1 and 2 follow the order restore, send, delete in the array
                        // above.
                        if (option != 0) {
                            if (option != 1) {
                                if (option == 2) {

                                    DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(SettingActivity2.this);
                                    builder.title = SettingActivity2.this.getString(R.string.delete);
                                    builder.message = SettingActivity2.this.getString(R.string.delete_confirm_describe);
                                    builder.negativeText = SettingActivity2.this.getString(R.string.cancel);
                                    builder.positiveText = SettingActivity2.this.getString(R.string.delete);
                                    builder.positiveListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                            // Reports failure when no file is selected or the
                                            // delete returns false.
                                            ToastUtils.showToast(SettingActivity2.this, (SettingActivity2.this.restoreFile == null || !SettingActivity2.this.restoreFile.delete()) ? R.string.delete_failed : R.string.delete_success);
                                        }
                                    };
                                    DialogHelper.showDialog(SettingActivity2.this, builder);
                                    return;
                                }
                                return;
                            }
                            BrowserSettingUtils.shareFile(SettingActivity2.this, SettingActivity2.this.restoreFile.getPath());
                            return;
                        }

                        DialogHelper.DialogBuilder restoreBuilder = BrowserHelper.buildThemedDialog(SettingActivity2.this);
                        restoreBuilder.title = SettingActivity2.this.getString(R.string.restore);
                        restoreBuilder.message = SettingActivity2.this.getString(R.string.restore_confirm_describe);
                        restoreBuilder.negativeText = SettingActivity2.this.getString(R.string.cancel);
                        restoreBuilder.positiveText = SettingActivity2.this.getString(R.string.confirm);
                        restoreBuilder.positiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                SettingActivity2.this.restoreBackup();
                            }
                        };
                        DialogHelper.showDialog(SettingActivity2.this, restoreBuilder);
                    }
                });
                optionsDialog.show();
            }
        });
        backupDialog.show();
    }

    public void restoreFromFile(File file) {
        // A null file returns without any message.
        if (file == null) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new ActivityTask<SettingActivity2, File>(this, file) {
            @Override
            public void onRun(final SettingActivity2 activity, final File backupFile) {
                // Same pattern as restoreBackup, but for a file imported through the picker.
                AppHandler.getInstance().post(new ActivityTask<SettingActivity2, Boolean>(activity, activity != null && BackupFileUtil.restoreImportedBackup(backupFile)) {
                    @Override
                    public void onRun(SettingActivity2 activity, Boolean success) {
                        ToastUtils.showToast(activity == null ? AppContext.getInstance().getContext() : activity,
                                success ? R.string.restore_success : R.string.restore_failed);
                    }
                });
            }
        });
    }
}
