/*
 * Shows and edits the advanced browser settings screen. Each preference is read from AppPrefs,
 * falling back to AppConfig defaults, into switches and labels, and is written back when a switch
 * toggles or a dialog confirms. initView binds the views and calls loadSettings before it attaches
 * the checked-change listener; onClick and onCheckedChanged then dispatch by view id. Dialogs are
 * built lazily, kept in fields for reuse and resized on configuration changes. A backup file
 * picked in the backup dialog is held in selectedFile until restore, share or delete acts on it,
 * and the host activity is cast to SettingActivity to flag changes.
 */
package settings;

import config.AppConfig;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.prisario.browser.activity.ClearDataActivity;
import com.prisario.browser.activity.NotificationActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.DefaultBrowserActivity;
import com.lb.library.AndroidUtil;

import app.dialog.BackupRestoreDialog;
import app.dialog.ClearDataDialog;
import app.dialog.NightTimePickerDialog;
import app.dialog.OptionDialog;
import app.dialog2.PermissionDialogs;
import app.dialog3.DialogHelper;
import app.dialog3.DialogHelper.DialogBuilder;
import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.prefs.ThemeDrawables;
import app.search.BookmarkBackup;
import app.tabs.BaseTabFragment;


import event.AnimationEvent;

import ui.NightModeScheduler;
import z2.OrientationLocker;

import task.BackgroundTask;
import task.ProgressCallback;
import task.ProgressListener;
import task.TaskResultCallback;
import task.TaskRunner;

import fast.explorer.web.browser.R;

import storage.StoragePathManager;

import java.io.File;

import util.DebugConfig;
import util.ToastUtils;

import cookie.CookieSettings;


import config.FeatureFlags;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the single click and checked-change listener for every bound view, so both callbacks
 * branch on the view id. A view whose id has no case falls to the default branch and does nothing.
 */
