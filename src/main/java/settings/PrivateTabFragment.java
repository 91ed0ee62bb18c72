/*
 * Tab list page for traceless tabs, the counterpart of the normal page: it keeps only traceless
 * web views, and onTabsChanged turns incognito on. It uses its own layout, with an empty view that
 * is shown while no tabs exist. Choosing a tab closes the tab manager through the parent fragment.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.webviewlib.CustomWebView;

import fast.explorer.web.browser.R;

import app.find.WebViewController;
import app.tabs.TabsFragment;

import util.AppHandler;

import incognito.IncognitoState;

public class PrivateTabFragment extends TabsFragment {

    private View emptyView;

    @Override
    public void scrollToCurrentTab() {
        // Same as the normal page: modes 0 and 2 use the recycler list, mode 1 scrolls the deck
        // after 100 ms.
        switch (viewMode) {
            case 0:
            case 2:
                tabsRecyclerView.scrollToPosition(getCurrentTabIndex());
                break;
            case 1:
                AppHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deckView.scrollToTab(getCurrentTabIndex());
                    }
                }, 100);
                break;
        }
    }

    @Override
    public void onTabsChanged() {
        IncognitoState.getInstance().setIncognito(true);
    }

    @Override
    public void ensureTabsLoaded() {
        // Cleared and refilled on each call with only the traceless views.
        tabs.clear();
        for (int i = 0; i < WebViewController.getInstance().getViewCount(); i++) {
            final CustomWebView view = WebViewController.getInstance().getViewAt(i);
            if (view.isTraceless()) {
                tabs.add(view);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_trackless;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(rootView, inflater, savedInstanceState);
        captureThumbnails();
        // Found after super.initView; ensureTabExists then runs once so the empty view matches the
        // starting tab count.
        emptyView = rootView.findViewById(R.id.empty_view);
        ensureTabExists();
    }

    @Override
    public boolean ensureTabExists() {
        // emptyView is null until initView runs, so earlier calls skip the visibility update and
        // only delegate.
        if (emptyView != null) {
            emptyView.setVisibility(getTabCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return super.ensureTabExists();
    }

    @Override
    public void updateCurrentTab(boolean newTab) {
        // Ignores newTab and closes the whole manager, which also deletes the current view's
        // thumbnail.
        final TabManagerFragment tabManagerFragment = (TabManagerFragment) getParentFragment();
        if (tabManagerFragment != null) {
            tabManagerFragment.clearAndFinish();
        }
    }
}
