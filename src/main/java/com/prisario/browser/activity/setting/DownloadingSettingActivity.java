/*
 * Runs the download settings screen: which app handles downloads, where files are saved, and
 * whether APK files are deleted after install. initView binds the three rows and fills them from
 * stored prefs, and onClick sends taps on the downloader and path rows to their pickers. The
 * downloader is stored in AppPrefs as a package name, and this app's own package means the
 * built-in one. onResume re-checks any other stored package on a background executor and falls
 * back to built-in when it is gone or disabled. Path choices go to StoragePathManager through an
 * internal/external dialog or a document-tree picker answered in onActivityResult.
 */
package com.prisario.browser.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.ModernPrefItemView;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import util.AppHandler;
import util.ClickGuard;
import util.ToastUtils;
import util.DebugConfig;

import java.util.ArrayList;
import java.util.List;

import dialog.OptionsDialog;
import dialog.SingleChoiceDialog;

import dialog.BottomDialog;
import dialog.SingleChoiceDialog.ChoiceListener;

import app.prefs.AppPrefs;
import executor.BackgroundExecutor;

import config.FeatureFlags;

import q3.DownloaderRegistry.DownloaderInfo;
import v7.ActivityThemeHelper;
import app.prefs.BrowserHelper;

import storage.StoragePathManager;

import q3.DownloaderRegistry;

