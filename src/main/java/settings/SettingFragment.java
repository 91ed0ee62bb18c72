/*
 * Builds the browser settings screen inside a tab fragment, binds each row and switch to a stored
 * preference, and writes changes back as the user acts. initView wires click and check listeners
 * and calls refreshSettingValues, which reads preferences (falling back to AppConfig defaults)
 * into the row labels and switch states. Clicks open dialogs or popups for text size, search
 * engine, brightness, toolbar hiding and scroll bar position, or start other activities; each
 * saves its choice to AppPrefs on confirmation. Most changes then call refreshSettingActivity,
 * which flags the host SettingActivity, so the fragment must be hosted by that activity. The
 * dialog content views held in fields are non-null only while their dialog is open, which lets
 * onConfigurationChanged resize whichever dialog is showing.
 */
package settings;

import config.AppConfig;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import util.DensityUtils;

import com.android.ijoysoftlib.view.KevinScrollView;
import com.prisario.browser.activity.AdMarkActivity;
import com.prisario.browser.activity.QuickFlipSettingActivity;
import com.prisario.browser.activity.SettingActivity;

import app.dialog.ImageListPopup;
import app.dialog3.DialogHelper;
import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.prefs.ThemeDrawables;
import app.tabs.BaseTabFragment;

import event.ModeChangedEvent;
import org.greenrobot.eventbus.EventBus;
import language.LanguageHelper;
import theme.ThemeManager;
import z8.UpdateInfo;
import z8.UpdateManager;
import z2.BrightnessHelper;
import z2.OrientationLocker;

import fast.explorer.web.browser.R;

import java.util.concurrent.atomic.AtomicInteger;

