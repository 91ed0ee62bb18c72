/*
 * Lets the user choose where downloads are saved and which app handles them. The path row either
 * offers an internal or external choice through StoragePathManager, or starts the system folder
 * picker, whose result is handled in onActivityResult. The manager row lists the built-in
 * downloader followed by each registry entry whose package info can be read and is enabled, then
 * stores the chosen package name in AppPrefs. onResume resolves the stored package's label on a
 * background executor and resets the preference to this app's own package when that package or its
 * label cannot be found. It then posts the label to the UI thread.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import storage.StoragePathManager;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import util.DebugConfig;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import dialog.OptionsDialog;
import dialog.SingleChoiceDialog;

import q3.DownloaderRegistry;

import dialog.BottomDialog;
import dialog.SingleChoiceDialog.ChoiceListener;

import app.prefs.AppPrefs;

import executor.BackgroundExecutor;

import config.FeatureFlags;


import q3.DownloaderRegistry.DownloaderInfo;

import app.prefs.BrowserHelper;

public class DownloadSettingActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView locationText;
    private TextView managerText;

    private void chooseDownloadPath() {
        // In the scoped-storage branch, an empty external storage path makes the tap return
        // without showing any dialog.
        if (FeatureFlags.getInstance().useScopedStorage()) {
            if (TextUtils.isEmpty(StoragePathManager.getInstance().getExternalStoragePath())) {
                return;
            }
            OptionsDialog optionsDialog = new OptionsDialog(this,
                    new int[]{R.string.setting_internal_storage, R.string.setting_external_storage});
            optionsDialog.setListener(new OptionsDialog.OptionsDialogListener() {
                @Override
                public void onOptionSelected(int index) {
                    // Index 0 selects internal storage and index 1 selects external. Any index
                    // still recomputes the path and refreshes the label.
                    if (index == 0) {
                        StoragePathManager.getInstance().setUseExternalStorage(false);
                    } else if (index == 1) {
                        StoragePathManager.getInstance().setUseExternalStorage(true);
                    }
                    // The path is recomputed after the flag changes, so the displayed location
                    // reflects the new choice.
                    StoragePathManager.getInstance().updateStoragePath();
                    locationText.setText(BrowserHelper.getDownloadPathDisplay(DownloadSettingActivity.this));
                }
            });
            optionsDialog.show();
            return;
        }
        try {
            // The folder picker starts at the stored tree URI and uses request code 1201, which
            // onActivityResult matches. Any exception, such as no activity able to handle the
            // intent, is swallowed, and nothing is shown.
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            intent.putExtra("android.provider.extra.INITIAL_URI",
                    Uri.parse(StoragePathManager.getInstance().getTreeUri()));
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            startActivityForResult(intent, 1201);
        } catch (Exception e) {
        }
    }

    private void chooseDownloadManager() {
        String currentPackage = AppPrefs.getInstance().getDownloaderPackage();
        PackageManager packageManager = getPackageManager();
        List<DownloaderInfo> downloaders = DownloaderRegistry.getDownloaders();
        List<DownloaderInfo> validDownloaders = new ArrayList<>();
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.build_in_downloader));
        // Options index 0 is the built-in downloader, so each valid downloader sits one position
        // after its index in validDownloaders, and the preselection defaults to built-in.
        int choiceIndex = 0;
        for (int i = 0; i < downloaders.size(); i++) {
            try {
                DownloaderInfo downloaderInfo = downloaders.get(i);
                // A package that cannot be looked up throws, is logged, and is left out of both
                // lists, which keeps them aligned.
                PackageInfo packageInfo = packageManager.getPackageInfo(downloaderInfo.getPackageName(), 1);
                if (packageInfo != null && packageInfo.applicationInfo.enabled) {
                    validDownloaders.add(downloaderInfo);
                    if (currentPackage.equals(downloaderInfo.getPackageName())) {
                        // The size is read after the add, giving the entry's position in options.
                        // For example, the third valid downloader gets index 3.
                        choiceIndex = validDownloaders.size();
                    }
                    CharSequence label = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    // When the installed app has an empty label, the registry's name is shown
                    // instead.
                    options.add(TextUtils.isEmpty(label)
                            ? downloaderInfo.getName()
                            : label.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new SingleChoiceDialog(this, options, choiceIndex, new ChoiceListener() {
            @Override
            public void onItemClick(int i) {
            }

            @Override
            public void onItemSelected(BottomDialog dialog, int index) {
                // Index 0 stores this app's own package, which onResume treats as the built-in
                // downloader. Any other index maps back with index - 1, so index 2 picks
                // validDownloaders.get(1).
                managerText.setText(options.get(index));
                AppPrefs.getInstance().setDownloaderPackage(
                        index == 0 ? DownloadSettingActivity.this.getPackageName()
                                : validDownloaders.get(index - 1).getPackageName());
                dialog.dismiss();
            }
        }).show(getString(R.string.download_manager), null, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.setting_download_path_layout).setOnClickListener(this);
        findViewById(R.id.setting_download_manager_layout).setOnClickListener(this);
        locationText = findViewById(R.id.setting_download_location_text);
        managerText = findViewById(R.id.setting_download_manager_text);
        // Only the path label is set here; the download manager label is filled in onResume.
        locationText.setText(BrowserHelper.getDownloadPathDisplay(this));
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        // The background color and toolbar theme are applied after the base class updates the
        // bars, following the current night mode.
        rootView.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? 0xFF1A1E27 : 0xFFF8FAFB);
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_setting;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are recognised by the request code and the presence of returned data.
        if (requestCode == 1201 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    DebugConfig.log("debuglog", "Select Storage Uri = : " + uri.toString());
                    // A persistable read and write grant is taken only when StoragePathManager
                    // accepts the URI. The label is refreshed either way, and any exception shows
                    // the failure toast.
                    if (StoragePathManager.getInstance().saveTreeUri(uri)) {
                        getContentResolver().takePersistableUriPermission(uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    locationText.setText(BrowserHelper.getDownloadPathDisplay(this));
                } catch (Exception ex) {
                    ToastUtils.showToast(this, R.string.sdcard_path_tip_failed);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_download_path_layout) {
            chooseDownloadPath();
        } else if (id == R.id.setting_download_manager_layout) {
            chooseDownloadManager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String currentPackage = AppPrefs.getInstance().getDownloaderPackage();
        // This app's own package means the built-in downloader, so no package lookup is needed.
        if (currentPackage.equals(getPackageName())) {
            managerText.setText(R.string.build_in_downloader);
        } else {
            // The package lookup runs on a background executor. Every change to managerText is
            // posted back with runOnUiThread.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                private void setBuildInLabel() {
                    managerText.setText(R.string.build_in_downloader);
                }

                @Override
                public void run() {
                    try {
                        PackageManager packageManager = getPackageManager();
                        PackageInfo packageInfo = packageManager
                                .getPackageInfo(currentPackage, 1);
                        String label = null;
                        // A missing or disabled package resets the preference to built-in. The
                        // label stays null, so the built-in text is shown.
                        if (packageInfo == null || !packageInfo.applicationInfo.enabled) {
                            AppPrefs.getInstance().setDownloaderPackage(getPackageName());
                        } else {
                            CharSequence appLabel = packageManager
                                    .getApplicationLabel(packageInfo.applicationInfo);
                            // If the app label is empty, the registry name is tried. If that is
                            // also empty, the preference is reset and the built-in text is shown.
                            if (TextUtils.isEmpty(appLabel)) {
                                DownloaderInfo info = DownloaderRegistry
                                        .findByPackage(packageInfo.packageName);
                                label = info == null ? null : info.getName();
                                if (TextUtils.isEmpty(label)) {
                                    AppPrefs.getInstance().setDownloaderPackage(getPackageName());
                                }
                            } else {
                                label = appLabel.toString();
                            }
                        }
                        // The label is copied into an effectively final local so the inner
                        // Runnable can capture it.
                        String finalLabel = label;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(finalLabel)) {
                                    managerText.setText(R.string.build_in_downloader);
                                } else {
                                    managerText.setText(finalLabel);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any failure during lookup, such as an uninstalled package, resets the
                        // preference to this app and shows the built-in label on the UI thread.
                        AppPrefs.getInstance().setDownloaderPackage(getPackageName());
                        runOnUiThread(this::setBuildInLabel);
                        DebugConfig.logError("SettingAdvanceFg", e);
                    }
                }
            });
        }
    }
}
