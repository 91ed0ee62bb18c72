/*
 * Hosts the home grid: a RecyclerView of saved home pages and special tiles that attach2 and
 * detach2 add to and remove from a container. Entries load from BrowserDatabase on a background
 * executor and reach the adapter through a post to AppHandler. Page clicks and the add tile go
 * through InterstitialAds.show, with the real action passed as a callback. URL opens are deferred
 * 100 ms through HomePageHandler, which removes any queued message of the same kind first, so only
 * the latest request runs. Banner display needs both the visible flag set by onResume/onPause and
 * attachment.
 */
package app.home2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.appwall.GiftEntity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.util.CatchExceptionLayoutManager;

import app.adapter.HomeAdapter;
import app.prefs.AppPrefs;
import app.database2.BrowserDatabase;
import app.find.WebViewController;
import app.prefs.BrowserHelper;

import ads.InterstitialAds;

import drag.AdapterDragCallback;

import executor.BackgroundExecutor;

import fast.explorer.web.browser.R;

import gift.GiftManager;

import incognito.IncognitoState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.prisario.browser.entity.HomePageItem;

import app.base.BaseAdapter2;
import app.base.BaseViewHolder;
import listener.ItemClickListener;

import config.AppConfig;

import util.DebugConfig;
import util.DensityUtils;
import util.DisplayUtils;
import app.util.ListUtils;
import util.AppHandler;
import util.ToastUtils;

public class HomePageDisplay implements ItemClickListener<BaseViewHolder> {


    /**
     * Holds the display through a WeakReference, so queued delayed messages do not keep it alive.
     * A message that arrives after it has been collected is ignored.
     */
    public static class HomePageHandler extends Handler {
        private final WeakReference<HomePageDisplay> activityRef;

        HomePageHandler(HomePageDisplay homePage) {
            this.activityRef = new WeakReference<>(homePage);
        }

        // 100: load query, 101: add-page dialog, 102: refresh banner, 103: load in background tab
        @Override
        public void handleMessage(Message message) {
            HomePageDisplay homePage = this.activityRef.get();
            if (homePage != null) {
                int what = message.what;
                if (what == 100) {
                    if (message.obj instanceof String) {
                        String url = (String) message.obj;
                        // The load is passed to InterstitialAds.show as a Runnable instead of
                        // running directly.
                        InterstitialAds.show(homePage.activity, true, new Runnable() {
                            @Override
                            public void run() {
                                homePage.activity.loadUrl(url);
                            }
                        });
                    }
                } else if (what == 101) {
                    BrowserHelper.showAddHomePageDialog(homePage.activity, homePage);
                } else if (what == 102) {
                    homePage.maybeShowAd();
                } else if (what == 103) {
                    if (message.obj instanceof String) {
                        String url = (String) message.obj;
                        homePage.activity.runOnUiThread(new Thread(new Runnable() {
                            @Override
                            public void run() {
                                homePage.activity.loadUrlInBackground(url, false);
                                // Clears the queued query after the background load, so a later
                                // submitPendingSearch does not reopen it.
                                homePage.pendingQuery = "";
                            }
                        }));
                    }
                }
            }
        }
    }

    /**
     * True between onResume and onPause. maybeShowAd needs it together with isAttached.
     */
    private boolean visible;
    public MainActivity activity;
    private final ViewGroup container;
    private CatchExceptionLayoutManager layoutManager;
    public HomeAdapter adapter;
    private final RecyclerView recyclerView;
    /**
     * Text that submitPendingSearch opens. An empty string means nothing is pending.
     */
    public String pendingQuery = "";
    public List<String> pendingUrls = new ArrayList<>();
    private final HomePageHandler handler = new HomePageHandler(this);

