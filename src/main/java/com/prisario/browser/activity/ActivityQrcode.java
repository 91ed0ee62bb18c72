/*
 * Hosts the QR code screen: it sets up the toolbar and, on Android 6.0 and later, asks for the
 * camera before calling applyUiSettings. The grant comes back through onRequestPermissionsResult
 * under request code 1023. There a refusal goes to onCameraPermissionDenied along with whether the
 * system would still show a rationale. onActivityResult handles request code 2 by dismissing open
 * dialogs, then either calling applyUiSettings or ending the activity, depending on the storage
 * permission state.
 */
package com.prisario.browser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.AndroidUtil;
import app.dialog3.DialogController;

import fast.explorer.web.browser.R;

public class ActivityQrcode extends ActivityBase {

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // QRCode activity
        setContentView(R.layout.activity_qr_code);
        Toolbar toolbar = findViewById(R.id.qr_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        updateActionBarHeight();

        // Below API 23 the request is skipped and applyUiSettings runs at once; on newer versions
        // a missing camera grant starts the request and leaves applyUiSettings to the callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1023);
        } else {
            applyUiSettings();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            DialogController.dismissAll(this);
            // Any state other than PERMISSION_DENIED counts as allowed here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                applyUiSettings();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    private void applyUiSettings() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1023) {
            // An empty grant array, which the platform delivers when the request is interrupted,
            // is treated the same as a refusal.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // ask is true when the user refused but did not choose to stop being asked, so a
                // later request can still show the system prompt.
                onCameraPermissionDenied(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA));
            } else {
                applyUiSettings();
            }
        }
    }

    public void onCameraPermissionDenied(boolean ask) {
    }
}
