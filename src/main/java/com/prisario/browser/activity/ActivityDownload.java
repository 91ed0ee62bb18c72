/*
 * Shows two pages in a tabbed pager, offline pages first and downloads second, and opens on the
 * downloads page when the launching intent sets the "key_show_download" flag. initViews builds the
 * pager once. onBackPressed asks the visible page whether leaving is allowed before the activity
 * closes. showPage and applyUiSettings let other code move to or read the current page, and both
 * do nothing or return 0 before the pager exists.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import theme.ThemeManager;

import com.google.android.material.tabs.TabLayout;
import app.base.DataRefresher;
import app.bookmark.DownloadFragment;
import app.bookmark.OfflineFragment;
import app.adapter.TabPagerAdapter;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownload extends ActivityBase {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // down load activity
        toolbar = findViewById(R.id.download_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
        // Order matters: index 0 is the offline page and index 1 the downloads page, matching the
        // titles below and the index chosen for the show-download flag.
        List<DataRefresher> fragments = new ArrayList<>();
        fragments.add(new OfflineFragment());
        fragments.add(new DownloadFragment());
        List<String> titleList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.offline_page));
        titleList.add(getResources().getString(R.string.download));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titleList);
        viewPager.setAdapter(pagerAdapter);
        Intent intent = getIntent();
        // The page is selected before setupWithViewPager, so the tab strip starts on the same item
        // when it attaches.
        if (intent != null) {
            if (intent.getBooleanExtra("key_show_download", false)) {
                viewPager.setCurrentItem(1);
            }
        }
        tabLayout.setupWithViewPager(viewPager);

        updateActionBarHeight();
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().registerView(toolbar);
        ThemeManager.getInstance().registerView(tabLayout);
    }

    public void showPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public void onBackPressed() {
        // The visible fragment is found by the tag the adapter builds from the pager id and
        // current index. Anything that is not an OfflineFragment is treated as a DownloadFragment.
        // The activity closes only when that page reports it can go back; otherwise the press does
        // nothing.
        DataRefresher fragment = (DataRefresher) getSupportFragmentManager().findFragmentByTag(pagerAdapter.fragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        boolean canGoBack = fragment instanceof OfflineFragment
                ? ((OfflineFragment) fragment).canGoBack()
                : ((DownloadFragment) fragment).canGoBack();
        if (canGoBack) {
            super.onBackPressed();
        }
    }

    public int applyUiSettings() {
        // Returns 0 before the views are built, which is the same index as the offline page.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }
}
