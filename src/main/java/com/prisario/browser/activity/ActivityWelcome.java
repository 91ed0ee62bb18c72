/*
 * Runs the launch screen. On Android 6.0 and later it asks for storage and fine location. Only
 * once storage is granted or not needed does applyUiSettings make the layout visible, initialise
 * the deep link handler, create the app folder and mark the app as initialised. Two and a half
 * seconds later the deep link handler runs, then ActivityMain starts with the launching intent's
 * data and type and this activity ends. When storage is refused, showPermissionDialog either asks
 * again or opens the system app details screen, whose return arrives in onActivityResult under
 * request code 2; Cancel or the back key ends the activity.
 */
package com.prisario.browser.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import core.browser.main.intent.DeepLinkHandler;

import com.prisario.browser.util.ThemeUtil;
import com.lb.library.AndroidUtil;
import util.AppContext;
import util.FileUtil;
import util.AppHandler;
import app.dialog3.DialogHelper;
import app.dialog3.DialogController;

import fast.explorer.web.browser.R;

import java.io.File;
import java.util.ArrayList;

public class ActivityWelcome extends ActivityBase {
    private View rootView;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        rootView = findViewById(R.id.root);
        // When the app is already initialised and this screen is not the task root, the splash is
        // skipped and the main screen opens without a transition animation.
        if (!isTaskRoot() && AppContext.getInstance().isInitialized()) {
            AndroidUtil.start(this, ActivityMain.class);
            overridePendingTransition(0, 0);
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> needs = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                needs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                needs.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // Returning here keeps the root view hidden until onRequestPermissionsResult calls
            // applyUiSettings.
            if (needs.size() > 0) {
                requestPermissions(needs.toArray(new String[needs.size()]), 1);
                return;
            }
        }
        applyUiSettings();
    }

    /**
     * alow 是否允许 权限询问弹框
     */
    public void showPermissionDialog(final boolean alow) {
        // alow comes from shouldShowRequestPermissionRationale. When true, the system prompt can
        // still appear, so OK asks again. When false, the user chose not to be asked, so the
        // positive button opens the app settings page instead.
        CommonDialog.DialogParams build = ThemeUtil.createDialog(this);
        // With cancelling and outside touches turned off, the dialog closes only through its
        // buttons or the back key handler.
        build.cancelable = false;
        build.cancelOnTouchOutside = false;
        build.title = getString(R.string.m_permission_title);
        build.message = getString(alow ? R.string.m_permission_message : R.string.m_permission_storage_ask_again);
        build.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AndroidUtil.end(ActivityWelcome.this);
            }
        };
        build.negativeText = getString(R.string.cancel);
        build.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (alow) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    String packageName = ActivityWelcome.this.getPackageName();
                    Uri uri = Uri.fromParts("package", packageName, null);
                    intent.setData(uri);
                    startActivityForResult(intent, 2);
                }
            }
        };
        build.positiveText = getString(alow ? android.R.string.ok : R.string.m_permission_positive);
        build.keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of back is acted on, so one press ends the activity once;
                // returning false leaves the event to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    DialogManager.dismissAll();
                    AndroidUtil.end(ActivityWelcome.this);
                }
                return false;
            }
        };
        CommonDialog.show(this, build);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean shouldSkipWelcome() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Coming back from the settings page re-checks storage only: granted continues
            // start-up, and anything else ends the activity.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                applyUiSettings();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Storage is searched for in the returned arrays because the request may hold storage
            // and location or location alone. -1 means storage was not requested, which counts as
            // granted. The location result is not checked.
            int storageIndex = -1;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    storageIndex = i;
                }
            }
            // An empty result, as delivered when the request is interrupted, does nothing and
            // leaves the screen hidden.
            if (grantResults.length > 0) {
                if (storageIndex == -1 || grantResults[storageIndex] == PackageManager.PERMISSION_GRANTED) {
                    applyUiSettings();
                } else if (grantResults[storageIndex] == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog(ActivityCompat.shouldShowRequestPermissionRationale(ActivityWelcome.this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
            }
        }
    }

    public void applyUiSettings() {
        rootView.setVisibility(View.VISIBLE);

        DeepLinkHandler.init(this.getApplicationContext());

        // The folder path is ThemeUtil.ROOT_DIR followed by the package name and a slash.
        FileUtil.createDir(new File(ThemeUtil.ROOT_DIR + getPackageName() + "/"));
        // This flag is what lets a later launch that is not the task root skip straight to the
        // main screen in initViews.
        AppContext.getInstance().setInitialized(true);

        // open the main screen after a short delay
        AppHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main screen starts only from the callback passed to DeepLinkHandler.handle,
                // so nothing opens until that handler runs it.
                DeepLinkHandler.handle(ActivityWelcome.this, new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityWelcome.this, ActivityMain.class);
                        Intent intent2 = ActivityWelcome.this.getIntent();
                        // Forwarding the data and its type lets a link or file the app was opened
                        // with reach the main screen.
                        if (intent2 != null && intent2.getData() != null) {
                            intent.setDataAndType(intent2.getData(), intent2.getType());
                        }
                        ActivityWelcome.this.startActivity(intent);
                        AndroidUtil.end(ActivityWelcome.this);
                    }
                });
            }
        }, 2500L);

    }
}