public class SettingFragment extends BaseTabFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request code tying the quick page flip activity started in onClick to the result handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_QUICK_PAGE_FLIP = 1200;
    /**
     * Label for each stored search engine index; position i here must match the check box at
     * position i in showSearchEngineDialog and the value saved under "prisario_search_engine".
     */
    private final static int[] searchEngineNames = { R.string.setting_search_google, R.string.setting_search_bing,
            R.string.setting_search_yahoo, R.string.setting_search_startpage, R.string.setting_search_duckduckgo,
            R.string.setting_search_baidu, R.string.setting_search_yandex, R.string.setting_search_duckduckgo_lite };
    /**
     * Labels indexed by the stored hide-toolbar mode; lookups use index modulo length, so an
     * out-of-range stored value still picks a label instead of throwing.
     */
    private final static int[] hideToolBarModeNames = { R.string.hide_tool_bar_only_address,
            R.string.hide_tool_bar_when_scroll, R.string.hide_tool_bar_never };
    /**
     * Labels indexed by the value saved under "key_scroll_bar_mode", where 0 is the default and
     * maps to the first entry.
     */
    private final static int[] scrollBarModeNames = { R.string.right, R.string.left, R.string.hide };
    private TextView textSizeText, searchEngineText, quickPageFlipText, hideToolBarModeText, scrollBarText;
    private SwitchCompat lockPortraitSwitch, noImageSwitch, windowSlideSwitch, englishSwitch, zoomSwitch, flipTopSwitch, adBlockSwitch, updateRemindSwitch, weatherSwitch;
    private ImageView hasUpdateIndicator;
    /**
     * textSizeView and searchEngineView are set when their dialog is built and cleared in its
     * dismiss listener, so a non-null value means that dialog is open.
     */
    private View textSizeView, searchEngineView, brightnessView, hideToolBarModeLayout, scrollBarLayout;
    /**
     * brightnessBySystem tracks the dialog's live "follow system" state; brightnessDismissed tells
     * the dismiss listener whether to undo the preview, and only the Save button clears it.
     */
    private boolean brightnessBySystem, brightnessDismissed;
    private KevinScrollView scrollView;
    /**
     * Scroll position recorded when the English switch changes; -1 in either field means nothing
     * was recorded and initView skips restoring.
     */
    private float savedScrollX = -1;
    private float savedScrollY = -1;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_normal;
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater,
            Bundle savedInstanceState) {

        contentView.findViewById(R.id.setting_text_size).setOnClickListener(this);
        contentView.findViewById(R.id.setting_search_engine).setOnClickListener(this);
        contentView.findViewById(R.id.setting_quick_page_flip).setOnClickListener(this);
        contentView.findViewById(R.id.setting_brightness).setOnClickListener(this);
        hideToolBarModeLayout = contentView.findViewById(R.id.hide_tool_bar_mode);
        hideToolBarModeLayout.setOnClickListener(this);
        scrollBarLayout = contentView.findViewById(R.id.layout_scroll_bar);
        scrollBarLayout.setOnClickListener(this);
        contentView.findViewById(R.id.check_for_update).setOnClickListener(this);
        View adBlockLayout = contentView.findViewById(R.id.ad_block_layout);
        View adBlockLine = contentView.findViewById(R.id.ad_block_line);
        View adMarkLayout = contentView.findViewById(R.id.ad_mark_layout);
        View adMarkLine = contentView.findViewById(R.id.ad_mark_line);
        // Ad blocking rows are made visible and clickable only when the remote or app config
        // enables the feature; otherwise they keep whatever visibility the layout gives them.
        if (AppConfig.getInstance().getConfig().adBlockEnabled) {
            adBlockLayout.setVisibility(View.VISIBLE);
            adBlockLine.setVisibility(View.VISIBLE);
            adMarkLayout.setVisibility(View.VISIBLE);
            adMarkLine.setVisibility(View.VISIBLE);
            adBlockLayout.setOnClickListener(this);
            adMarkLayout.setOnClickListener(this);
        }

        scrollView = rootView.findViewById(R.id.parent_scrollview);
        lockPortraitSwitch = contentView.findViewById(R.id.lock_portrait_screen);
        noImageSwitch = contentView.findViewById(R.id.setting_no_image);
        windowSlideSwitch = contentView.findViewById(R.id.setting_window_slide);
        englishSwitch = contentView.findViewById(R.id.setting_switch_english);
        zoomSwitch = contentView.findViewById(R.id.control_zoom);
        flipTopSwitch = contentView.findViewById(R.id.flip_top_on_off);
        adBlockSwitch = contentView.findViewById(R.id.ad_block);
        textSizeText = contentView.findViewById(R.id.setting_text_size_text);
        searchEngineText = contentView.findViewById(R.id.setting_search_engine_text);
        hideToolBarModeText = contentView.findViewById(R.id.hide_tool_bar_mode_text);
        scrollBarText = contentView.findViewById(R.id.text_scroll_bar);
        quickPageFlipText = contentView.findViewById(R.id.setting_quick_page_flip_text);
        updateRemindSwitch = contentView.findViewById(R.id.update_remind_switch);
        updateRemindSwitch.setOnCheckedChangeListener(this);

        hasUpdateIndicator = contentView.findViewById(R.id.has_update);
        weatherSwitch = contentView.findViewById(R.id.show_weather_information);
        weatherSwitch.setOnCheckedChangeListener(this);
        // Loads stored values into the views before most switch listeners are attached below, so
        // setting their initial checked state does not write the same values back or flag the
        // activity.
        refreshSettingValues();

        lockPortraitSwitch.setOnCheckedChangeListener(this);
        noImageSwitch.setOnCheckedChangeListener(this);
        windowSlideSwitch.setOnCheckedChangeListener(this);
        englishSwitch.setOnCheckedChangeListener(this);
        ((SwitchCompat) contentView.findViewById(R.id.setting_flash))
                .setOnCheckedChangeListener(this);
        zoomSwitch.setOnCheckedChangeListener(this);
        flipTopSwitch.setOnCheckedChangeListener(this);
        adBlockSwitch.setOnCheckedChangeListener(this);

        // The flash row is hidden from API 17 (Jelly Bean MR1) onward, so its listener is attached
        // but cannot be reached there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            contentView.findViewById(R.id.setting_flash_layout).setVisibility(View.GONE);
            contentView.findViewById(R.id.setting_flash_divider).setVisibility(View.GONE);
        }

        // Restores the scroll offset saved by the English-language switch when initView runs again
        // on this same instance, so the list does not jump back to the top.
        if (savedScrollX != -1 && savedScrollY != -1) {
            scrollView.scrollTo((int) savedScrollX, (int) savedScrollY);
        }
    }

    private void updateHasUpdateIndicator(UpdateInfo updateInfo) {
        // Shows the update badge only when the reported UpdateInfo says an update exists; this is
        // the callback registered in refreshSettingValues.
        hasUpdateIndicator.setVisibility(updateInfo.hasUpdate() ? View.VISIBLE : View.GONE);
    }

    private void refreshSettingActivity() {
        ((SettingActivity) activity).setRefresh(true);
    }

    private void adjustDialogHeight(View contentView, Configuration configuration) {
        View contentScrollView = contentView.findViewById(R.id.content_view);
        ViewGroup.LayoutParams params = contentScrollView.getLayoutParams();
        // In landscape the dialog body gets the fixed height from setting_dialog_content_view so
        // it fits the short screen; in any other orientation it wraps its content.
        params.height = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? activity.getResources().getDimensionPixelSize(R.dimen.setting_dialog_content_view) : ViewGroup.LayoutParams.WRAP_CONTENT;
        contentScrollView.setLayoutParams(params);
    }

    private void updateQuickPageFlipText() {
        // When quick flip is disabled the label is always titles[0]; when enabled the stored index
        // is taken modulo the titles length, so with four titles a stored 5 shows titles[1].
        boolean isEnable = AppPrefs.getInstance().getBoolean(
                "prisario_quick_page_flip_enable",
                AppConfig.getInstance().getConfig().quickPageFlipEnabled);
        int index = AppPrefs.getInstance().getInt(
                "prisario_quick_page_flip_index",
                AppConfig.getInstance().getConfig().quickPageFlipIndex);
        quickPageFlipText
                .setText(isEnable ? QuickFlipSettingActivity.titles[index % QuickFlipSettingActivity.titles.length]
                        : QuickFlipSettingActivity.titles[0]);
    }

    @SuppressLint("InflateParams")
    private void showBrightnessDialog() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = getString(R.string.setting_brightness);

        brightnessView = getLayoutInflater().inflate(R.layout.brightness_dialog, null);
        // Brightness follows the system by default; a stored manual value is only used after the
        // user saved with the check box cleared.
        brightnessBySystem = AppPrefs.getInstance().getBoolean("prisario_mBrightnessBySys",
                true);
        // Starts as true so that any close other than Save, including back or tapping outside,
        // makes the dismiss listener restore the stored brightness.
        brightnessDismissed = true;
        ImageView indicatorLeft = brightnessView.findViewById(R.id.brightness_indicator_left);
        ImageView indicatorRight = brightnessView.findViewById(R.id.brightness_indicator_right);
        AppCompatSeekBar seekbar = brightnessView.findViewById(R.id.seekbar);
        AppCompatCheckBox checkBox = brightnessView.findViewById(R.id.checkbox);

        if (ThemeManager.getInstance().isNightMode()) {
            indicatorLeft.setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_night));
            indicatorRight.setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_night));
        } else {
            indicatorLeft.setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_left_day));
            indicatorRight.setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.brightness_dialog_indicator_right_day));
        }

        // In system mode the bar shows the current system brightness; in manual mode it shows the
        // saved value, falling back to the system value if none was ever saved.
        int progress = brightnessBySystem ? BrightnessHelper.getSystemBrightness(activity) : AppPrefs
                .getInstance().getInt("prisario_mBrightness",
                        BrightnessHelper.getSystemBrightness(activity));
        seekbar.setProgress(progress);
        if (brightnessBySystem) {
            seekbar.setSelected(true);
        } else {
            seekbar.setSelected(false);
        }
        checkBox.setChecked(brightnessBySystem);
        // Toggling the box previews immediately: checked passes -1, the value used throughout for
        // system-controlled brightness, and moves the bar to the system level; unchecked reapplies
        // the last saved manual value. Nothing is persisted until Save.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                brightnessBySystem = isChecked;
                int lastProgress = AppPrefs.getInstance().getInt(
                        "prisario_mBrightness",
                        BrightnessHelper.getSystemBrightness(activity));
                BrightnessHelper.setWindowBrightness(activity, isChecked ? -1 : lastProgress);
                seekbar.setProgress(isChecked ? BrightnessHelper.getSystemBrightness(activity) : lastProgress);
                seekbar.setSelected(isChecked);
            }
        });
        // Every progress change, including ones set from code, is previewed on the window; while
        // in system mode it keeps passing -1 so programmatic moves do not override the system
        // level.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!brightnessBySystem) {
                    checkBox.setChecked(false);
                }
                BrightnessHelper.setWindowBrightness(activity, brightnessBySystem ? -1 : progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar switches to manual mode before any progress events arrive, so
                // onProgressChanged applies the dragged value and clears the check box.
                brightnessBySystem = false;
                seekbar.setSelected(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        builder.contentView = brightnessView;
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.save);
        ViewGroup brightnessViewLayout = (ViewGroup) builder.contentView;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves both the bar position and the mode; the position is stored even in system
                // mode, so it becomes the manual value the next time the box is cleared.
                BrightnessHelper.setWindowBrightness(activity,
                        brightnessBySystem ? -1 : seekbar.getProgress());
                AppPrefs.getInstance().putInt("prisario_mBrightness",
                        seekbar.getProgress());
                AppPrefs.getInstance().putBoolean("prisario_mBrightnessBySys",
                        brightnessBySystem);
                brightnessDismissed = false;
                dialog.dismiss();
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                brightnessDismissed = true;
                dialog.dismiss();
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Restore the saved brightness unless the new value was saved
                if (brightnessDismissed) {
                    // Reads the persisted values rather than the dialog's fields, undoing any
                    // preview: system mode restores -1, otherwise the saved manual level is
                    // reapplied.
                    float brightness = AppPrefs.getInstance().getBoolean(
                            "prisario_mBrightnessBySys", true) ? -1
                            : AppPrefs
                                    .getInstance()
                                    .getInt("prisario_mBrightness",
                                            BrightnessHelper.getSystemBrightness(activity));
                    BrightnessHelper.setWindowBrightness(activity, brightness);
                }
                // Drops the reference to the inflated layout once the dialog is gone.
                brightnessView = null;
            }
        };

        // Theme colors are applied to the inflated content before showing so the dialog matches
        // day or night mode.
        ThemeManager.getInstance().applyTheme(brightnessViewLayout);
        DialogHelper.showDialog(activity, builder);
    }

    private void showFlashWarningDialog() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(R.string.setting_flash);
        builder.message = activity.getString(R.string.setting_flash_warning);
        builder.positiveText = activity.getString(R.string.confirm);
        DialogHelper.showDialog(activity, builder);
    }

    private void showHideToolBarModeDialog() {
        // The popup preselects the stored mode, and on selection updates the label, saves the raw
        // index and posts ModeChangedEvent so EventBus subscribers can apply the new toolbar
        // behavior.
        ImageListPopup imageListPopup = new ImageListPopup(activity, hideToolBarModeNames, true);
        imageListPopup.setSelectedIndex(AppPrefs.getInstance().getHideToolBarMode());
        imageListPopup.setSelectListener(new ImageListPopup.ListItemListener() {
            @Override
            public void onItemSelected(int index) {
                hideToolBarModeText.setText(hideToolBarModeNames[index % hideToolBarModeNames.length]);
                AppPrefs.getInstance().setHideToolBarMode(index);
                EventBus.getDefault().post(new ModeChangedEvent());
            }
        });
        imageListPopup.show(hideToolBarModeLayout);
    }

    private void showScrollBarModeDialog() {
        // Works like the toolbar mode popup but stores its index under "key_scroll_bar_mode",
        // defaulting to 0, and likewise posts ModeChangedEvent after saving.
        ImageListPopup imageListPopup = new ImageListPopup(activity, scrollBarModeNames, true);
        imageListPopup.setSelectedIndex(AppPrefs.getInstance().getInt("key_scroll_bar_mode", 0));
        imageListPopup.setSelectListener(new ImageListPopup.ListItemListener() {
            @Override
            public void onItemSelected(int index) {
                scrollBarText.setText(scrollBarModeNames[index % scrollBarModeNames.length]);
                AppPrefs.getInstance().putInt("key_scroll_bar_mode", index);
                EventBus.getDefault().post(new ModeChangedEvent());
            }
        });
        imageListPopup.show(scrollBarLayout);
    }

    @SuppressLint("InflateParams")
    private void showSearchEngineDialog() {
        int currentIndex;
        final DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(R.string.setting_search_engine);
        searchEngineView = activity.getLayoutInflater().inflate(R.layout.dialog_setting_search_engine, null);
        // Sized for the current orientation now; onConfigurationChanged resizes it again if the
        // device rotates while the dialog is open.
        adjustDialogHeight(searchEngineView, activity.getResources().getConfiguration());
        builder.contentView = searchEngineView;
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        ViewGroup contentLayout = (ViewGroup) builder.contentView;
        // This order must match searchEngineNames and the stored index of
        // "prisario_search_engine".
        final int[] searchEngineIds = { R.id.setting_search_google, R.id.setting_search_bing,
                R.id.setting_search_yahoo, R.id.setting_search_startpage,
                R.id.setting_search_duckduckgo, R.id.setting_search_baidu,
                R.id.setting_search_yandex, R.id.setting_search_duckduckgo_lite };

        currentIndex = AppPrefs.getInstance().getInt("prisario_search_engine",
                AppConfig.getInstance().getConfig().defaultSearchEngine);
        // Kept so Confirm can skip saving and refreshing when the selection did not change.
        final int oldIndex = currentIndex;

        // Mutable holder for the choice so the anonymous listeners, which may only capture
        // effectively final locals, can update and read it.
        final AtomicInteger selectedEngine = new AtomicInteger(currentIndex);

        final AppCompatCheckBox[] checkBoxes = new AppCompatCheckBox[searchEngineIds.length];
        // Makes the check boxes behave as a single-choice group
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only taps count: the setChecked(false) calls made here on the other boxes
                // re-enter this listener with isPressed false and are ignored, so there is no
                // recursion. Re-checking the tapped box keeps a tap on the already selected engine
                // from clearing it, so exactly one box stays checked.
                if (buttonView.isPressed()) {
                    for (int i = 0; i < searchEngineIds.length; i++) {
                        if (buttonView.getId() == searchEngineIds[i]) {
                            selectedEngine.set(i);
                            buttonView.setChecked(true);
                        } else if (checkBoxes[i].isChecked()) {
                            checkBoxes[i].setChecked(false);
                        }
                    }
                }
            }
        };

        // Each check box is looked up in the inflated dialog by its id, checked if it matches the
        // stored index, and kept in checkBoxes so the listener can clear the others.
        for (int i = 0; i < searchEngineIds.length; i++) {
            AppCompatCheckBox checkBox = builder.contentView.findViewById(searchEngineIds[i]);
            checkBox.setChecked(i == selectedEngine.get());
            checkBox.setOnCheckedChangeListener(listener);
            checkBoxes[i] = checkBox;
        }
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // When the choice differs, the label is updated, the index saved and the host
                // activity flagged; for example moving from index 0 to 4 saves 4 and shows
                // searchEngineNames[4].
                if (selectedEngine.get() != oldIndex) {
                    searchEngineText
                            .setText(searchEngineNames[selectedEngine.get() % searchEngineNames.length]);
                    AppPrefs.getInstance().putInt("prisario_search_engine",
                            selectedEngine.get());
                    refreshSettingActivity();
                }
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                searchEngineView = null;
            }
        };

        ThemeManager.getInstance().applyTheme(contentLayout);
        DialogHelper.showDialog(activity, builder);
    }

    @SuppressLint({ "ResourceAsColor", "InflateParams" })
    private void showTextSizeDialog() {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = getString(R.string.setting_font_size);
        textSizeView = getLayoutInflater().inflate(R.layout.slide_style_text_size_dialog, null);
        final TextView tv = textSizeView.findViewById(R.id.tv_content);
        final TextView textView = textSizeView.findViewById(R.id.tv_percent);
        final AppCompatSeekBar seekBar = textSizeView.findViewById(R.id.seekbar);
        LinearLayout ll_tv = textSizeView.findViewById(R.id.ll_TV);
        if (ThemeManager.getInstance().isNightMode()) {
            ll_tv.setBackgroundResource(R.drawable.text_size_dialog_content_night_bg);
            tv.setTextColor(R.color.dialog_text_night_color);
        } else {
            ll_tv.setBackgroundResource(R.drawable.text_size_dialog_content_day_bg);
            tv.setTextColor(R.color.dialog_text_day_color);
        }
        // Stored value is a percentage, 50 for the first bar step, and it converts to a bar step
        // as (percent - 50) / 5, so 100 percent is step 10 and 150 percent is step 20.
        int progress = AppPrefs.getInstance().getInt(
                "prisario_text_size_change",
                AppConfig.getInstance().getConfig().textSize);
        // Each seek bar step is 5 percent, starting at 50 percent
        int seekBarProgress = (progress - 50) / 5;
        // Preview size is 17 at step 10 and changes by 0.7 per step with integer division
        // truncating toward zero: step 0 gives 17 - 7 = 10, step 20 gives 24, step 3 gives 17 +
        // (-49 / 10) = 13.
        tv.setTextSize(17 + (seekBarProgress - 10) * 7 / 10);
        textView.setText(String.format(getString(R.string.percent), progress));
        seekBar.setProgress(seekBarProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                // Recomputes the preview with the same formula as above and shows the percentage
                // 50 + 5 * step, so step 12 shows 110.
                tv.setTextSize(17 + (progress - 10) * 7 / 10);
                textView.setText(String.format(getString(R.string.percent),
                        50 + 5 * seekBar1.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        adjustDialogHeight(textSizeView, getResources().getConfiguration());
        builder.contentView = textSizeView;
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.save);
        ViewGroup contentView = (ViewGroup) builder.contentView;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the percentage, not the bar step, so refreshSettingValues and the initial
                // dialog setup read it back directly; step 8 saves 90.
                dialog.dismiss();
                textSizeText.setText(String.format(getString(R.string.percent),
                        50 + 5 * seekBar.getProgress()));
                AppPrefs.getInstance().putInt("prisario_text_size_change",
                        50 + 5 * seekBar.getProgress());
                refreshSettingActivity();
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                textSizeView = null;
            }
        };

        ThemeManager.getInstance().applyTheme(contentView);
        DialogHelper.showDialog(activity, builder);
    }

    @SuppressLint("SetTextI18n")
    public void refreshSettingValues() {

        // One local is reused for several unrelated stored values; each read below replaces the
        // previous one.
        int textSize = AppPrefs.getInstance().getInt("prisario_text_size_change",
                AppConfig.getInstance().getConfig().textSize);
        textSizeText.setText(String.format(getString(R.string.percent), textSize));

        textSize = AppPrefs.getInstance().getInt("prisario_search_engine",
                AppConfig.getInstance().getConfig().defaultSearchEngine);
        // The search engine, toolbar mode and scroll bar labels all take the stored index modulo
        // their array length, so stale or out-of-range indices still map to a label.
        searchEngineText.setText(searchEngineNames[textSize % searchEngineNames.length]);

        textSize = AppPrefs.getInstance().getHideToolBarMode();
        hideToolBarModeText.setText(hideToolBarModeNames[textSize % hideToolBarModeNames.length]);

        textSize = AppPrefs.getInstance().getInt("key_scroll_bar_mode", 0);
        scrollBarText.setText(scrollBarModeNames[textSize % scrollBarModeNames.length]);

        updateQuickPageFlipText();

        textSize = AppPrefs.getInstance().getInt("prisario_load_image_mode",
                AppConfig.getInstance().getConfig().loadImageMode);
        // Any nonzero image mode shows the switch as on, while onCheckedChanged writes only 2 for
        // on and 0 for off.
        noImageSwitch.setChecked(textSize != 0);

        windowSlideSwitch.setChecked(AppPrefs.getInstance().getBoolean(
                "prisario_side_slip_back_forward",
                AppConfig.getInstance().getConfig().sideSlipBackForward));
        englishSwitch.setChecked(AppPrefs.getInstance().isSwitchEnglish());
        // Portrait lock is shown as on only for the stored value 1, the same value
        // onCheckedChanged stores when the switch is turned on.
        lockPortraitSwitch.setChecked(AppPrefs.getInstance().getInt("LockWindowStyle",
                0) == 1);
        zoomSwitch.setChecked(AppPrefs.getInstance().getBoolean(
                "prisario_web_support_zoom",
                AppConfig.getInstance().getConfig().webSupportZoom));
        flipTopSwitch.setChecked(AppPrefs.getInstance().getBoolean(
                "prisario_flip_top_on_off",
                AppConfig.getInstance().getConfig().flipTopEnabled));
        adBlockSwitch.setChecked(AppPrefs.getInstance()
                .getBoolean("prisario_ad_block", false));
        updateRemindSwitch.setChecked(UpdateManager.getInstance().isUpdateRemindEnabled());
        // Registers the update-badge callback with UpdateManager on every call, keyed to the
        // current activity.
        UpdateManager.getInstance().addUpdateListener(getActivity(), this::updateHasUpdateIndicator);
        weatherSwitch.setChecked(AppPrefs.getInstance().getBoolean("key_show_weather_information", true));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the quick page flip activity uses this request code; its label is reread from
        // preferences whatever the result code, since that activity writes its choice itself.
        if (requestCode == REQUEST_CODE_QUICK_PAGE_FLIP) {
            updateQuickPageFlipText();
            refreshSettingActivity();
        }
    }

    /**
     * Each switch persists its own preference and falls through to refreshSettingActivity at the
     * end so the host knows something changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_window_slide:
                AppPrefs.getInstance().putBoolean(
                        "prisario_side_slip_back_forward", isChecked);
                break;

            case R.id.setting_no_image:
                AppPrefs.getInstance().putInt("prisario_load_image_mode",
                        isChecked ? 2 : 0);
                break;

            case R.id.setting_switch_english:
                // Records the scroll offset before the language is applied so initView can restore
                // it when the views are built again.
                savedScrollX = scrollView.getScrollX();
                savedScrollY = scrollView.getScrollY();
                AppPrefs.getInstance().setSwitchEnglish(englishSwitch.isChecked());
                LanguageHelper.applyLanguage(activity);
                break;

            case R.id.lock_portrait_screen:
                AppPrefs.getInstance()
                        .putInt("LockWindowStyle", isChecked ? 1 : 0);
                // Writes 1 or 0 and applies that orientation at once, so the lock takes effect
                // without leaving the settings screen.
                OrientationLocker.applyOrientation(activity, isChecked ? 1 : 0);
                break;

            case R.id.control_zoom:
                AppPrefs.getInstance().putBoolean(
                        "prisario_web_support_zoom", isChecked);
                break;

            case R.id.flip_top_on_off:
                AppPrefs.getInstance().putBoolean(
                        "prisario_flip_top_on_off", isChecked);
                break;
            case R.id.setting_flash:
                // If the named package is installed when the switch is turned on, only the warning
                // dialog is shown; the return skips both saving the preference and flagging the
                // host activity.
                if (isChecked && BrowserHelper.hasPackage(activity,
                        "com.adobe.flashplayer")) {
                    showFlashWarningDialog();
                    return;
                } else {
                    AppPrefs.getInstance().putBoolean(
                            "prisario_web_flash", isChecked);
                }

                break;

            case R.id.ad_block:
                AppPrefs.getInstance().putBoolean(
                        "prisario_ad_block", isChecked);
                break;
            case R.id.update_remind_switch:
                // Update reminders are stored through UpdateManager rather than directly in
                // AppPrefs.
                UpdateManager.getInstance().setUpdateRemindEnabled(isChecked);
                break;
            case R.id.show_weather_information:
                AppPrefs.getInstance().putBoolean("key_show_weather_information", isChecked);
                break;
            default:
                break;
        }
        refreshSettingActivity();
    }

    @Override
    public void onClick(View v) {
        // Rows that open dialogs handle their own saving; the quick page flip row uses
        // startActivityForResult so onActivityResult can refresh its label afterward.
        switch (v.getId()) {
            case R.id.ad_mark_layout:
                startActivity(new Intent(activity, AdMarkActivity.class));
                break;
            case R.id.setting_text_size:
                showTextSizeDialog();
                break;
            case R.id.setting_search_engine:
                showSearchEngineDialog();
                break;
            case R.id.setting_quick_page_flip:
                startActivityForResult(new Intent(activity, QuickFlipSettingActivity.class),
                        REQUEST_CODE_QUICK_PAGE_FLIP);
                break;
            case R.id.setting_brightness:
                showBrightnessDialog();
                break;
            case R.id.hide_tool_bar_mode:
                showHideToolBarModeDialog();
                break;
            case R.id.layout_scroll_bar:
                showScrollBarModeDialog();
                break;
            case R.id.check_for_update:
                UpdateManager.getInstance().checkForUpdate(getActivity());
                break;
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only dialogs that are currently open have a non-null view, so this resizes just those
        // for the new orientation.
        if (textSizeView != null) {
            adjustDialogHeight(textSizeView, newConfig);
        }

        if (searchEngineView != null) {
            adjustDialogHeight(searchEngineView, newConfig);
        }
    }

    @Override
    public void refreshTabs() {
        // After the base class refresh, each switch field is re-tinted through ThemeDrawables, for
        // example after a day or night change.
        super.refreshTabs();
        ThemeDrawables.tintSwitch(lockPortraitSwitch);
        ThemeDrawables.tintSwitch(noImageSwitch);
        ThemeDrawables.tintSwitch(windowSlideSwitch);
        ThemeDrawables.tintSwitch(englishSwitch);
        ThemeDrawables.tintSwitch(zoomSwitch);
        ThemeDrawables.tintSwitch(flipTopSwitch);
        ThemeDrawables.tintSwitch(adBlockSwitch);
        ThemeDrawables.tintSwitch(updateRemindSwitch);
        ThemeDrawables.tintSwitch(weatherSwitch);
    }
}
