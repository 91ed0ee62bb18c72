/*
 * Shows the browser's tabs in a two-page pager: page 0 lists normal tabs and page 1 traceless
 * tabs, and each page fragment is later found through the adapter's fragment tag. Selecting a page
 * scrolls that page to the current tab and recolors the background and status bar. A handler runs
 * delayed work: message 0 rebuilds the page fragments after a configuration change, and message 1
 * sets incognito from the visible page and leaves. The back button, a confirmed clear and message
 * 1 call clearAndFinish, which deletes the current view's thumbnail file and then finishes the
 * activity.
 */
package settings;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.webviewlib.CustomWebView;
import com.google.android.material.tabs.TabLayout;

import app.adapter.TabPagerAdapter;
import app.dialog.ViewAsDialog;
import app.dialog3.DialogHelper;
import app.find.WebViewController;
import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.tabs.BaseTabFragment;
import app.tabs.TabsFragment;

import fast.explorer.web.browser.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import theme.ThemeManager;
import util.FileUtil;
import util.WindowStyler;

import incognito.IncognitoState;

import ads.InterstitialAds;

public class TabManagerFragment extends BaseTabFragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    public static final String TAG = TabManagerFragment.class.getSimpleName();

    private ViewPager pager;
    /**
     * Backs the adapter in page order: index 0 is the normal page and 1 the private page, matching
     * the titles list.
     */
    private ArrayList<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    private ViewAsDialog tabDialog;

    private final Handler handler = new TabHandler(this);

    private static class TabHandler extends Handler {
        /**
         * Held weakly so a delayed message does not keep the fragment reachable after it is gone;
         * a cleared reference drops the message.
         */
        private final WeakReference<TabManagerFragment> host;

        TabHandler(TabManagerFragment host) {
            this.host = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TabManagerFragment fragment = host.get();
            if (fragment == null) return;
            switch (msg.what) {
                case 0: { // Refresh fragments
                    // Rebuilds both pages in order after onConfigurationChanged emptied the list,
                    // then tells the adapter.
                    fragment.fragments.clear();
                    fragment.fragments.add(new NormalTabFragment());
                    fragment.fragments.add(new PrivateTabFragment());
                    fragment.pagerAdapter.notifyDataSetChanged();
                    break;
                }
                case 1: { // Leave the tab manager in the mode of the current page
                    try {
                        // Finds the visible page by the tag the adapter derives from the pager id
                        // and current index; instanceof is false for null, so a missing fragment
                        // leaves incognito off.
                        Fragment tabPagerFragment = fragment.getChildFragmentManager()
                                .findFragmentByTag(fragment.pagerAdapter.fragmentTag(
                                        fragment.pager.getId(), fragment.pager.getCurrentItem()
                                ));
                        IncognitoState.getInstance().setIncognito(tabPagerFragment instanceof PrivateTabFragment);
                        fragment.clearAndFinish();
                        WebViewController.getInstance().setVisible(false);
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_manager;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Toolbar toolbar = rootView.findViewById(R.id.tool_bar);
        TabLayout tabs = rootView.findViewById(R.id.tabs_title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon acts as a system back press rather than clearAndFinish, so
                // no thumbnail file is deleted on this path.
                activity.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.tab_manager_menu);
        toolbar.setOnMenuItemClickListener(this);

        pager = rootView.findViewById(R.id.pager);
        fragments = new ArrayList<>();
        fragments.add(new NormalTabFragment());
        fragments.add(new PrivateTabFragment());

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.normal_mode));
        titles.add(getString(R.string.no_trace_mode));
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);
        // Opens on the private page when incognito is on; this runs before the listener is added,
        // so the first selection does not trigger onPageSelected.
        pager.setCurrentItem(IncognitoState.getInstance().isIncognito() ? 1 : 0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Both pages are looked up again on each selection, and only the one at the
                // selected position is scrolled.
                NormalTabFragment normalFragment = (NormalTabFragment) getChildFragmentManager()
                        .findFragmentByTag(pagerAdapter.fragmentTag(pager.getId(), 0));
                PrivateTabFragment privateFragment = (PrivateTabFragment) getChildFragmentManager()
                        .findFragmentByTag(pagerAdapter.fragmentTag(pager.getId(), 1));
                if (position == 0) {
                    if (normalFragment != null) {
                        normalFragment.scrollToCurrentTab();
                    }
                } else {
                    if (privateFragment != null) {
                        privateFragment.scrollToCurrentTab();
                    }
                }
                // Page 1 uses one fixed color and page 0 a night or day gray; refreshTabs and
                // applyStatusBarColor repeat the same three colors and must stay in step with
                // this.
                rootView.setBackgroundColor(position == 1 ? 0xff27253b
                        : ThemeManager.getInstance().isNightMode() ? 0xff242527 : 0xff504f50);
                applyStatusBarColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rootView.findViewById(R.id.clear_tab).setOnClickListener(this);
        rootView.findViewById(R.id.add_tab).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);

        // The view-as dialog opens by itself only once: the preference defaults to true and is set
        // to false right after showing.
        if (AppPrefs.getInstance().getBoolean("key_tab_view_as_dialog", true)) {
            tabDialog = new ViewAsDialog(activity, new ViewAsDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming reapplies the view mode on both pages.
                    refreshFragments();
                }
            });
            tabDialog.show();
            AppPrefs.getInstance().putBoolean("key_tab_view_as_dialog", false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_tab:
                // Nothing happens when the visible page has no fragment yet or has no tabs, so no
                // confirmation is shown for an empty list.
                if (pager.getCurrentItem() == 0) {
                    NormalTabFragment tabPagerFragment =
                            (NormalTabFragment) getChildFragmentManager().findFragmentByTag(pagerAdapter.fragmentTag(pager.getId(), 0));
                    if (tabPagerFragment == null || tabPagerFragment.getTabCount() == 0) {
                        return;
                    }
                } else {
                    PrivateTabFragment tabPagerFragment =
                            (PrivateTabFragment) getChildFragmentManager().findFragmentByTag(pagerAdapter.fragmentTag(pager.getId(), 1));
                    if (tabPagerFragment == null || tabPagerFragment.getTabCount() == 0) {
                        return;
                    }
                }
                DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
                builder.title = activity.getString(R.string.close_tab);
                builder.message = activity.getString(pager.getCurrentItem() == 0 ? R.string.close_all_normal_tabs : R.string.close_all_private_tabs);
                builder.negativeText =  activity.getString(R.string.cancel);
                builder.positiveText =  activity.getString(R.string.confirm);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first argument is true when the private page is showing.
                        WebViewController.getInstance().setScrollbars(pager.getCurrentItem() == 1, true);
                        dialog.dismiss();
                        clearAndFinish();
                    }
                };
                DialogHelper.showDialog(activity, builder);
                break;
            case R.id.add_tab:
                // When the ad call runs this callback, message 1 is queued 100 ms later and leaves
                // in the mode of the visible page.
                InterstitialAds.show(activity, true, new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                });
                break;
            case R.id.back:
                clearAndFinish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped for a change that arrives before initView created the adapter; emptying the list
        // and notifying removes the old pages at once.
        if (pagerAdapter != null && fragments != null) {
            fragments.clear();
            pagerAdapter.notifyDataSetChanged();
            // Refresh the fragment
            handler.removeMessages(0);
            // Any pending message 0 is removed just before this, so a burst of changes gives one
            // rebuild 300 ms after the last one.
            handler.sendEmptyMessageDelayed(0, 300);
        }
        if (tabDialog != null) {
            tabDialog.updateWindowLayout(newConfig);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.view_as) {
            // Each click builds a new dialog and replaces the stored reference that
            // onConfigurationChanged passes layout changes to.
            tabDialog = new ViewAsDialog(activity, new ViewAsDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    refreshFragments();
                }
            });
            tabDialog.show();
        }
        // Returning false reports the menu item as not consumed.
        return false;
    }

    @Override
    public void refreshTabs() {
        super.refreshTabs();
        rootView.setBackgroundColor(IncognitoState.getInstance().isIncognito() ? 0xff27253b
                : ThemeManager.getInstance().isNightMode() ? 0xff242527 : 0xff504f50);
        applyStatusBarColor(IncognitoState.getInstance().isIncognito() ? 1 : 0);
    }

    public void clearAndFinish() {
        CustomWebView view = WebViewController.getInstance().getCurrentView();
        // With no current view the hash stays 0, so the path ends in web0.jpg; a view hashing to
        // 12345 maps to web12345.jpg under webDirectory plus the package name.
        int hashCode = 0;
        if (view != null) {
            hashCode = view.hashCode();
        }
        FileUtil.deleteRecursively(new File(BrowserHelper.webDirectory + activity.getPackageName() + "/web" + hashCode + ".jpg"));
        activity.finish();
    }

    public void applyStatusBarColor(int tab) {
        // Any value other than 1 is treated as the normal page.
        int color = tab == 1 ? 0xff27253b
                : ThemeManager.getInstance().isNightMode() ? 0xff242527 : 0xff504f50;
        WindowStyler.setStatusBarColor(activity, color, false);
    }

    public void refreshFragments() {
        // Skipped while detached, because getChildFragmentManager throws when the fragment has no
        // host.
        if (isAdded()) {
            // Refresh the normal TAB
            Fragment normalFragment = (Fragment) getChildFragmentManager()
                    .findFragmentByTag(pagerAdapter.fragmentTag(pager.getId(), 0));
            if (normalFragment instanceof TabsFragment) {
                ((TabsFragment) normalFragment).applyViewMode();
            }
            // Refresh the privacy TAB
            Fragment privateFragment = (Fragment) getChildFragmentManager()
                    .findFragmentByTag(pagerAdapter.fragmentTag(pager.getId(), 1));
            if (privateFragment instanceof TabsFragment) {
                ((TabsFragment) privateFragment).applyViewMode();
            }
        }
    }
}
