package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;
import settings.TabManagerFragment;

/**
 * The tab switcher: hosts the tab manager page (normal and private tabs) over the main screen.
 */
public class TabManagerActivity extends WebBaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, TabManagerActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Added once: after a re-creation the fragment manager brings the page back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new TabManagerFragment(), TabManagerFragment.TAG).commit();
        }
    }
}