public class AdvanceSettingFragment extends BaseTabFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SwitchCompat defaultBrowserSwitch, nightModeSwitch;
    private SwitchCompat savePasswordSwitch, jsSwitch, cookiesSwitch, windowSwitch, restorePrivateSwitch, restoreSwitch, deleteApkSwitch;
    private ViewGroup defaultBrowserLayout;
    private View defaultBrowserLine;

    /**
     * Both pickers are created on first use and then reused. onClick resets their time and
     * listener each time one opens.
     */
    private NightTimePickerDialog nightTimePicker, dayTimePicker;
    private TextView nightTimeText, dayTimeText;
    private BackupRestoreDialog backupFileDialog;

    /**
     * Backup file last chosen through the backup dialog's more button. The restore, share and
     * delete options and the background restore task all read it when they run, not when the menu
     * was built.
     */
    private File selectedFile;
    private OptionDialog restoreMenuDialog;
    private TextView backupRestoreText;
    private ClearDataDialog clearDataDialog;
    private SwitchCompat clearDataOnExitSwitch;
    /**
     * Full height in pixels of nightTimeLayout, set in initView from 145dp. The animation in
     * updateNightLayout scales it by the animated fraction.
     */
    private float expandedHeight;
    private LinearLayout nightTimeLayout;

    private TextView downloadLocationText;
    private OptionDialog storageDialog;

    /**
     * Builds the fragment with the plain constructor and no arguments bundle.
     */
    public static AdvanceSettingFragment newInstance() {
        return new AdvanceSettingFragment();
    }

    /**
     * Requires the host activity to be a SettingActivity, since the cast would throw otherwise.
     * Marks the settings as changed so the activity can react when it handles the flag.
     */
    private void refreshSettingActivity() {
        ((SettingActivity) activity).setSettingChanged(true);
    }

    /**
     * Restores bookmarks from selectedFile on a background task. Each callback receives the
     * fragment as a parameter and checks it for null rather than using the outer instance.
     * Progress is only logged, and the result becomes a success or failure toast.
     */
    private void restoreBackup() {
        TaskRunner.with(this).background(new BackgroundTask<AdvanceSettingFragment, Void, Integer, Boolean>() {
            @Override
            public Boolean doInBackground(AdvanceSettingFragment fragment, ProgressCallback<Integer> callback, Void... values) {
                // Returns false without touching the file when the fragment is gone; otherwise the
                // result of BookmarkBackup.restoreBackup is returned.
                return fragment != null && BookmarkBackup.restoreBackup(fragment.selectedFile, callback);
            }
        }).setProgressListener(new ProgressListener<AdvanceSettingFragment, Integer>() {
            @Override
            public void onProgressUpdate(AdvanceSettingFragment fragment, Integer... values) {
                DebugConfig.log("devlog", "恢复进度 = " + values[0]);
            }
        }).onResult(new TaskResultCallback<AdvanceSettingFragment, Boolean>() {
            @Override
            public void onResult(AdvanceSettingFragment fragment, Boolean result) {
                if (fragment != null) {
                    ToastUtils.showToast(fragment.activity, result ? R.string.restore_success : R.string.restore_failed);
                }
            }
        }).execute(new Void[0]);
    }

    /**
     * Shows or hides the night-time rows to match the stored auto night setting. It returns at
     * once if the layout is already in that state, so repeated calls neither animate nor flicker.
     */
    private void updateNightLayout(boolean animation) {
        final boolean onoff = AppPrefs.getInstance().isAutoNightOnOff();
        int visibility = nightTimeLayout.getVisibility();
        if (onoff) {
            if (visibility == View.VISIBLE) {
                return;
            }
        } else if (visibility == View.GONE) {
            return;
        }

        // With animation, alpha and height move together from 0 to 1 when showing, or from 1 to 0
        // when hiding, over 300 ms with deceleration. For example, if expandedHeight is 290 px, a
        // fraction of 0.5 gives alpha 0.5 and height 145 px.
        if (animation) {
            ValueAnimator valueAnimator = onoff ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
            valueAnimator.setDuration(300L);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    nightTimeLayout.setAlpha(value);
                    int height = (int) (expandedHeight * value);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nightTimeLayout.getLayoutParams();
                    params.height = height;
                    nightTimeLayout.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The layout must be visible from the first frame of the show animation;
                    // otherwise the growing height would not be drawn.
                    nightTimeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ending or cancelling settles visibility on the target state, so a hidden
                    // layout ends as GONE and stops taking space.
                    nightTimeLayout.setVisibility(onoff ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    nightTimeLayout.setVisibility(onoff ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            valueAnimator.start();
        } else {
            nightTimeLayout.setVisibility(onoff ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies every stored value into the views. Switches whose value changes fire onCheckedChanged
     * once listeners are attached, as they are when the reset-to-default path calls this again.
     */
    @SuppressLint("SetTextI18n")
    private void loadSettings() {
        backupRestoreText.setText(getString(R.string.setting_internal_storage) + "/" + BookmarkBackup.BACKUP_DIR);
        savePasswordSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_save_password", AppConfig.getInstance().getConfig().savePassword));
        jsSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_js_enable", AppConfig.getInstance().getConfig().jsEnabled));
        cookiesSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_cookies_enable", AppConfig.getInstance().getConfig().cookiesEnabled));
        windowSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_window_enable", AppConfig.getInstance().getConfig().windowEnabled));
        restorePrivateSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", AppConfig.getInstance().getConfig().restoreNoTraceWeb));
        restoreSwitch.setChecked(AppPrefs.getInstance().getBoolean("prisario_restore_trace_web", AppConfig.getInstance().getConfig().restoreTraceWeb));
        deleteApkSwitch.setChecked(AppPrefs.getInstance().isAutoDeleteApkAfterInstalled());
        // The clear-on-exit switch reflects whether any clear option is set in ClearDataDialog; it
        // has no preference key of its own.
        clearDataOnExitSwitch.setChecked(ClearDataDialog.hasAnyClearOption());

        nightModeSwitch.setChecked(AppPrefs.getInstance().isAutoNightOnOff());
        nightTimeText.setText(BrowserHelper.formatDuration(AppPrefs.getInstance().getNightOnTime()));
        dayTimeText.setText(BrowserHelper.formatDuration(AppPrefs.getInstance().getDayOnTime()));

        // Without animation, because this runs while the screen is being built or reloaded.
        updateNightLayout(false);
        downloadLocationText.setText(BrowserHelper.getDownloadPathDisplay(activity));
    }

    /**
     * Picks where downloads are saved. With scoped storage it offers internal or external storage
     * from an option dialog; otherwise, on Lollipop and later, it opens the system document-tree
     * picker, whose result arrives in onActivityResult.
     */
    private void chooseDownloadPath() {
        if (FeatureFlags.getInstance().useScopedStorage()) {
            // With no external storage path there is nothing to choose between, so the click is
            // ignored and no dialog appears.
            if (TextUtils.isEmpty(StoragePathManager.getInstance().getExternalStoragePath())) {
                return;
            }
            if (storageDialog == null) {
                storageDialog = new OptionDialog(activity, new int[]{R.string.setting_internal_storage, R.string.setting_external_storage});
                storageDialog.setListener(new OptionDialog.OptionSelectListener() {

                    @Override
                    public void onOptionSelected(int position) {
                        // Position 0 is internal and 1 is external, in the order of the string ids
                        // above. The storage path is recomputed after either choice, and then the
                        // label is refreshed.
                        if (position == 0) {
                            StoragePathManager.getInstance().setUseExternalStorage(false);
                        } else if (position == 1) {
                            StoragePathManager.getInstance().setUseExternalStorage(true);
                        }
                        StoragePathManager.getInstance().updateStoragePath();
                        downloadLocationText.setText(BrowserHelper.getDownloadPathDisplay(activity));
                    }
                });
            }
            storageDialog.show();
            // Stops here so the document-tree picker is not also launched.
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Starts the picker at the tree URI saved earlier. The extra asks the picker to
                // show advanced storage roots.
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(StoragePathManager.getInstance().getTreeUri()));
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                // 1201: request code of the storage tree picker, checked in onActivityResult
                startActivityForResult(intent, 1201);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reuses one ClearDataDialog. On dismiss the switch is resynced from the options the user left
     * set; that setChecked reaches onCheckedChanged only at its default branch, so it writes
     * nothing.
     */
    private void showClearDataDialog() {
        if (clearDataDialog == null) {
            clearDataDialog = new ClearDataDialog(activity);
            clearDataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    clearDataOnExitSwitch.setChecked(ClearDataDialog.hasAnyClearOption());
                }
            });
        }
        clearDataDialog.show();
    }

    /**
     * Posts an AnimationEvent on the default EventBus, with null data and 100, whenever night-mode
     * settings change. Any subscriber registered elsewhere receives it.
     */
    private void postSettingEvent() {
        AnimationEvent event = new AnimationEvent();
        event.setData(null, 100);
        EventBus.getDefault().post(event);
    }

    /**
     * Opens the list of backup files. The more button on a file stores it in selectedFile and
     * shows a shared menu of restore, send and delete, whose positions 0, 1 and 2 follow the
     * string order.
     */
    public void showBackupDialog() {
        if (backupFileDialog == null) {
            backupFileDialog = new BackupRestoreDialog(activity);
            backupFileDialog.setMoreListener(new BackupRestoreDialog.OnMoreListener() {

                @Override
                public void onMoreClick(File file) {
                    selectedFile = file;
                    // The menu and its listener are built once. Because the listener reads
                    // selectedFile when an option is picked, it always acts on the most recently
                    // chosen file.
                    if (restoreMenuDialog == null) {
                        restoreMenuDialog = new OptionDialog(activity, new int[]{R.string.restore, R.string.send, R.string.delete});
                        restoreMenuDialog.setListener(new OptionDialog.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int position) {
                                switch (position) {
                                    case 0:
                                        DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
                                        builder.title = getString(R.string.restore);
                                        builder.message = getString(R.string.restore_confirm_describe);
                                        builder.negativeText = getString(R.string.cancel);
                                        builder.positiveText = getString(R.string.confirm);
                                        // Restoring happens only after the user confirms, since it
                                        // runs restoreBackup on the current selectedFile.
                                        builder.positiveListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                restoreBackup();
                                            }
                                        };
                                        DialogHelper.showDialog(activity, builder);
                                        break;
                                    case 1:
                                        BrowserHelper.shareImage(activity, selectedFile.getPath());
                                        break;
                                    case 2:
                                        builder = BrowserHelper.buildThemedDialog(activity);
                                        builder.title = getString(R.string.delete);
                                        builder.message = getString(R.string.delete_confirm_describe);
                                        builder.negativeText = getString(R.string.cancel);
                                        builder.positiveText = getString(R.string.confirm);
                                        builder.positiveListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // A null file counts as a failed delete, and
                                                // File.delete returning false gives the failure
                                                // toast.
                                                boolean deleted = selectedFile != null && selectedFile.delete();
                                                int resId = deleted ? R.string.delete_success : R.string.delete_failed;
                                                ToastUtils.showToast(activity, resId);
                                            }
                                        };
                                        DialogHelper.showDialog(activity, builder);
                                        break;
                                }
                            }
                        });
                    }
                    restoreMenuDialog.show();
                }
            });
        }
        backupFileDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_advance;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Converted from dp so the expanded night-time rows are the same physical size on every
        // screen density.
        expandedHeight = BrowserHelper.dpToPx(activity, 145);
        view.findViewById(R.id.backup_restore).setOnClickListener(this);
        view.findViewById(R.id.notification_search_bar).setOnClickListener(this);
        view.findViewById(R.id.clear_private_data_exit_layout).setOnClickListener(this);
        view.findViewById(R.id.setting_clear_data).setOnClickListener(this);
        view.findViewById(R.id.setting_reset_default).setOnClickListener(this);
        view.findViewById(R.id.auto_on_night_layout).setOnClickListener(this);
        view.findViewById(R.id.auto_on_day_layout).setOnClickListener(this);
        view.findViewById(R.id.setting_download_path_layout).setOnClickListener(this);
        backupRestoreText = (TextView) view.findViewById(R.id.backup_restore_text);

        defaultBrowserLayout = (ViewGroup) view.findViewById(R.id.setting_default_browser_layout);
        defaultBrowserLayout.setOnClickListener(this);
        nightTimeLayout = (LinearLayout) view.findViewById(R.id.auto_on_off_night_time_layout);
        nightModeSwitch = (SwitchCompat) view.findViewById(R.id.auto_on_off_night_mode);
        nightTimeText = (TextView) view.findViewById(R.id.auto_on_night_time);
        dayTimeText = (TextView) view.findViewById(R.id.auto_on_day_time);

        defaultBrowserLine = view.findViewById(R.id.setting_default_browser_line);
        defaultBrowserSwitch = (SwitchCompat) view.findViewById(R.id.setting_default_browser);
        savePasswordSwitch = (SwitchCompat) view.findViewById(R.id.setting_save_password);
        jsSwitch = (SwitchCompat) view.findViewById(R.id.setting_enable_js);
        cookiesSwitch = (SwitchCompat) view.findViewById(R.id.setting_enable_cookies);
        windowSwitch = (SwitchCompat) view.findViewById(R.id.setting_enable_window);
        restorePrivateSwitch = (SwitchCompat) view.findViewById(R.id.setting_restore_last_private);
        restoreSwitch = (SwitchCompat) view.findViewById(R.id.setting_restore_last);
        deleteApkSwitch = (SwitchCompat) view.findViewById(R.id.delete_apk_after_installed);
        clearDataOnExitSwitch = (SwitchCompat) view.findViewById(R.id.clear_private_data_exit_switch);
        downloadLocationText = (TextView) view.findViewById(R.id.setting_download_location_text);

        loadSettings();

        nightModeSwitch.setOnCheckedChangeListener(this);
        savePasswordSwitch.setOnCheckedChangeListener(this);
        jsSwitch.setOnCheckedChangeListener(this);
        cookiesSwitch.setOnCheckedChangeListener(this);
        windowSwitch.setOnCheckedChangeListener(this);
        restorePrivateSwitch.setOnCheckedChangeListener(this);
        restoreSwitch.setOnCheckedChangeListener(this);
        deleteApkSwitch.setOnCheckedChangeListener(this);
        clearDataOnExitSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Handles only request 1201 with a non-null result and tree URI. Anything else, including a
     * cancelled picker with null data, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1201 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && data != null) {
            Uri treeUri = data.getData();
            if (treeUri != null) {
                try {
                    DebugConfig.log("devlog", "Select Storage Uri = : " + treeUri.toString());
                    StoragePathManager pathManager = StoragePathManager.getInstance();
                    // Permission is persisted only when the path manager accepts the URI. The
                    // label is refreshed either way, and any exception in this block shows the
                    // failure toast instead.
                    if (pathManager.saveTreeUri(treeUri)) {
                        // 3 = read | write URI permission
                        activity.getContentResolver().takePersistableUriPermission(treeUri, 3);
                    }
                    downloadLocationText.setText(BrowserHelper.getDownloadPathDisplay(activity));
                } catch (Exception e) {
                    ToastUtils.showToast(activity, R.string.sdcard_path_tip_failed);
                }
            }
        }
    }

    /**
     * Writes each toggled switch to its preference key. Some cases also flag the SettingActivity
     * or apply the change at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.auto_on_off_night_mode:
                // The preference is saved first because updateNightLayout reads it to choose
                // whether to show or hide the rows.
                AppPrefs.getInstance().setAutoNightOnOff(isChecked);
                updateNightLayout(true);
                postSettingEvent();
                // Starting or cancelling the scheduler makes the new on/off state take effect now.
                final NightModeScheduler scheduler = NightModeScheduler.getInstance();
                if (isChecked) {
                    scheduler.start();
                } else {
                    scheduler.cancel();
                }
                break;
            case R.id.setting_save_password:
                AppPrefs.getInstance().putBoolean("prisario_save_password", isChecked);
                // Flags the host activity for the password, JavaScript and window options. The two
                // restore options and APK deletion only store the value.
                refreshSettingActivity();
                break;
            case R.id.setting_enable_js:
                AppPrefs.getInstance().putBoolean("prisario_js_enable", isChecked);
                refreshSettingActivity();
                break;
            case R.id.setting_enable_cookies:
                AppPrefs.getInstance().putBoolean("prisario_cookies_enable", isChecked);
                // Cookies are applied through CookieSettings straight away instead of flagging the
                // activity.
                CookieSettings.setCookiesEnabled(activity, isChecked);
                break;
            case R.id.setting_enable_window:
                AppPrefs.getInstance().putBoolean("prisario_window_enable", isChecked);
                refreshSettingActivity();
                break;
            case R.id.setting_restore_last_private:
                AppPrefs.getInstance().putBoolean("prisario_restore_no_trace_web", isChecked);
                break;
            case R.id.setting_restore_last:
                AppPrefs.getInstance().putBoolean("prisario_restore_trace_web", isChecked);
                break;
            case R.id.delete_apk_after_installed:
                AppPrefs.getInstance().setAutoDeleteApk(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Stays null except for the two time rows, so the shared show call after the switch opens
        // a picker only for those.
        NightTimePickerDialog timePickerDialog = null;
        switch (v.getId()) {
            case R.id.auto_on_night_layout:
                if (nightTimePicker == null) {
                    nightTimePicker = new NightTimePickerDialog(activity);
                }
                // Loads the stored time each time the picker opens, so it shows the saved value
                // even if an earlier open was dismissed without setting.
                nightTimePicker.setTime(AppPrefs.getInstance().getNightOnTime());
                // The listener is replaced on every open. Setting a time updates the label and the
                // preference, then posts the settings event.
                nightTimePicker.setTimeSetListener(new NightTimePickerDialog.TimeSetListener() {
                    @Override
                    public void onTimeSet(long time) {
                        nightTimeText.setText(BrowserHelper.formatDuration(time));
                        AppPrefs.getInstance().setNightOnTime(time);
                        postSettingEvent();
                    }
                });
                timePickerDialog = nightTimePicker;
                break;
            case R.id.auto_on_day_layout:
                if (dayTimePicker == null) {
                    dayTimePicker = new NightTimePickerDialog(activity);
                }
                dayTimePicker.setTime(AppPrefs.getInstance().getDayOnTime());
                dayTimePicker.setTimeSetListener(new NightTimePickerDialog.TimeSetListener() {
                    @Override
                    public void onTimeSet(long time) {
                        dayTimeText.setText(BrowserHelper.formatDuration(time));
                        AppPrefs.getInstance().setDayOnTime(time);
                        postSettingEvent();
                    }
                });
                timePickerDialog = dayTimePicker;
                break;
            case R.id.notification_search_bar:
                intent = new Intent(activity, NotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_default_browser_layout:
                intent = new Intent(activity, DefaultBrowserActivity.class);
                startActivity(intent);
                break;
            case R.id.backup_restore:
                // Shows the backup list when permission is granted; otherwise it asks for storage
                // permission with request code 2.
                if (PermissionDialogs.hasMediaPermission((AppCompatActivity) activity, "video")) {
                    showBackupDialog();
                } else {
                    PermissionDialogs.requestStoragePermission((AppCompatActivity) activity, 2);
                }

                break;
            case R.id.setting_download_path_layout:
                chooseDownloadPath();
                break;
            case R.id.setting_clear_data:
                AndroidUtil.start(activity, ClearDataActivity.class);
                break;
            case R.id.clear_private_data_exit_layout:
                showClearDataDialog();
                break;
            case R.id.setting_reset_default:
                DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
                builder.title = getString(R.string.setting);
                builder.message = getString(R.string.setting_reset_default_tip);
                builder.negativeText = getString(R.string.cancel);
                builder.positiveText = getString(R.string.confirm);
                // On confirm, all stored settings are cleared and defaults restored, then this
                // screen and the host activity reload. The window orientation is reapplied from
                // LockWindowStyle, default 0, so it matches the reset value.
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppPrefs.getInstance().clearAllSettings();
                        AppPrefs.getInstance().resetToDefault();
                        loadSettings();
                        ((SettingActivity) activity).refreshSettings();
                        ((SettingActivity) activity).refreshViews();
                        refreshSettingActivity();
                        OrientationLocker.applyOrientation(activity, AppPrefs.getInstance().getInt("LockWindowStyle", 0));
                        ToastUtils.showToast(activity, R.string.succeed);
                    }
                };
                DialogHelper.showDialog(activity, builder);
                break;
            default:
                break;
        }
        // Both pickers share this show call after their branch has prepared them.
        if (timePickerDialog != null) {
            timePickerDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (backupFileDialog != null) {
            backupFileDialog.updateWidth();
        }
        if (restoreMenuDialog != null) {
            restoreMenuDialog.updateWidth();
        }
        if (clearDataDialog != null) {
            clearDataDialog.updateWidth();
        }
        if (nightTimePicker != null && nightTimePicker.isShowing()) {
            nightTimePicker.updateWidth(newConfig);
        }
        if (dayTimePicker != null && dayTimePicker.isShowing()) {
            dayTimePicker.updateWidth(newConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BrowserHelper.isSpecialVendorDevice()) {
            defaultBrowserLayout.setVisibility(View.VISIBLE);
            defaultBrowserLine.setVisibility(View.VISIBLE);
            String defaultBrowserPkg = BrowserHelper.getDefaultBrowserPackage(activity);
            // The switch only reports state: it is on when the system default browser package
            // equals this app's package. Tapping the row opens DefaultBrowserActivity.
            defaultBrowserSwitch.setChecked(activity.getPackageName().equals(defaultBrowserPkg));
        } else {
            defaultBrowserLayout.setVisibility(View.GONE);
            defaultBrowserLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshTabs() {
        super.refreshTabs();
        ThemeDrawables.tintSwitch(defaultBrowserSwitch);
        ThemeDrawables.tintSwitch(nightModeSwitch);
        ThemeDrawables.tintSwitch(savePasswordSwitch);
        ThemeDrawables.tintSwitch(jsSwitch);
        ThemeDrawables.tintSwitch(cookiesSwitch);
        ThemeDrawables.tintSwitch(windowSwitch);
        ThemeDrawables.tintSwitch(restorePrivateSwitch);
        ThemeDrawables.tintSwitch(restoreSwitch);
        ThemeDrawables.tintSwitch(deleteApkSwitch);
    }
}
