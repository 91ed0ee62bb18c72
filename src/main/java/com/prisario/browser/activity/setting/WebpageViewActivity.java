package com.prisario.browser.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.QuickFlipSettingActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.ModernPrefItemView;

import util.ClickGuard;

import config.AppConfig;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import dialog.SingleChoiceDialog;

import dialog.BottomDialog;
import dialog.SingleChoiceDialog.ChoiceListener;

import org.greenrobot.eventbus.EventBus;

import media.AudioPlaybackManager;

import app.prefs.AppPrefs;

import v7.ActivityThemeHelper;

import org.greenrobot.eventbus.Subscribe;

import event.AnimationEvent;

import event.ModeChangedEvent;

import event.QuickFlipChangedEvent;

import theme.ThemeManager;

/**
 * Settings screen for how pages are shown: toolbar hiding, scroll-bar side, quick flip and several
 * on/off switches. Changes to image loading, page zoom and side-slip reach the caller through the
 * "PreferenceChanged" result extra. The audio and pull-down-refresh switches notify their own
 * listeners instead.
 */
public class WebpageViewActivity extends WebBaseActivity
        implements View.OnClickListener, ModernPrefItemView.CheckedChangedListener {
    private ModernPrefItemView hideToolbarModeItem, scrollBarModeItem, quickFlipItem;
    /**
     * Order matters: the stored hide-toolbar mode indexes this array, and the dialog saves the
     * picked position back as that mode.
     */
    private static final int[] hideToolbarModeLabels = new int[] {
        R.string.hide_tool_bar_only_address, R.string.hide_tool_bar_when_scroll, R.string.hide_tool_bar_never
    };
    /**
     * Indexed by the value stored under "key_scroll_bar_mode"; the default 0 picks the first
     * entry.
     */
    private static final int[] scrollBarModeLabels =
            new int[] {R.string.right, R.string.left, R.string.hide};
    private Toolbar toolbar;

    /**
     * Shows the current quick-flip choice. The null check matters because the EventBus subscriber
     * is registered before quickFlipItem is bound, so an early QuickFlipChangedEvent lands here
     * with a null item.
     */
    private void updateQuickFlipSummary() {
        if (quickFlipItem != null) {
            boolean flipEnable =
                    AppPrefs.getInstance().getBoolean(
                            "prisario_quick_page_flip_enable",
                            AppConfig.getInstance().getConfig().quickPageFlipEnabled);
            // Reduced modulo the label count below, so a stored index past the end still picks a
            // label: with n labels, n + 2 shows label 2.
            int index =
                    AppPrefs.getInstance().getInt(
                            "prisario_quick_page_flip_index",
                            AppConfig.getInstance().getConfig().quickPageFlipIndex);
            if (flipEnable) {
                quickFlipItem.setSummery(
                        QuickFlipSettingActivity.titles[index % QuickFlipSettingActivity.titles.length]);
            } else {
                // While quick flip is off, the summary is always the first label, whatever index
                // is stored.
                quickFlipItem.setSummery(QuickFlipSettingActivity.titles[0]);
            }
        }
    }

    /**
     * Single-choice dialog for the hide-toolbar mode, with the stored mode preselected.
     */
    private void showHideToolbarModeDialog() {
        List<String> list = new ArrayList<>(hideToolbarModeLabels.length);
        // One row per label, in array order. A new label needs a line here too, or the dialog
        // lists fewer rows than the array holds.
        list.add(getString(hideToolbarModeLabels[0]));
        list.add(getString(hideToolbarModeLabels[1]));
        list.add(getString(hideToolbarModeLabels[2]));
        int mode = AppPrefs.getInstance().getHideToolBarMode();
        new SingleChoiceDialog(
                        this,
                        list,
                        mode,
                        new ChoiceListener() {
                            @Override
                            public void onItemClick(int i) {}

                            @Override
                            public void onItemSelected(BottomDialog dialog, int i) {
                                hideToolbarModeItem.setSummery(
                                        hideToolbarModeLabels[
                                                i % hideToolbarModeLabels.length]);
                                // Saved before ModeChangedEvent is posted, so subscribers that
                                // re-read the mode see the new value.
                                AppPrefs.getInstance().setHideToolBarMode(i);
                                EventBus.getDefault().post(new ModeChangedEvent());
                                dialog.dismiss();
                            }
                        })
                .show(getString(R.string.hide_tool_bar_mode), null, null);
    }

    /**
     * Same flow as the hide-toolbar dialog, but the choice lives in AppPrefs under
     * "key_scroll_bar_mode".
     */
    private void showScrollBarModeDialog() {
        List<String> list = new ArrayList<>(scrollBarModeLabels.length);
        list.add(getString(scrollBarModeLabels[0]));
        list.add(getString(scrollBarModeLabels[1]));
        list.add(getString(scrollBarModeLabels[2]));
        int mode = AppPrefs.getInstance().getInt("key_scroll_bar_mode", 0);
        new SingleChoiceDialog(
                        this,
                        list,
                        mode,
                        new ChoiceListener() {
                            @Override
                            public void onItemClick(int i) {}

                            @Override
                            public void onItemSelected(BottomDialog dialog, int i) {
                                scrollBarModeItem.setSummery(
                                        scrollBarModeLabels[i % scrollBarModeLabels.length]);
                                AppPrefs.getInstance().putInt(
                                        "key_scroll_bar_mode",
                                        i);
                                // Posted after the new value is stored, so subscribers read the
                                // updated mode.
                                EventBus.getDefault().post(new ModeChangedEvent());
                                dialog.dismiss();
                            }
                        })
                .show(getString(R.string.scroll_bar), null, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registered before the views below are bound. Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        toolbar = (Toolbar) findViewById(R.id.settings_tb);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        hideToolbarModeItem = (ModernPrefItemView) findViewById(R.id.pref_hide_toolbar_mode);
        hideToolbarModeItem.setOnClickListener(this);
        // Modulo keeps a stored mode past the end inside the label array, as in
        // updateQuickFlipSummary.
        hideToolbarModeItem.setSummery(
                hideToolbarModeLabels[
                        AppPrefs.getInstance().getHideToolBarMode()
                                % hideToolbarModeLabels.length]);
        scrollBarModeItem = (ModernPrefItemView) findViewById(R.id.pref_scroll_bar_mode);
        scrollBarModeItem.setOnClickListener(this);
        scrollBarModeItem.setSummery(
                scrollBarModeLabels[
                        AppPrefs.getInstance().getInt(
                                        "key_scroll_bar_mode",
                                        0)
                                % scrollBarModeLabels.length]);
        quickFlipItem = (ModernPrefItemView) findViewById(R.id.pref_quick_flip);
        quickFlipItem.setOnClickListener(this);
        updateQuickFlipSummary();
        ModernPrefItemView disableImageItem =
                (ModernPrefItemView) findViewById(R.id.pref_no_image);
        // Any nonzero load-image mode shows as checked; onCheckedChanged writes 2 for checked and
        // 0 for unchecked.
        disableImageItem.setChecked(
                AppPrefs.getInstance().getInt(
                                "prisario_load_image_mode",
                                AppConfig.getInstance().getConfig().loadImageMode)
                        != 0);
        disableImageItem.setCheckedChangedListener(this);
        ModernPrefItemView audioPlaybackItem =
                (ModernPrefItemView) findViewById(R.id.pref_background_audio_playback);
        audioPlaybackItem.setChecked(AppPrefs.getInstance().isBackgroundAudioPlaybackEnabled());
        audioPlaybackItem.setCheckedChangedListener(this);
        ModernPrefItemView forceZoomItem =
                (ModernPrefItemView) findViewById(R.id.pref_force_page_zoom);
        forceZoomItem.setChecked(AppPrefs.getInstance().isForcePageZoomEnabled());
        forceZoomItem.setCheckedChangedListener(this);
        ModernPrefItemView slideItem = (ModernPrefItemView) findViewById(R.id.pref_window_slide);
        slideItem.setChecked(
                AppPrefs.getInstance().getBoolean(
                        "prisario_side_slip_back_forward",
                        AppConfig.getInstance().getConfig().sideSlipBackForward));
        slideItem.setCheckedChangedListener(this);
        ModernPrefItemView pullDownRefreshItem =
                (ModernPrefItemView) findViewById(R.id.pref_pull_down_refresh);
        pullDownRefreshItem.setChecked(AppPrefs.getInstance().isPullDownRefreshEnabled());
        pullDownRefreshItem.setCheckedChangedListener(this);
    }

    @Override
    public int getToolbarColor() {
        return ThemeManager.getInstance().isNightMode()
                ? -15262943
                : -591879;
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(this.toolbar);
    }

    /**
     * This class only ever sets this to true; finish sends it back to the caller.
     */
    private boolean preferenceChanged = false;

    /**
     * The result code is always RESULT_OK (-1), changed or not. The caller must read the
     * "PreferenceChanged" extra to know whether anything changed.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("PreferenceChanged", preferenceChanged);
        setResult(-1, data);
        super.finish();
    }

    public void setPreferenceChanged(boolean preferenceChanged) {
        this.preferenceChanged = preferenceChanged;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webpage_view;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard rejects open nothing.
        if (ClickGuard.isClickAllowed()) {
            int id = v.getId();
            if (id == R.id.pref_hide_toolbar_mode) {
                showHideToolbarModeDialog();
            } else if (id == R.id.pref_scroll_bar_mode) {
                showScrollBarModeDialog();
            } else if (id == R.id.pref_quick_flip) {
                startActivity(new Intent(this, QuickFlipSettingActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onQuickFlipChanged(QuickFlipChangedEvent event) {
        // Keeps events delivered after destruction from touching the views.
        if (!isDestroyed()) {
            updateQuickFlipSummary();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityThemeHelper.applyTheme(this);
    }

    @Override
    public void onCheckedChanged(View view, CompoundButton buttonView, boolean isChecked) {
        int id = view.getId();
        if (id ==
                R.id.pref_no_image) {
            // 2 marks images as disabled and 0 as enabled; initView treats any nonzero value as
            // disabled.
            AppPrefs.getInstance().putInt(
                    "prisario_load_image_mode",
                    isChecked ? 2 : 0);
            setPreferenceChanged(true);
        } else if (id ==
                R.id.pref_background_audio_playback) {
            AppPrefs.getInstance().setBackgroundAudioPlaybackEnabled(isChecked);
            // Applied at once through AudioPlaybackManager, so preferenceChanged is left
            // untouched.
            AudioPlaybackManager.getInstance().update(true);
        } else if (id ==
                R.id.pref_force_page_zoom) {
            AppPrefs.getInstance().setForcePageZoomEnabled(isChecked);
            setPreferenceChanged(true);
        } else if (id ==
                R.id.pref_window_slide) {
            AppPrefs.getInstance().putBoolean(
                    "prisario_side_slip_back_forward",
                    isChecked);
            setPreferenceChanged(true);
        } else if (id ==
                R.id.pref_pull_down_refresh) {
            AppPrefs.getInstance().setPullDownRefreshEnabled(isChecked);
            // This change is announced through an EventBus message rather than through
            // preferenceChanged.
            AnimationEvent message = new AnimationEvent();
            message.setData(0, 110);
            EventBus.getDefault().post(message);
        }
    }
}
