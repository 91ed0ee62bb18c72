/*
 * Shows the offline pages list by placing an OfflineFragment in the container under a fixed tag,
 * with interstitial ads suppressed while this screen is open; back presses are offered to that
 * fragment first.
 */
package com.prisario.browser.activity;

import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import ads.InterstitialAds;

import app.bookmark.OfflineFragment;

public class OfflineWebActivity extends WebBaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setSuppressed(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new OfflineFragment(),
                "OfflineWebStyleDFragment").commit();
    }

    public void onNightModeChanged(boolean enable) {
    }

    public void onProgressChanged(int newProgress) {
    }

    public void onFullScreenChanged(boolean fullScreen) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public void onBackPressed() {
        // Looks the fragment up by the tag used in initView; the activity closes only when the
        // fragment is missing or does not consume back.
        OfflineFragment fragment = (OfflineFragment) getSupportFragmentManager()
                .findFragmentByTag("OfflineWebStyleDFragment");
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
