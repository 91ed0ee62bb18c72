/*
 * Tab list page for ordinary tabs: it fills its list with the web views that are not traceless,
 * and onTabsChanged turns incognito off. Choosing a tab closes the whole tab manager through the
 * parent fragment.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.webviewlib.CustomWebView;

import app.find.WebViewController;
import app.tabs.TabsFragment;

import util.AppHandler;

import incognito.IncognitoState;

public class NormalTabFragment extends TabsFragment {

    @Override
    public void scrollToCurrentTab() {
        // viewMode 0 and 2 scroll the recycler list, 1 scrolls the deck view after a 100 ms post
        // on AppHandler, and any other value does nothing.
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
        IncognitoState.getInstance().setIncognito(false);
    }

    @Override
    public void ensureTabsLoaded() {
        // Rebuilt from scratch on each call, so closed views and views that became traceless drop
        // out of the list.
        tabs.clear();
        for (int i = 0; i < WebViewController.getInstance().getViewCount(); i++) {
            final CustomWebView view = WebViewController.getInstance().getViewAt(i);
            if (!view.isTraceless()) {
                tabs.add(view);
            }
        }
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(rootView, inflater, savedInstanceState);
        captureThumbnails();
    }

    @Override
    public void updateCurrentTab(boolean newTab) {
        // The newTab flag is ignored; with no parent fragment nothing happens, otherwise the
        // manager deletes the current thumbnail and finishes.
        final TabManagerFragment tabManagerFragment = (TabManagerFragment) getParentFragment();
        if (tabManagerFragment != null) {
            tabManagerFragment.clearAndFinish();
        }
    }
}
