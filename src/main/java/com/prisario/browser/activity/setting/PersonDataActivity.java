/*
 * Settings screen for personal data: saving passwords, restoring the last session, clearing data
 * on exit, clearing data now, backup and restore, and resetting every setting to its default. The
 * two switches report through onCheckedChanged2 and write straight to AppPrefs, while the other
 * rows go through onClick, which opens dialogs or other activities. Restores run on
 * BackgroundExecutor and post their result back through AppHandler as a toast, and each callback
 * checks for a null activity. The preferenceChanged flag is set by several paths and handed back
 * to the caller in finish(). backupFile is shared between the file pick in the backup dialog and
 * the option callbacks that act on it later.
 */
package com.prisario.browser.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;

import b4.BackupFileUtil;

import com.prisario.browser.activity.ClearDataActivity;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.autofill.activity.AutoFillSettingActivity;
import com.prisario.browser.view.ModernPrefItemView;
import com.lb.library.AndroidUtil;

import config.AppConfig;

import dialog.BackupDialog;
import dialog.OptionsDialog;
import dialog.PrivateDataDialog;

import executor.BackgroundExecutor;

import fast.explorer.web.browser.R;

import v7.ActivityThemeHelper;
import app.prefs.AppPrefs;
import v7.BrowserSettingUtils;
import app.dialog2.PermissionDialogs;

import java.io.File;
import java.util.List;

import z2.OrientationLocker;


import task.ActivityTask;

import theme.ThemeManager;

import z8.UpdateManager;

import util.AppContext;
import util.AppHandler;
import util.ClickGuard;
import util.ToastUtils;

