/*
 * Shows the open browser tabs either as a stacked deck (mosaic) or in a RecyclerView as cards or a
 * list, with both views reading the same tabs list that subclasses fill through ensureTabsLoaded.
 * initView fetches the TabManager and thumbnail source, loads tabs, wires the adapter and picks a
 * layout. captureThumbnails starts per-tab thumbnail loads, and refreshAndScroll sets
 * thumbnailsCaptured so deck views show bitmaps, then scrolls to the current tab. Removal from
 * either view goes through removeTab, then picks a neighbour as the new current tab when the
 * removed one was current.
 */
package app.tabs;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;
import com.prisario.stackview.views.DeckChildView;
import com.prisario.stackview.views.DeckView;

import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;

import app.home.HomeToolbar;

import app.find.WebViewController;

import app.adapter.TabListAdapter;

import app.dialog2.DisplayMode;

import app.thumbnail.ThumbnailLoader;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import app.util.ListUtils;
import util.AppHandler;

import listener.ItemClickListener;

import incognito.IncognitoState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class TabsFragment extends BaseTabFragment implements ItemClickListener<RecyclerView.ViewHolder>
{

    public static final int LAYOUT_CARDS = 0;
    public static final int LAYOUT_MOSAIC = 1;
    public static final int LAYOUT_LIST = 2;
    /**
     * Backs both the deck (through deckListener.getData) and every TabListAdapter, so a change
     * here reaches both views once they are notified.
     */
    protected final ArrayList<CustomWebView> tabs = new ArrayList<>();
    protected TabListAdapter tabsAdapter;
    protected TabManager tabManager;
    /**
     * 是否有因为缓存完成的的缩略图更新
     */
    protected boolean thumbnailsCaptured = false;
    /**
     * Passed to ThumbnailLoader.getThumbnail as the source of cached thumbnails; initView throws
     * if WebViewController supplies none.
     */
    protected HomeToolbar thumbnailCache;
    protected float cornerRadius;
    protected DeckView<CustomWebView> deckView;
    protected RecyclerView tabsRecyclerView;
    /**
     * When true, removing the last tab hands it to TabManager with an incognito-match flag and
     * calls updateCurrentTab(false) instead of reloading tabs.
     */
    public boolean autoSelectTab = true;
    /**
     * Holds LAYOUT_CARDS, LAYOUT_MOSAIC or LAYOUT_LIST, read from preferences in applyViewMode and
     * used to pick the view in refreshAndScroll and scrollToCurrentTab.
     */
    protected int viewMode = 0;
    protected final DeckView.Callback<CustomWebView> deckListener = new DeckView.Callback<CustomWebView>()
    {

        @Override
        public ArrayList<CustomWebView> getData()
        {
            return tabs;
        }

        @Override
        public void loadViewData(WeakReference<DeckChildView<CustomWebView>> taskViewRef, CustomWebView tab)
        {
            bindTaskView(tab, taskViewRef.get());

            // Thumbnails are looked up only once refreshAndScroll has set the flag; views bound
            // earlier show title and color only.
            if (thumbnailsCaptured)
            {
                Bitmap bitmap = ThumbnailLoader.getInstance().getThumbnail(thumbnailCache, tab);
                taskViewRef.get().setThumbnail(tab, bitmap);
            }
        }

        @Override
        public void onItemClick(CustomWebView tab)
        {
            onTabsChanged();
            tabManager.setCurrentWebView(tab);
            updateCurrentTab(true);
        }

        @Override
        public void onViewDismissed(CustomWebView tab, int index)
        {
            // Read before removal so the check below still knows whether the dismissed tab was the
            // current one.
            CustomWebView currentTab = tabManager.getCurrentWebView();
            removeTab(tab);
            // When removal empties the list, removeTab has already handled it, so no neighbour is
            // chosen.
            if (ListUtils.getSize(tabs) == 0)
            {
                return;
            }

            if (tab.equals(currentTab))
            {
                // Picks the tab that slid into the removed slot, or the new last tab: with tabs A,
                // B, C and current C dismissed at index 2, the size becomes 2 so B is selected;
                // dismissing current B at index 1 selects C.
                if (index == tabs.size())
                {
                    tabManager.setCurrentWebView(tabs.get(index - 1));
                } else
                {
                    tabManager.setCurrentWebView(tabs.get(index));
                }
            }
            deckView.notifyDataSetChanged();
            // Rebinds the current tab's view so it gets the highlight color bindTaskView gives the
            // current tab.
            DeckChildView<CustomWebView> taskView = getCurrentTaskView();
            if (taskView != null)
            {
                bindTaskView(tabManager.getCurrentWebView(), taskView);
            }
        }

        @Override
        public void onDeckEmpty()
        {
            // Nothing to do
        }

        @Override
        public void unloadViewData(DeckChildView<CustomWebView> tabTaskView, CustomWebView tab)
        {
            // Nothing to do
        }
    };

    private void removeTab(CustomWebView webView)
    {
        tabs.remove(webView);
        // When the last tab goes and autoSelectTab is set, the second argument tells TabManager
        // whether the tab's incognito flag matches the global incognito state; otherwise false is
        // passed and an emptied list is refilled through ensureTabExists.
        if (ListUtils.getSize(tabs) == 0 && autoSelectTab)
        {
            tabManager.removeWebView(webView, webView.isTraceless() == IncognitoState.getInstance().isIncognito());
            updateCurrentTab(false);
        } else
        {
            tabManager.removeWebView(webView, false);
            if (ListUtils.getSize(tabs) == 0)
                ensureTabExists();
        }

    }


    public abstract void onTabsChanged();

    public abstract void ensureTabsLoaded();

    public void applyViewMode()
    {

        if (deckView == null || tabsRecyclerView == null)
        {
            return;
        }
        // Falls back to rememberedViewMode when nothing is stored; a value outside the three
        // layouts leaves visibility and adapter unchanged.
        viewMode = AppPrefs.getInstance().getInt("key_tab_view_as", rememberedViewMode);
        switch (viewMode)
        {
            case LAYOUT_CARDS:
            case LAYOUT_LIST:
                tabsRecyclerView.setVisibility(View.VISIBLE);
                deckView.setVisibility(View.GONE);
                // Cards and list share the RecyclerView, so a fresh adapter with the chosen layout
                // type is set each time.
                tabsRecyclerView.removeAllViews();
                tabsAdapter = new TabListAdapter(tabs, activity, tabManager);
                tabsAdapter.setLayoutType(viewMode);
                tabsAdapter.setListener(this);
                tabsRecyclerView.setAdapter(tabsAdapter);
                break;
            case LAYOUT_MOSAIC:
                tabsRecyclerView.setVisibility(View.GONE);
                deckView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View v, int p)
    {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int p)
    {
        // Taps during a running item animation are ignored, so a quick second tap does not act on
        // positions the last removal is still shifting.
        RecyclerView.ItemAnimator itemAnimator = tabsRecyclerView.getItemAnimator();
        if (itemAnimator != null && itemAnimator.isRunning())
        {
            return;
        }
        if (v.getId() == R.id.item_remove)
        {
            CustomWebView currentTab = tabManager.getCurrentWebView();
            CustomWebView webViewToRemove = tabs.get(p);
            removeTab(webViewToRemove);
            if (ListUtils.getSize(tabs) == 0)
            {
                return;
            }
            tabsAdapter.notifyItemRemoved(p);
            // Same neighbour rule as the deck: with three tabs and the current last one removed at
            // p 2, the count is 2, so p drops to 1 and that tab becomes current and is redrawn.
            if (webViewToRemove.equals(currentTab) && tabsAdapter.getItemCount() > 0)
            {
                if (p == tabsAdapter.getItemCount())
                {
                    p--;
                }
                tabManager.setCurrentWebView(tabs.get(p));
                tabsAdapter.notifyItemChanged(p);
            }

        } else
        {
            // A tap anywhere other than the remove button selects that tab.
            onTabsChanged();
            updateCurrentTab(true);
            tabManager.setCurrentWebView(tabs.get(p));
        }
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View v, int p, MotionEvent e)
    {
        return false;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_tab;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState)
    {
        // Both collaborators must exist; throw null raises a NullPointerException before any view
        // is wired.
        tabManager = WebViewController.getInstance().getBrowser();
        thumbnailCache = WebViewController.getInstance().getListener();
        if (tabManager == null || thumbnailCache == null)
        {
            throw null;
        }
        // Tabs are loaded before the adapter is built so the first adapter already sees them.
        ensureTabsLoaded();
        deckView = rootView.findViewById(R.id.deck_view);
        tabsRecyclerView = rootView.findViewById(R.id.tabs_recycler_view);
        if (deckView == null || tabsRecyclerView == null)
        {
            throw null;
        }

        // The 5dp radius in pixels is used by bindTaskView to round each deck card.
        cornerRadius = BrowserHelper.dpToPx(context, 5.0F);
        // Night mode is copied into the deck once here; refreshTabs does not update this field.
        deckView.nightMode = ThemeManager.getInstance().isNightMode();
        tabsRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // The 100 ms remove animation also bounds how long onItemClick ignores taps after a
        // removal.
        itemAnimator.setRemoveDuration(100L);
        tabsRecyclerView.setItemAnimator(itemAnimator);
        tabsAdapter = new TabListAdapter(tabs, activity, tabManager);
        tabsAdapter.setListener(this);
        tabsRecyclerView.setAdapter(tabsAdapter);
        applyViewMode();
    }

    @Override
    public void onDestroy()
    {
        // Detaches the layout listener before BaseTabFragment.onDestroy unregisters the theme
        // listener.
        deckView.removeOnLayoutChangeListener(layoutChangeListener);
        super.onDestroy();
    }


    public boolean ensureTabExists()
    {
        if (ListUtils.getSize(tabs) == 0)
        {
            ensureTabsLoaded();
        }
        // Returns true when the list is still empty after the reload attempt, false once at least
        // one tab exists.
        return ListUtils.getSize(tabs) == 0;
    }

    public abstract void updateCurrentTab(boolean fromUser);

    public DeckChildView<CustomWebView> getCurrentTaskView()
    {
        // Null when the deck has not built a view for the current tab.
        return deckView.getTaskViewMap().get(tabManager.getCurrentWebView());
    }

    public int getCurrentTabIndex()
    {
        for (int i = 0; i < tabs.size(); i++)
        {
            // Matches by reference, not equals.
            if (tabs.get(i) == tabManager.getCurrentWebView())
                return i;
        }
        // With no match this falls back to the last index, which is -1 for an empty list.
        return tabs.size() - 1;
    }

    public int getTabCount()
    {
        return ListUtils.getSize(tabs);
    }


    public void captureThumbnails()
    {
        // Reset so views bound while the deck initializes don't fetch thumbnails until loading is
        // done.
        thumbnailsCaptured = false;
        deckView.initialize(deckListener);
        if (ListUtils.getSize(tabs) == 0)
        {
            // With no tabs there is nothing to load, so the flag is set at once.
            thumbnailsCaptured = true;
            return;
        }
        for (int i = 0; i < tabs.size(); i++)
        {
            // The third argument is true only for the final tab, marking the last load of the
            // batch.
            ThumbnailLoader.getInstance().loadThumbnail(this, tabs.get(i), i == (tabs.size() - 1));
        }
    }

    public void bindTaskView(CustomWebView currentTab, DeckChildView<CustomWebView> taskView)
    {
        if (currentTab == null || taskView == null)
        {
            return;
        }

        String title = currentTab.getTitle();
        if (TextUtils.isEmpty(title))
        {
            title = context.getString(R.string.new_tab);
        }
        int main_text_color = ThemeManager.getInstance().getTextColor();
        // The current tab gets the default theme color and every other tab the theme text color;
        // an empty title shows the new tab string.
        taskView.bindData(currentTab, null, title,
                currentTab.equals(tabManager.getCurrentWebView()) ? context.getResources().getColor(R.color.theme_color_default) : main_text_color);
        // Setup the outline provider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On API 21 and later the first child is clipped to a rectangle rounded by
            // cornerRadius, sized from the view each time the outline is requested.
            taskView.getChildAt(0).setOutlineProvider(new ViewOutlineProvider()
            {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline)
                {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
            taskView.getChildAt(0).setClipToOutline(true);
        }
    }

    public void refreshAndScroll()
    {
        // Setting the flag first makes later loadViewData calls attach thumbnails too.
        thumbnailsCaptured = true;
        switch (viewMode)
        {
            case LAYOUT_CARDS:
            case LAYOUT_LIST:
                tabsAdapter.notifyDataSetChanged();
                break;
            case LAYOUT_MOSAIC:
                // Only deck views that already exist get a thumbnail here; tabs without one get it
                // when loadViewData binds them.
                HashMap<CustomWebView, DeckChildView<CustomWebView>> viewMap = deckView.getTaskViewMap();
                if (viewMap == null || viewMap.size() == 0)
                {
                    break;
                }
                for (CustomWebView customWebView : tabs)
                {
                    DeckChildView<CustomWebView> taskView = viewMap.get(customWebView);
                    if (taskView != null)
                    {
                        taskView.setThumbnail(customWebView, ThumbnailLoader.getInstance().getThumbnail(thumbnailCache, customWebView));
                    }
                }
                break;
        }
        // The scroll is posted to AppHandler with a 100 ms delay instead of running inside this
        // call.
        AppHandler.getInstance().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollToCurrentTab();
            }
        }, 100);
    }

    // Re-lays out the current task view when its width no longer matches the deck
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            DeckChildView<CustomWebView> taskView = getCurrentTaskView();
            // Re-measures only when widths differ, not on every layout pass.
            if (taskView != null && taskView.getWidth() != deckView.getWidth())
            {
                taskView.measure(deckView.getWidth(), deckView.getHeight());
                taskView.layout(0, 0, deckView.getWidth(), deckView.getHeight());
            }
        }
    };

    public void scrollToCurrentTab()
    {
        switch (viewMode)
        {
            case LAYOUT_MOSAIC:
                deckView.scrollToTab(getCurrentTabIndex());
                break;
            case LAYOUT_CARDS:
            case LAYOUT_LIST:
                tabsRecyclerView.scrollToPosition(getCurrentTabIndex());
                break;
            default:
                break;

        }
    }

    /**
     * Computed once when the class loads: mosaic when DisplayMode is not in grid mode, cards
     * otherwise; it is only the default for the stored preference.
     */
    public static final int rememberedViewMode = !DisplayMode.isGridMode() ? LAYOUT_MOSAIC : LAYOUT_CARDS;

}
