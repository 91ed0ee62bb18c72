/*
 * Opens SearchFragment inside the fragment container of the shared activity_tab_manager layout;
 * the static start method launches it with a plain intent.
 */
package com.prisario.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.browser.activity.base.WebBaseActivity;

import settings.SearchFragment;

import fast.explorer.web.browser.R;

public class SearchActivity extends WebBaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_manager;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The fragment is placed with replace under the tag "FragmentSearch".
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new SearchFragment(), "FragmentSearch").commit();
    }
}
