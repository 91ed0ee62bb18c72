/*
 * Hosts two settings pages, normal and advanced, under a tab strip, and reports on exit whether
 * anything changed. setRefresh and setSettingChanged both write one shared flag, and finish puts
 * it in the result intent as "PreferenceChanged". The brightness dialog previews each change on
 * the window at once but saves the level and the follow-system choice to AppPrefs only on Save;
 * any other close puts the stored values back. In night mode, onThemeChanged opens the dialog once
 * and then clears the preference that triggered it.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import theme.ThemeManager;

import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import settings.AdvanceSettingFragment;
import settings.SettingFragment;
import z2.BrightnessHelper;
import app.prefs.AppPrefs;
import app.adapter.TabPagerAdapter;
import app.tabs.BaseTabFragment;
import com.prisario.browser.activity.base.WebBaseActivity;
import app.dialog3.DialogHelper;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends WebBaseActivity {
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private View brightnessView;
    private boolean preferenceChanged = false;
    private boolean restoreBrightness;
    private boolean autoBrightness;

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.settings_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Page order fixes the fragment tags: index 0 is the normal page, which applyUiSettings
        // looks up by that position.
        List<Fragment> fragmentList = new ArrayList<>(2);
        fragmentList.add(SettingFragment.newInstance());
        fragmentList.add(AdvanceSettingFragment.newInstance());

        List<String> titleList = new ArrayList<>(2);
        titleList.add(getString(R.string.setting_normal));
        titleList.add(getString(R.string.setting_advance));

        ViewPager viewPager = findViewById(R.id.setting_view_pager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.setting_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        updateStatusBarHeight();
        onThemeChanged();
    }

    // No setting changed, false by default
    public void setPreferenceChanged(boolean value) {
        // Each call overwrites the last, so a false passed after a true drops the change from the
        // result.
        preferenceChanged = value;
    }

    /**
     * A page of the normal settings changed something the main screen shows.
     */
    public void setRefresh(boolean refresh) {
        setPreferenceChanged(refresh);
    }

    /**
     * A page of the advanced settings changed something the main screen applies.
     */
    public void setSettingChanged(boolean changed) {
        setPreferenceChanged(changed);
    }

    /**
     * The settings went back to their defaults: the normal page shows the new values and the
     * window takes the default brightness.
     */
    public void refreshSettings() {
        applyUiSettings();
        applyBrightness();
    }

    /**
     * Colours the bars, the tabs and both pages again after the settings that set them changed.
     */
    public void refreshViews() {
        updateSystemBars();
        ThemeManager.getInstance().applyTheme(tabLayout);
        ThemeManager.getInstance().applyTheme(toolbar);
        // Only fragments extending BaseTabFragment are asked to redraw; other fragments held by
        // the manager are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseTabFragment) {
                ((BaseTabFragment) fragment).refreshTabs();
            }
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyTheme(tabLayout);
        ThemeManager.getInstance().applyTheme(toolbar);
        // The preference is cleared right after the dialog shows, so later theme changes in night
        // mode do not open it again.
        if (ThemeManager.getInstance().isNightMode() && AppPrefs.getInstance().shouldShowBrightnessDialog()) {
            showBrightnessDialog();
            AppPrefs.getInstance().setShowBrightnessDialog(false);
        }
    }

    @Override
    public void finish() {
        Intent i = new Intent();
        // The flag is written on every finish, including through the toolbar's back arrow, so the
        // caller always gets RESULT_OK and reads the extra to learn whether anything changed.
        i.putExtra("PreferenceChanged", preferenceChanged);
        setResult(Activity.RESULT_OK, i);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void applyUiSettings() {
        // Finds the normal page by the tag built from the pager id and position 0; when no
        // fragment has that tag, nothing is refreshed.
        SettingFragment settingNormalFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.setting_view_pager + ":" + 0);
        if (settingNormalFragment != null) settingNormalFragment.refreshSettingValues();
    }

    @SuppressLint("InflateParams")
    public void showBrightnessDialog() {
        DialogHelper.DialogBuilder dialogBuilder = DialogHelper.DialogBuilder.create(this);
        dialogBuilder.title = getString(R.string.setting_brightness);
        brightnessView = getLayoutInflater().inflate(R.layout.brightness_dialog, null);
        // The follow-system choice defaults to true when nothing has been saved.
        autoBrightness = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true);
        // Starts true so that every close other than Save puts the stored brightness back in the
        // dismiss listener.
        restoreBrightness = true;
        final ImageView indicatorLeft = brightnessView.findViewById(R.id.brightness_indicator_left);
        final ImageView indicatorRight = brightnessView.findViewById(R.id.brightness_indicator_right);

        final AppCompatSeekBar seekBar = brightnessView.findViewById(R.id.seekbar);
        final AppCompatCheckBox autoBox = brightnessView.findViewById(R.id.checkbox);
        if (ThemeManager.getInstance().isNightMode()) {
            indicatorLeft.setImageDrawable(getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_night));
            indicatorRight.setImageDrawable(getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_night));
        } else {
            indicatorLeft.setImageDrawable(getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_day));
            indicatorRight.setImageDrawable(getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_day));
        }
        // With follow-system on, the slider shows the system level; otherwise it shows the saved
        // level, or the system level when none is saved.
        seekBar.setProgress(
                autoBrightness ? BrightnessHelper.getSystemBrightness(SettingActivity.this) : AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(SettingActivity.this)));
        seekBar.setSelected(autoBrightness);
        autoBox.setChecked(autoBrightness);
        autoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoBrightness = isChecked;
                int value = AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(SettingActivity.this));
                // -1.0f is passed when following the system; otherwise the saved level is applied,
                // not the slider's current position.
                BrightnessHelper.setWindowBrightness(SettingActivity.this,
                        isChecked ? -1.0f : value);
                seekBar.setProgress(
                        isChecked ? BrightnessHelper.getSystemBrightness(SettingActivity.this) : value);
                seekBar.setSelected(isChecked);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the slider switches to manual mode, so the following progress changes
                // untick the box and apply the slider value.
                autoBrightness = false;
                seekBar.setSelected(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!autoBrightness) {
                    autoBox.setChecked(false);
                }
                // Every progress step is previewed on the window at once, before anything is
                // saved.
                BrightnessHelper.setWindowBrightness(SettingActivity.this,
                        autoBrightness ? -1.0f : progress);
            }
        });
        dialogBuilder.contentView = brightnessView;
        dialogBuilder.negativeText = getString(R.string.cancel);
        dialogBuilder.positiveText = getString(R.string.save);
        ViewGroup viewGroup = (ViewGroup) dialogBuilder.contentView;
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The slider position is saved even when following the system, so the manual level
                // is still there when follow-system is turned off later.
                float brightness = autoBrightness ? -1.0f : seekBar.getProgress();
                BrightnessHelper.setWindowBrightness(SettingActivity.this,
                        brightness);
                AppPrefs.getInstance().putInt("prisario_mBrightness", seekBar.getProgress());
                AppPrefs.getInstance().putBoolean("prisario_mBrightnessBySys", autoBrightness);
                // Cleared so the dismiss listener, which runs after this dismiss, keeps the
                // brightness just applied.
                restoreBrightness = false;
                dialog.dismiss();
            }
        };
        dialogBuilder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreBrightness = true;
                dialog.dismiss();
            }
        };
        dialogBuilder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the stored values again, so after Cancel or any other close without saving
                // the window returns to the last saved state: -1.0f when following the system,
                // otherwise the saved level.
                if (restoreBrightness) {
                    float value = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys", true) ? -1.0f : AppPrefs.getInstance().getInt("prisario_mBrightness", BrightnessHelper.getSystemBrightness(SettingActivity.this));
                    BrightnessHelper.setWindowBrightness(SettingActivity.this, value);
                }
                brightnessView = null;
            }
        };
        // Theme colours are applied to the dialog content before it is shown.
        ThemeManager.getInstance().applyTheme(viewGroup);
        DialogHelper.showDialog(this, dialogBuilder);
    }

}
