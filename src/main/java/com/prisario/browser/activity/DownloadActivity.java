/*
 * Hosts two pages in a swipeable pager: offline pages at position 0 and downloads at position 1.
 * Toolbar menu clicks, back presses and sort choices are routed to whichever page is current. Menu
 * item visibility is recomputed from the current fragment's selection state and item count
 * whenever the page changes, or when a fragment calls updateMenuState or setSelectionMode. Each
 * page stores its sort choice as a string in AppPrefs under its own key, and that string is mapped
 * back to a dialog row when the sort dialog opens.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.view.CustomViewPager;
import com.prisario.browser.activity.base.WebBaseActivity;

import app.adapter.TabPagerAdapter;
import app.bookmark.DownloadFragment;
import app.bookmark.OfflineFragment;
import app.prefs.AppPrefs;

import fast.explorer.web.browser.R;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

import util.DensityUtils;

import t7.SortDialog;

import ads.InterstitialAds;

public class DownloadActivity extends WebBaseActivity implements Toolbar.OnMenuItemClickListener, ViewPager.OnPageChangeListener {

    private Toolbar toolbar;
    private View tabsLayout;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private TabPagerAdapter adapter;

    /**
     * Maps a stored sort string to a row of the sort dialog, whose rows are built as name, size,
     * most recent, type. So "fileName" gives 0, "totalSize" gives 1 and "type" gives 3, while
     * "date", a missing key or any unrecognised value gives 2.
     */
    private int getSortIndex(String key) {
        String sortBy = AppPrefs.getInstance().getString(key, "date");
        int sort = 2;
        if ("date".equals(sortBy)) {
            sort = 2;
        } else if ("fileName".equals(sortBy)) {
            sort = 0;
        } else if ("totalSize".equals(sortBy)) {
            sort = 1;
        } else if ("type".equals(sortBy)) {
            sort = 3;
        }
        return sort;
    }

    /**
     * Any current fragment that is not a DownloadFragment is cast to OfflineFragment, so the pager
     * must hold only these two fragment types.
     */
    private boolean isSelectionMode() {
        Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        boolean isSelectionMode;
        if (fragment instanceof DownloadFragment) {
            isSelectionMode = ((DownloadFragment) fragment).isEditMode();
        } else {
            isSelectionMode = ((OfflineFragment) fragment).isSelectMode();
        }
        return isSelectionMode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        InterstitialAds.setEnabled(true);
        toolbar = findViewById(R.id.download_tb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.download_menu);
        toolbar.setOnMenuItemClickListener(this);

        tabsLayout = findViewById(R.id.tabs_layout);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.pager);

        // The order here fixes the page indices (0 offline, 1 downloads), which the intent check
        // below and the title list both rely on.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new OfflineFragment());
        fragmentList.add(new DownloadFragment());

        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.offline_page));
        titleList.add(getResources().getString(R.string.download));

        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        Intent intent = getIntent();
        // An intent carrying "key_show_download" as true opens on the downloads page; otherwise
        // the pager starts on the offline page.
        if (null != intent && intent.getBooleanExtra("key_show_download", false)) {
            viewPager.setCurrentItem(1);
        }
        // The tabs are built from the adapter's titles and select the pager's current page, so the
        // position chosen above is shown in the tab strip.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        ThemeManager.getInstance().applyTabLayout(tabLayout);
    }

    /**
     * Called as a page enters or leaves selection mode. The intercept view becomes clickable to
     * catch touches, swiping between pages is locked, the tab strip is hidden, the navigation icon
     * changes and the menu is refreshed.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        findViewById(R.id.intercept_view).setClickable(isSelectionMode);
        viewPager.setCanScroll(!isSelectionMode);
        tabsLayout.setVisibility(isSelectionMode ? View.GONE : View.VISIBLE);
        updateNavigationIcon(isSelectionMode);
        updateMenuState();
    }

    /**
     * Applies only the touch interception and paging lock of setSelectionMode, leaving the tabs,
     * the icon and the menu as they are.
     */
    public void setInterceptMode(boolean enter) {
        findViewById(R.id.intercept_view).setClickable(enter);
        viewPager.setCanScroll(!enter);
    }

    /**
     * In selection mode, edit and sort are hidden and search keeps its last visibility. Otherwise
     * search, edit and sort are shown together only when the current page has at least one item;
     * for example, an empty downloads list hides all three.
     */
    public void updateMenuState() {
        boolean selectionMode = isSelectionMode();
        if (selectionMode) {
            toolbar.getMenu().findItem(R.id.edit).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_sort_by).setVisible(false);
        } else {
            boolean itemCount = false;
            Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof DownloadFragment) {
                itemCount = ((DownloadFragment) fragment).getItemCount() > 0;
            }
            if (fragment instanceof OfflineFragment) {
                itemCount = ((OfflineFragment) fragment).getItemCount() > 0;
            }
            toolbar.getMenu().findItem(R.id.menu_search).setVisible(itemCount);
            toolbar.getMenu().findItem(R.id.edit).setVisible(itemCount);
            toolbar.getMenu().findItem(R.id.menu_sort_by).setVisible(itemCount);
        }
    }

    public void setSelectedTitle(int size) {
        // The count is passed as the format argument of the selected_items string resource.
        String str = String.format(getString(R.string.selected_items), size);
        toolbar.setTitle(str);
    }

    public void updateNavigationIcon(boolean isSelectionMode) {
        toolbar.setNavigationIcon(isSelectionMode ? R.drawable.ic_clear_text_24dp : R.drawable.ic_back_24dp);
        // The theme is reapplied after swapping the drawable so that the new icon picks up the
        // current toolbar styling.
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onBackPressed() {
        // Looks up the fragment instance the FragmentManager holds, using the adapter's tag for
        // this pager id and position. If that fragment's onBackPressed returns true, the press is
        // consumed. A null lookup matches neither instanceof check, so the activity's normal back
        // handling runs.
        Fragment f = getSupportFragmentManager().findFragmentByTag(adapter.fragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
        if ((f instanceof OfflineFragment && ((OfflineFragment) f).onBackPressed())
                || (f instanceof DownloadFragment && ((DownloadFragment) f).onBackPressed())) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final Fragment fragment = adapter.getItem(viewPager.getCurrentItem());
        switch (item.getItemId()) {
            case R.id.edit:
                if (fragment instanceof DownloadFragment) {
                    ((DownloadFragment) fragment).enterEditMode(null);
                } else {
                    ((OfflineFragment) fragment).enterSelectMode(null);
                }
                break;
            case R.id.menu_sort_by:
                if (fragment instanceof DownloadFragment) {
                    final DownloadFragment downloadFragment = (DownloadFragment) fragment;
                    // An empty downloads list opens no dialog, but the click is still reported as
                    // handled.
                    if (downloadFragment.getListAdapter().getItemCount() <= 0) {
                        return true;
                    }
                    int sortIndex = getSortIndex("prisario_download_sort_by");

                    // The dialog reports the chosen row position, not a resource id, so this order
                    // must match getSortIndex and the 0 to 3 branches in onSortSelected.
                    List<Integer> menuList = new ArrayList<>();
                    menuList.add(R.string.name);
                    menuList.add(R.string.size);
                    menuList.add(R.string.download_sort_most_recent);
                    menuList.add(R.string.type);

                    new SortDialog(this, new SortDialog.SortListener() {
                        @Override
                        public void onSortSelected(int resId) {
                            String sortBy;
                            // Name sorting goes through loadSortedFiles, size and date through
                            // loadFiles with the key, and type through its own loader. The
                            // preference is saved only after one of these four rows; any other
                            // value returns without saving.
                            if (resId == 0) {
                                downloadFragment.loadSortedFiles(true, "fileName");
                                sortBy = "fileName";
                            } else if (resId == 1) {
                                downloadFragment.loadFiles("totalSize");
                                sortBy = "totalSize";
                            } else if (resId == 2) {
                                downloadFragment.loadFiles("date");
                                sortBy = "date";
                            } else if (resId == 3) {
                                downloadFragment.loadFilesByType();
                                sortBy = "type";
                            } else {
                                return;
                            }
                            AppPrefs.getInstance().putString("prisario_download_sort_by", sortBy);

                        }
                    }, DensityUtils.dp2px(this, 196f), sortIndex, menuList).show(findViewById(R.id.download_tb), Gravity.TOP | Gravity.RIGHT);
                    // Consumes the click here; the offline branch instead breaks and reaches the
                    // final return false.
                    return true;
                } else {
                    final OfflineFragment offlineFragment = (OfflineFragment) fragment;
                    if (offlineFragment.getItemCount() <= 0) {
                        return true;
                    }
                    int sortIndex = getSortIndex("prisario_offline_web_sort_by");

                    // Only three rows are offered, so the offline page has no type sort.
                    List<Integer> menuList = new ArrayList<>();
                    menuList.add(R.string.name);
                    menuList.add(R.string.size);
                    menuList.add(R.string.download_sort_most_recent);

                    new SortDialog(this, new SortDialog.SortListener() {
                        @Override
                        public void onSortSelected(int resId) {
                            String sortBy;
                            if (resId == 0) {
                                sortBy = "fileName";
                                AppPrefs.getInstance().putString("prisario_offline_web_sort_by", sortBy);
                            } else if (resId == 1) {
                                sortBy = "totalSize";
                                AppPrefs.getInstance().putString("prisario_offline_web_sort_by", sortBy);
                            } else if (resId == 2) {
                                sortBy = "date";
                                AppPrefs.getInstance().putString("prisario_offline_web_sort_by", sortBy);
                            }
                            // The offline fragment is only told to reload; no sort key is passed
                            // to it. The reload happens for every reported row, including one that
                            // saved nothing.
                            offlineFragment.reloadFiles();
                        }
                    }, DensityUtils.dp2px(this, 196f), sortIndex, menuList).show(findViewById(R.id.download_tb), Gravity.TOP | Gravity.RIGHT);
                }
                break;
            case R.id.menu_search:
                // On the downloads page search opens the file type filter; on the offline page it
                // starts a scan.
                if (fragment instanceof DownloadFragment) {
                    ((DownloadFragment) fragment).initFileTypeFilter();
                } else {
                    ((OfflineFragment) fragment).startScan();
                }
                break;
        }
        // Reached by edit, offline sort and search, which all report the click as unhandled.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pages differ in item count and selection state, so the menu is recalculated on each
        // switch.
        updateMenuState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turn off long-press behaviour on the tabs
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // A tab is skipped if getTabAt returns null.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setLongClickable(false);
                // The tooltip text is cleared only below API 21 or above 23; on 21 to 23 it is
                // left as it is.
                if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT > 23) {
                    TooltipCompat.setTooltipText(tab.view, "");
                }
            }
        }
    }
}