    public HomePageDisplay(MainActivity homePageActivity, ViewGroup viewGroup) {
        this.activity = homePageActivity;
        this.container = viewGroup;
        this.recyclerView = new RecyclerView(this.activity);
        // Horizontal padding is 8 dp and vertical padding is half that. For example, if dp2px
        // returns 16 px, the top and bottom padding are 8 px.
        int dpToPx = DensityUtils.dp2px(this.activity, 8.0f);
        this.recyclerView.setPadding(dpToPx, dpToPx / 2, dpToPx, dpToPx / 2);
        HomeAdapter homeAdapter = new HomeAdapter(this.activity);
        this.adapter = homeAdapter;
        homeAdapter.setListener(this);
        adapter.setItemMode(1, 1);
        // Must run before setLayoutManager: layoutManager stays null until updateLayoutManager
        // creates it.
        initAdapter();
        updateLayoutManager();
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new AdapterDragCallback(adapter)).attachToRecyclerView(this.recyclerView);
        reloadAdapter();
    }

    private void updateAdapter(final List<HomePageItem> pages) {
        // loadTopSites calls this on a background thread, so setItems is posted to AppHandler. The
        // adapter is read again for null when the post runs.
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                BaseAdapter2 baseRecyclerAdapter = adapter;
                if (baseRecyclerAdapter != null) {
                    baseRecyclerAdapter.setItems(pages);
                }
            }
        });
    }

    @Override
    public boolean onItemLongClick(BaseViewHolder viewHolder, View view, int position) {
        // Only type 3 tiles, which are page entries (cast to PageViewHolder), get the item menu
        // and consume the long click. Every other type returns false.
        int type = adapter.getItemViewType(position);
        if (type != 3) {
            return false;
        }
        BrowserHelper.showHomeItemMenu(this, (HomeAdapter.PageViewHolder)viewHolder, position);
        return true;
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder, View view, final int position) {
        // Dispatch by view type: 1 opens the store page of the first gift entity, if there is one.
        // 2 opens the gift through GiftManager. 3 loads the item's URL and 4 opens the add-page
        // dialog, both behind an interstitial. Any other type is ignored.
        final int i = adapter.getItemViewType(position);
        if (i != 1) {
            if (i != 2) {
                if ((i == 3)) {
                    InterstitialAds.show(this.activity, true, new Runnable() {
                        @Override
                        public void run() {
                            activity.loadUrl(adapter.getItem(position).getUrl(), false);
                        }
                    });
                    return;
                } else if (i != 4) {
                    return;
                } else {
                    InterstitialAds.show(this.activity, true, new Runnable() {
                        @Override
                        public void run() {
                            BrowserHelper.showAddHomePageDialog(activity, HomePageDisplay.this);
                        }
                    });
                    return;
                }
            }
            GiftManager.getInstance().openGift(this.activity);
        } else if (activity.giftEntities != null && activity.giftEntities.size() != 0) {
            // Only the first gift entity is used. An empty or null list does nothing.
            Uri url = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.giftEntities.get(0).getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", url);
            activity.startActivity(intent);
        }
    }

    public void attach2() {
        if (DebugConfig.DEBUG) {
            Log.e("HomePageDiaplay", "attach()");
        }
        // The parent check makes a repeated attach a no-op. Each real attach reloads entries from
        // the database and schedules the banner refresh 200 ms later.
        if (this.recyclerView.getParent() == null) {
            this.container.addView(this.recyclerView);
            loadTopSites();
            scheduleRefresh(200L);
        }
    }

    public void detach2() {
        if (DebugConfig.DEBUG) {
            Log.e("HomePageDiaplay", "detach()");
        }
        if (this.recyclerView.getParent() != null) {
            this.container.removeView(this.recyclerView);
            // Cancels any pending banner refresh and pauses banners while the grid is off screen.
            this.handler.removeMessages(102);
            InterstitialAds.setBannerPaused(true);
        }
    }

    public Bitmap captureBitmap() {
        // The cache bitmap is copied because the cache is destroyed before returning. The result
        // is null when there is no cache or it was recycled.
        this.recyclerView.setDrawingCacheEnabled(true);
        Bitmap bitmap = this.recyclerView.getDrawingCache();
        Bitmap bitmap2 = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap2 = Bitmap.createBitmap(bitmap);
        }
        this.recyclerView.setDrawingCacheEnabled(false);
        this.recyclerView.destroyDrawingCache();
        return bitmap2;
    }

    public void updateLayoutManager() {
        int columns;
        // Large screens use 6 columns in landscape and 5 in portrait; other screens use 5 and 4.
        // For example, a phone in portrait gets 4.
        if (BrowserHelper.isLargeScreen(activity)) {
            columns = DisplayUtils.isLandscape(activity) ? 6 : 5;
        } else {
            columns = DisplayUtils.isLandscape(activity) ? 5 : 4;
        }
        GridLayoutManager gridLayoutManager = layoutManager;
        // The first call creates the manager with a span size of 1 for each item and returns.
        // Later calls only change the span count on the same manager, so the RecyclerView keeps
        // it.
        if (gridLayoutManager == null) {
            layoutManager = new CatchExceptionLayoutManager(activity, columns);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            return;
        }
        gridLayoutManager.setSpanCount(columns);
    }

    public void initAdapter() {
        adapter.setDisplayMode(1);
    }

    public boolean isAttached() {
        return recyclerView.getParent() != null;
    }

    public boolean isShown() {
        return isAttached();
    }

    public void loadTopSites() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateAdapter(BrowserDatabase.getInstance().getHomePages());
            }
        });
    }

    public void notifyDataChanged() {
        HomeAdapter homeAdapter = adapter;
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }

    public void refreshLayout() {
        updateLayoutManager();
    }

    public void release() {
    }

    public void onPause() {
        visible = false;
    }

    public void onResume() {
        visible = true;
        maybeShowAd();
    }

    public void reloadAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void submitPendingSearch(boolean incognito) {
        // TextUtils.isEmpty covers both null and "", so neither opens anything.
        if (!TextUtils.isEmpty(this.pendingQuery)) {
            openUrl(incognito, this.pendingQuery);
        }
    }

    public void openUrl(boolean incognito, String query) {
        // Incognito is switched only when it differs from the requested mode.
        if (IncognitoState.getInstance().isIncognito() != incognito) {
            IncognitoState.getInstance().setIncognito(incognito);
        }
        WebViewController.getInstance().setVisible(false);
        AppPrefs.getInstance().setCurrentPosition(-1);
        Message message = this.handler.obtainMessage();
        message.what = 100;
        message.obj = query;
        // Removing the queued message first means a burst of queries within 100 ms loads only the
        // last one.
        this.handler.removeMessages(100);
        this.handler.sendMessageDelayed(message, 100);
    }

    public void openUrlInBackgroundTab(boolean incognito, String url) {
        // The toast shows at once, but the tab loads 100 ms later when the handler gets message
        // 103.
        ToastUtils.showToast(this.activity, R.string.new_tab_opened);
        WebViewController.getInstance().setEnabledState(false, true);
        AppPrefs.getInstance().setCurrentPosition(-1);
        Message message = this.handler.obtainMessage();
        message.what = 103;
        message.obj = url;
        this.handler.removeMessages(103);
        this.handler.sendMessageDelayed(message, 100);
    }

    public void openUrls(List<String> urls, boolean incognito) {
        // Nothing happens when the size is 0. Otherwise each URL opens in list order as a tab, and
        // then the caller's list is emptied.
        int size = ListUtils.getSize(urls);
        if (size > 0) {
            if (IncognitoState.getInstance().isIncognito() != incognito) {
                IncognitoState.getInstance().setIncognito(incognito);
            }
            for (String url : urls) {
                WebViewController.getInstance().openTab(url, true, incognito);
            }
            urls.clear();
        }
    }

    public void updateTextSize() {
        // The stored value is a percentage, divided by 100: 120 gives a scale of 1.2. When the key
        // is absent, AppConfig's textSize is passed as the default.
        applyTextScale(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize) / 100f);
    }

    public void applyTextScale(float scale) {
        ViewGroup viewGroup = recyclerView;
        // Only holders currently attached as children are rescaled. Each known holder type gets
        // applyTextSize; any other type is skipped.
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            for (int index = 0; index < recyclerView.getChildCount(); index++) {
                View childAt = recyclerView.getChildAt(index);
                if (childAt != null) {
                    RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(childAt);
                    if (childViewHolder instanceof HomeAdapter.AppWallViewHolder) {
                        ((HomeAdapter.AppWallViewHolder) childViewHolder).applyTextSize(scale);
                    } else if (childViewHolder instanceof HomeAdapter.WeatherAdViewHolder) {
                        ((HomeAdapter.WeatherAdViewHolder) childViewHolder).applyTextSize(scale);
                    } else if (childViewHolder instanceof HomeAdapter.GamesAdViewHolder) {
                        ((HomeAdapter.GamesAdViewHolder) childViewHolder).applyTextSize(scale);
                    } else if (childViewHolder instanceof HomeAdapter.WeatherViewHolder) {
                        ((HomeAdapter.WeatherViewHolder) childViewHolder).applyTextSize(scale);
                    } else if (childViewHolder instanceof HomeAdapter.PageViewHolder) {
                        ((HomeAdapter.PageViewHolder) childViewHolder).applyTextSize(scale);
                    } else if ((childViewHolder instanceof HomeAdapter.AddViewHolder)) {
                        ((HomeAdapter.AddViewHolder) childViewHolder).applyTextSize(scale);
                    }
                }
            }
        }
    }

    public void maybeShowAd() {
        // The banner needs both conditions: an attached grid in a paused screen, or a visible
        // screen with the grid detached, shows nothing.
        if (visible && isAttached()) {
            InterstitialAds.showBanner(activity);
        }
    }

    public void scheduleRefresh(long delay) {
        // Removing the queued message first keeps at most one refresh pending. The handler turns
        // message 102 into maybeShowAd.
        this.handler.removeMessages(102);
        this.handler.sendEmptyMessageDelayed(102, delay);
    }
}