public class DownloadingSettingActivity extends WebBaseActivity
        implements View.OnClickListener, ModernPrefItemView.CheckedChangedListener {
    private Toolbar toolbar;
    /**
     * Its summary shows the chosen downloader's label and is set both by the picker and by
     * onResume.
     */
    private ModernPrefItemView downloadManagerItem;
    /**
     * Its summary shows the display form of the current download path and is refreshed after every
     * path change.
     */
    private ModernPrefItemView downloadPathItem;

    /**
     * Chooses the download location in one of two ways, depending on
     * FeatureFlags.useScopedStorage(). With the flag on, the option dialog appears only when the
     * external storage path is non-empty; otherwise the method does nothing. With the flag off,
     * the system folder picker opens and its answer arrives in onActivityResult under request code
     * 1201.
     */
    private void selectDownloadPath() {
        //弹出选择框，让用户选择内部存储还是外部存储，只有存在外部存储路径才显示此选项
        if (FeatureFlags.getInstance().useScopedStorage()) {
            if (!TextUtils.isEmpty(StoragePathManager.getInstance().getExternalStoragePath())) {
                OptionsDialog optionsDialog =
                        new OptionsDialog(
                                this,
                                new int[]{
                                        R.string.setting_internal_storage, R.string.setting_external_storage});
                optionsDialog.setListener(
                        new OptionsDialog.OptionsDialogListener() {
                            @Override
                            public void onOptionSelected(int index) {
                                // Index follows the array order above: 0 is internal storage and 1
                                // is external; any other index leaves the setting as it was.
                                switch (index) {
                                    case 0:
                                        StoragePathManager.getInstance().setUseExternalStorage(false);
                                        break;
                                    case 1:
                                        StoragePathManager.getInstance().setUseExternalStorage(true);
                                        break;
                                }
                                // Recomputing the path after the flag change keeps the summary set
                                // on the next line in step with the new choice.
                                StoragePathManager.getInstance().updateStoragePath();
                                downloadPathItem.setSummery(BrowserHelper.getDownloadPathDisplay(DownloadingSettingActivity.this));
                            }
                        });
                optionsDialog.show();
                return;
            }
        } else {
            //弹出外部存储路径选取框
            try {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // Starts the picker at the tree URI previously saved in StoragePathManager.
                intent.putExtra(
                        "android.provider.extra.INITIAL_URI", Uri.parse(StoragePathManager.getInstance().getTreeUri()));
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

                // 1201 must match the case in onActivityResult, or the chosen folder is never
                // saved.
                startActivityForResult(intent, 1201);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a single-choice list whose first entry is always the built-in downloader, followed by
     * each registry downloader that is installed and enabled, in registry order.
     * enabledDownloaders stays aligned with labels shifted by one, so a label index i > 0 maps to
     * enabledDownloaders[i - 1]. Example: with three registry entries of which only the second is
     * installed and matches the stored package, labels has two entries and selIndex is 1; picking
     * index 1 stores that second entry's package.
     */
    private void showDownloaderPicker() {
        String currentPkg = AppPrefs.getInstance().getDownloaderPackage();
        final PackageManager pm = getPackageManager();

        List<DownloaderInfo> downloaders = DownloaderRegistry.getDownloaders();
        // 仅包含已安装且可用的下载器，顺序与列表中第1项之后的选项一致
        List<DownloaderInfo> enabledDownloaders = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.build_in_downloader));

        // Stays 0, the built-in entry, when no enabled registry entry matches the stored package,
        // including when this app's own package is stored.
        int selIndex = 0;
        for (int i = 0; i < downloaders.size(); i++) {
            try {
                DownloaderInfo info = downloaders.get(i);
                // Throws for a package that is not installed; the catch below skips that entry and
                // the loop goes on with the rest.
                PackageInfo pkgInfo = pm.getPackageInfo(info.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pkgInfo != null && pkgInfo.applicationInfo != null && pkgInfo.applicationInfo.enabled) {
                    enabledDownloaders.add(info);
                    // Read after the add, so the size equals this entry's position in labels.
                    if (currentPkg.equals(info.getPackageName())) selIndex = enabledDownloaders.size();
                    CharSequence downloaderName = pm.getApplicationLabel(pkgInfo.applicationInfo);
                    // Falls back to the registry name when the system gives an empty app label.
                    labels.add(TextUtils.isEmpty(downloaderName) ? info.getName() : downloaderName.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SingleChoiceDialog dialog = new SingleChoiceDialog(DownloadingSettingActivity.this, labels, selIndex, new ChoiceListener() {
            @Override
            public void onItemClick(int which) {
            }

            @Override
            public void onItemSelected(BottomDialog dialog, int index) {
                downloadManagerItem.setSummery(labels.get(index));

                // Index 0 is stored as this app's own package, which onResume and this picker both
                // read as the built-in downloader.
                if (index == 0) {
                    AppPrefs.getInstance().setDownloaderPackage(
                            DownloadingSettingActivity.this.getPackageName());
                } else {
                    DownloaderInfo info = enabledDownloaders.get(index - 1);
                    AppPrefs.getInstance().setDownloaderPackage(info.getPackageName());
                }
                dialog.dismiss();
            }
        });
        dialog.show(getString(R.string.download_manager), null, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.settings_tb);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        downloadManagerItem = findViewById(R.id.pref_download_manager);
        downloadManagerItem.setOnClickListener(this);
        downloadPathItem = findViewById(R.id.pref_download_path);
        downloadPathItem.setOnClickListener(this);
        downloadPathItem.setSummery(BrowserHelper.getDownloadPathDisplay(this));
        ModernPrefItemView deleteApkAfterInstalledItem = findViewById(R.id.pref_delete_apk_after_installed);
        deleteApkAfterInstalledItem.setChecked(AppPrefs.getInstance().isAutoDeleteApkAfterInstalled());
        deleteApkAfterInstalledItem.setCheckedChangedListener(this);
    }

    @Override
    public int getToolbarColor() {
        // Returns one of two fixed ARGB colors, chosen by ThemeManager's night mode;
        // GeneralSettingsActivity uses the same pair.
        return ThemeManager.getInstance().isNightMode() ? 0xff171b21 : 0xfff6f7f9;
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        // Applied after the base class updates the bars, so the toolbar follows the current theme.
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_downloading_setting;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1201: {
                // Null data or a null URI, as after backing out of the picker, leaves the stored
                // path unchanged.
                if (data != null) {
                    Uri treeUri = data.getData();
                    if (treeUri != null) {
                        try {
                            DebugConfig.log("devlog", "Select Storage Uri = : " + treeUri.toString());
                            // 保存所选目录后持久化该目录的读写权限
                            if (StoragePathManager.getInstance().saveTreeUri(treeUri)) {
                                getContentResolver()
                                        .takePersistableUriPermission(
                                                treeUri,
                                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            // Refreshed whether or not saveTreeUri accepted the URI.
                            downloadPathItem.setSummery(BrowserHelper.getDownloadPathDisplay(this));
                        } catch (Exception e) {
                            // An exception from saving, taking the permission or refreshing shows
                            // a failure toast and leaves the summary as it was.
                            ToastUtils.showToast(this, R.string.sdcard_path_tip_failed);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard refuses are dropped; the rest are routed by view id to the
        // downloader or path picker.
        if (!ClickGuard.isClickAllowed()) return;
        int viewId = v.getId();
        if (viewId == R.id.pref_download_manager) {
            showDownloaderPicker();
        } else if (viewId == R.id.pref_download_path) {
            selectDownloadPath();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String packageName = AppPrefs.getInstance().getDownloaderPackage();
        // This app's own package means the built-in downloader, so no package lookup is needed.
        if (packageName.equals(getPackageName())) {
            if (downloadManagerItem != null) {
                downloadManagerItem.setSummery(R.string.build_in_downloader);
            }
        } else {
            //查询已安装的下载器是否还有效
            BackgroundExecutor.getExecutor().execute(
                    new java.lang.Runnable() {
                        @Override
                        public void run() {
                            try {
                                android.content.pm.PackageManager pm = getPackageManager();
                                PackageInfo packageInfo =
                                        pm.getPackageInfo(packageName, android.content.pm.PackageManager.GET_ACTIVITIES);
                                String name = null;
                                // Each branch that cannot produce a name resets the stored
                                // downloader to this app's package: missing package info, a
                                // disabled app, or an empty label with no registry name.
                                if (packageInfo != null
                                        && packageInfo.applicationInfo != null) {
                                    if (packageInfo.applicationInfo.enabled) {
                                        CharSequence pkgName =
                                                pm.getApplicationLabel(packageInfo.applicationInfo);
                                        if (!android.text.TextUtils.isEmpty(pkgName)) {
                                            name = pkgName.toString();
                                        } else {
                                            // An empty system label falls back to the registry
                                            // name for that package; if that is also empty the
                                            // preference is reset and the summary below shows the
                                            // built-in label.
                                            DownloaderInfo downloaderInfo =
                                                    DownloaderRegistry.findByPackage(
                                                            packageInfo.packageName);
                                            if (downloaderInfo != null) {
                                                name = downloaderInfo.getName();
                                            }
                                            if (android.text.TextUtils.isEmpty(name)) {
                                                AppPrefs.getInstance().setDownloaderPackage(
                                                        DownloadingSettingActivity.this.getPackageName());
                                            }
                                        }
                                    } else {
                                        AppPrefs.getInstance().setDownloaderPackage(
                                                DownloadingSettingActivity.this.getPackageName());
                                    }
                                } else {
                                    AppPrefs.getInstance().setDownloaderPackage(
                                            DownloadingSettingActivity.this.getPackageName());
                                }
                                // Copied into a final local so the posted Runnable can read it.
                                String finalName = name;
                                AppHandler.getInstance().post(new java.lang.Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty name, which always follows a reset to the
                                        // built-in package, shows the built-in label.
                                        if (android.text.TextUtils.isEmpty(finalName)) {
                                            downloadManagerItem.setSummery(R.string.build_in_downloader);
                                        } else {
                                            downloadManagerItem.setSummery(finalName);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // getPackageInfo throws for an uninstalled package, so a removed
                                // downloader lands here: the preference is reset to built-in and
                                // its label is shown.
                                AppPrefs.getInstance().setDownloaderPackage(
                                        DownloadingSettingActivity.this.getPackageName());
                                AppHandler.getInstance().post(
                                        new java.lang.Runnable() {
                                            @Override
                                            public void run() {
                                                downloadManagerItem.setSummery(R.string.build_in_downloader);
                                            }
                                        });
                                DebugConfig.logError("SettingAdvanceFg", e);
                            }
                        }
                    });
        }
        ActivityThemeHelper.applyTheme(this);
    }

    @Override
    public void onCheckedChanged2(View checkableItem, CompoundButton buttonView, boolean isChecked) {
        // Only the APK row registers this listener; the new state is saved straight to prefs.
        if (checkableItem.getId() == R.id.pref_delete_apk_after_installed) {
            AppPrefs.getInstance().setAutoDeleteApk(isChecked);
        }
    }
}