public class PersonDataActivity extends WebBaseActivity implements
        View.OnClickListener, ModernPrefItemView.CheckedChangedListener {

    private Toolbar toolbar;
    private ModernPrefItemView savePasswordPref;
    private ModernPrefItemView restoreLastPref;
    private ModernPrefItemView clearDataOnExitPref;
    private ModernPrefItemView backupRestorePref;

    /**
     * Only setPreferenceChanged writes this, from the save-password toggle and from the reset.
     * Nothing in this class sets it back to false, and finish() reports it.
     */
    private boolean preferenceChanged = false;

    /**
     * Holds the file last picked in the backup dialog. Restore, send and delete all read this
     * field when they run, so a later pick changes the target of an option still pending.
     */
    private File backupFile;

    /**
     * Runs BackupFileUtil.restoreBackup on backupFile off the main thread, then posts the result
     * to the main handler for a toast.
     */
    private void restoreFromBackupFile() {
        BackgroundExecutor.execute(new ActivityTask<PersonDataActivity, File>(this, backupFile) {
            @Override
            public void onRun(PersonDataActivity activity, File file) {
                // Because of the short-circuit, a null activity skips the restore entirely and
                // reports failure.
                boolean done = activity != null && BackupFileUtil.restoreBackup(file);
                AppHandler.getInstance().post(new ActivityTask<PersonDataActivity, Boolean>(activity, done) {
                    @Override
                    public void onRun(PersonDataActivity activity, Boolean done) {
                        // If the activity is gone, the toast falls back to the application context
                        // so the result is still shown.
                        ToastUtils.showToast(activity == null ? AppContext.getInstance().getContext() : activity,
                                done ? R.string.restore_success : R.string.restore_failed);
                    }
                });
            }
        });
    }

    /**
     * Missing keys fall back to AppConfig. This is called again after a reset so the switches
     * show the reset values.
     */
    private void loadPrefStates() {
        savePasswordPref.setChecked(AppPrefs.getInstance().getBoolean("prisario_save_password", AppConfig.getInstance().getConfig().savePassword));
        restoreLastPref.setChecked(AppPrefs.getInstance().getBoolean("prisario_restore_trace_web", AppConfig.getInstance().getConfig().restoreTraceWeb));
        clearDataOnExitPref.setChecked(PrivateDataDialog.isClearOnExit());
    }

    /**
     * The dialog owns the clear-on-exit setting. After any change the switch re-reads
     * PrivateDataDialog.isClearOnExit() and ignores the restore argument.
     */
    private void showClearDataOnExitDialog() {
        PrivateDataDialog dialog = PrivateDataDialog.newInstance();
        dialog.setOnChangeListener(new PrivateDataDialog.OnChangeListener() {
            @Override
            public void onChanged(boolean restore) {
                clearDataOnExitPref.setChecked(PrivateDataDialog.isClearOnExit());
            }
        });
        dialog.show(getSupportFragmentManager(), PrivateDataDialog.class.getSimpleName());
    }

    /**
     * loadPrefStates must run after the three pref views are found, because it calls setChecked on
     * each of them.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.settings_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        savePasswordPref = (ModernPrefItemView) findViewById(R.id.pref_save_password);
        restoreLastPref = (ModernPrefItemView) findViewById(R.id.pref_restore_last);
        clearDataOnExitPref = (ModernPrefItemView) findViewById(R.id.pref_clear_private_data_exit);
        savePasswordPref.setCheckedChangedListener(this);
        restoreLastPref.setCheckedChangedListener(this);
        // Clear-on-exit uses a click listener, not a checked listener, so its switch changes only
        // through the dialog.
        clearDataOnExitPref.setOnClickListener(this);
        loadPrefStates();
        findViewById(R.id.pref_password_management).setOnClickListener(this);
        findViewById(R.id.pref_clear_private_data).setOnClickListener(this);
        backupRestorePref = (ModernPrefItemView) findViewById(R.id.pref_backup_restore);
        // The summary is the storage label, then "/", then BackupFileUtil.BACKUP_FOLDER.
        backupRestorePref.setSummery(getString(R.string.setting_internal_storage) + "/" + BackupFileUtil.BACKUP_FOLDER);
        backupRestorePref.setOnClickListener(this);
        findViewById(R.id.pref_restore_default).setOnClickListener(this);
    }

    @Override
    public int getToolbarColor() {
        return ThemeManager.getInstance().isDarkMode() ? -15262943 : -591879;
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    /**
     * Returns RESULT_OK on every exit path, with the "PreferenceChanged" extra carrying the flag.
     */
    @Override
    public void finish() {
        Intent i = new Intent();
        i.putExtra("PreferenceChanged", preferenceChanged);
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 3004 leads to the permission dialog, which is built with argument 2.
        if (requestCode == 3004) {
            DialogHelper.showDialog(this, PermissionDialogs.createPermissionDialogBuilder(this, 2));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_data;
    }

    /**
     * Same flow as restoreFromBackupFile, but it restores the given file with
     * restoreImportedBackup. A null file returns at once and shows no toast.
     */
    public void restoreFromFile(final File file) {
        if (file == null) {
            return;
        }
        BackgroundExecutor.execute(new ActivityTask<PersonDataActivity, File>(this, file) {
            @Override
            public void onRun(PersonDataActivity activity, File file) {
                boolean done = activity != null && BackupFileUtil.restoreImportedBackup(file);
                AppHandler.getInstance().post(new ActivityTask<PersonDataActivity, Boolean>(activity, done) {
                    @Override
                    public void onRun(PersonDataActivity activity, Boolean done) {
                        ToastUtils.showToast(activity == null ? AppContext.getInstance().getContext() : activity,
                                done ? R.string.restore_success : R.string.restore_failed);
                    }
                });
            }
        });
    }

    public void setPreferenceChanged(boolean preferenceChanged) {
        this.preferenceChanged = preferenceChanged;
    }

    /**
     * Reached from onClick, onActivityResult and onPermissionsGranted. The isDestroyed check stops
     * dialogs from opening on a destroyed activity.
     */
    public void showBackupRestoreDialog() {
        if (isDestroyed()) {
            return;
        }
        BackupDialog dialog = new BackupDialog(this);
        dialog.setListener(new BackupDialog.BackupDialogListener() {
            @Override
            public void onFileSelected(File file) {
                backupFile = file;
                // Array positions 0, 1 and 2 (restore, send, delete) match the switch cases below,
                // so reordering the array means reordering the cases.
                OptionsDialog optionsDialog = new OptionsDialog(PersonDataActivity.this, new int[]{
                        R.string.restore, R.string.send, R.string.delete
                });
                optionsDialog.setListener(new OptionsDialog.OptionsDialogListener() {
                    @Override
                    public void onOptionSelected(int index) {
                        switch (index) {
                            case 0: {
                                DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(PersonDataActivity.this);
                                builder.title = getString(R.string.restore);
                                builder.message = getString(R.string.restore_confirm_describe);
                                builder.negativeText = getString(R.string.cancel);
                                builder.positiveText = getString(R.string.confirm);
                                builder.positiveListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The restore starts only after the user confirms. It
                                        // reads backupFile when it runs, not when the dialog
                                        // opens.
                                        restoreFromBackupFile();
                                    }
                                };
                                DialogHelper.showDialog(PersonDataActivity.this, builder);
                            }
                            break;
                            case 1: {
                                // Shares the picked backup by its path.
                                BrowserSettingUtils.shareFile(PersonDataActivity.this, backupFile.getPath());
                            }
                            break;
                            case 2: {
                                DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(PersonDataActivity.this);
                                builder.title = getString(R.string.delete);
                                builder.message = getString(R.string.delete_confirm_describe);
                                builder.negativeText = getString(R.string.cancel);
                                builder.positiveText = getString(R.string.delete);
                                builder.positiveListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // A null backupFile or a failed delete() both give
                                        // delete_failed.
                                        int msg = backupFile != null && backupFile.delete() ? R.string.delete_success : R.string.delete_failed;
                                        ToastUtils.showToast(PersonDataActivity.this, msg);
                                    }
                                };
                                DialogHelper.showDialog(PersonDataActivity.this, builder);
                            }
                            break;
                        }
                    }
                });
                optionsDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Request 666 returns a content URI. copyToFile copies it into a local file, which is then
     * restored. Request 3005 reopens the backup dialog only if the "video" media permission check
     * now passes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 666:
                // With no data or no URI, nothing happens and no toast appears.
                if (data != null && data.getData() != null) {
                    try {
                        File file = BackupFileUtil.copyToFile(data.getData(), this);
                        restoreFromFile(file);
                    } catch (Exception e) {
                        // An exception while copying or starting the restore ends here and shows
                        // restore_failed.
                        e.printStackTrace();;
                        ToastUtils.showToast(this, R.string.restore_failed);
                    }
                }
                break;
            case 3005:
                if (PermissionDialogs.hasMediaPermission(this, "video")) {
                    showBackupRestoreDialog();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // When ClickGuard.isClickAllowed() returns false, the click is dropped and no branch runs.
        if (!ClickGuard.isClickAllowed()) {
            return;
        }
        int id = v.getId();
        if (R.id.pref_clear_private_data_exit == id) {
            showClearDataOnExitDialog();
        } else if (id == R.id.pref_clear_private_data) {
            AndroidUtil.start(this, ClearDataActivity.class);
        } else if (id == R.id.pref_backup_restore) {
            // Without the "video" media permission, a request is made with argument 2. The dialog
            // then opens later from onPermissionsGranted or onActivityResult.
            if (PermissionDialogs.hasMediaPermission(this, "video")) {
                showBackupRestoreDialog();
            } else {
                PermissionDialogs.requestStoragePermission(this, 2);
            }
        } else if (id == R.id.pref_restore_default) {
            DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
            builder.title = getString(R.string.setting);
            builder.message = getString(R.string.setting_reset_default_tip);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.confirm);
            // Reset order: turn off update auto-check, clear all settings, apply defaults, reload
            // the switches, mark the change, then reapply orientation. The orientation comes from
            // "LockWindowStyle" read after the reset, or 0 if absent.
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UpdateManager.getInstance().setAutoCheckEnabled(false);
                    AppPrefs.getInstance().clearAllSettings();
                    AppPrefs.getInstance().resetToDefault();
                    loadPrefStates();
                    setPreferenceChanged(true);
                    OrientationLocker.applyOrientation(PersonDataActivity.this,
                            AppPrefs.getInstance().getInt("LockWindowStyle", 0));
                    ToastUtils.showToast(PersonDataActivity.this, R.string.succeed);
                }
            };
            DialogHelper.showDialog(this, builder);
        } else if (id == R.id.pref_password_management) {
            AutoFillSettingActivity.start(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityThemeHelper.applyTheme(this);
    }

    /**
     * The save-password toggle marks preferenceChanged. The restore-last toggle only stores its
     * value.
     */
    @Override
    public void onCheckedChanged2(View view, CompoundButton button, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.pref_save_password) {
            AppPrefs.getInstance().putBoolean("prisario_save_password", isChecked);
            setPreferenceChanged(true);
        } else if (id == R.id.pref_restore_last) {
            AppPrefs.getInstance().putBoolean("prisario_restore_trace_web", isChecked);
        }
    }

    /**
     * Mirrors onPermissionsDenied: request code 3004 opens the backup dialog once permission is
     * granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> arg1) {
        if (requestCode == 3004) {
            showBackupRestoreDialog();
        }
    }
}
