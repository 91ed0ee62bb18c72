/*
 * Shows the history list in one fragment container. On back, if the fragment is in select mode,
 * the press leaves select mode instead of closing the screen.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import app.bookmark.HistoryFragment;

import fast.explorer.web.browser.R;

import ads.InterstitialAds;

public class HistoryActivity extends WebBaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, HistoryActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setEnabled(true);
        // The tag "HistoryStyleAFragment" is how onBackPressed finds this fragment again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HistoryFragment(), "HistoryStyleAFragment").commit();
    }

    @Override
    public void onBackPressed() {
        // A null lookup, or a fragment not in select mode, lets back close the activity normally.
        HistoryFragment historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("HistoryStyleAFragment");
        if (historyFragment != null && historyFragment.isInSelectMode()) {
            historyFragment.exitSelectMode();
        } else {
            super.onBackPressed();
        }
    }
}
