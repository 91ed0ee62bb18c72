/*
 * Holds the gift list for an app wall and keeps it in step with loads run by a GiftLoadHelper,
 * which reports back through the GiftLoadCallback methods. Nothing is loaded or served until
 * setAppWallEnable(true), which starts a local load. After that, checkUpdate and checkSubUpdate
 * start a network load when the store is empty or older than a GiftPrefs interval. Non-empty
 * results are copied into giftStore and announced through the GiftNotifier. Install changes from
 * broadcasts, or from a background recheck, update entries in place, and disabling empties the
 * store. queryGifts hands the current gifts to an ItemProcessor.
 */
package appwall;

import android.util.Log;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.gift2.GiftInstallUpdater;
import app.gift2.ItemProcessor;
import app.gift2.PreloadNextProcessor;
import executor.BackgroundExecutor;
import util.DebugConfig;
import gift.GiftResult;
import gift2.GiftLoadCallback;
import gift2.GiftLoadHelper;
import gift2.GiftNotifier;
import gift2.GiftPrefs;
import image.ImageLoader;

public class AppWallDataSource implements GiftLoadCallback {

    /**
     * The only store served to callers: it is overwritten by copyFrom on each non-empty load and
     * emptied when the wall is disabled.
     */
    private final GiftResult giftStore = new GiftResult();
    private final GiftLoadHelper updater;
    private final GiftNotifier callback;
    private boolean enabled;

    public AppWallDataSource(GiftNotifier callback) {
        this.callback = callback;
        updater = new GiftLoadHelper(this);
    }

    @Override
    public void onGiftLoadBegin(int from) {
        if (DebugConfig.enabled) {
            Log.e("DataSource", "onGiftLoadBegin:" + from);
        }

        // Only loads tagged from == 1 are bracketed with notifyStarted and notifyFinished; other
        // tags load without start and finish events.
        if (from == 1) {
            callback.notifyStarted();
        }
    }

    @Override
    public void onGiftLoadEnd(int from, GiftResult giftResult) {
        if (DebugConfig.enabled) {
            Log.e("DataSource", "onGiftLoadEnd from:" + from + " giftResult:" + (giftResult == null ? "null" : giftResult.toString()));
        }

        // Results that arrive while disabled are dropped, but the from == 1 finish below still
        // fires, so a reported start always gets its finish.
        if (enabled && giftResult != null) {
            if (giftResult.isEmpty()) {
                // An empty result tagged 0 falls back to checkUpdate, which requests a network
                // load if giftStore is still empty or stale.
                if (from == 0) {
                    checkUpdate();
                }
            } else {
                giftResult.preloadImages();

                giftStore.copyFrom(giftResult);

                callback.notifyDataChanged();
            }
        }

        if (from == 1) {
            callback.notifyFinished();
        }
    }

    public void checkGiftInstallState() {
        if (DebugConfig.enabled) {
            Log.e("DataSource", "checkGiftInstallState isNetTaskRunning:" + isNetTaskRunning());
        }

        // The recheck is skipped entirely while a network load is running.
        if (!isNetTaskRunning()) {
            // The list is copied so the background thread iterates its own list while giftStore
            // can be overwritten on the calling thread; the GiftEntity objects themselves are
            // shared, not copied.
            final List<GiftEntity> gifts = new ArrayList<>(giftStore.getGifts());
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<GiftEntity> result = new GiftInstallUpdater().process(gifts);
                    if (!result.isEmpty()) {
                        // This notification is sent from the executor thread, not the thread that
                        // called checkGiftInstallState.
                        callback.notifyDataChanged();
                    }
                }
            });
        }
    }

    public void checkSubUpdate() {
        if (!enabled) {
            return;
        }
        boolean checkUpdate = giftStore.isEmpty();
        if (!checkUpdate) {
            // Same rule as checkUpdate, but it uses the separate sub interval from GiftPrefs.
            checkUpdate = System.currentTimeMillis() - GiftPrefs.getLastTime() > GiftPrefs.getSubInterval();
        }
        if (DebugConfig.enabled) {
            Log.e("DataSource", "checkSubUpdate requestUpdate:" + checkUpdate);
        }
        if (checkUpdate) {
            updater.loadFromNet();
        }
    }

    public void checkUpdate() {
        if (!enabled) {
            return;
        }
        boolean checkUpdate = giftStore.isEmpty();
        if (!checkUpdate) {
            // Stale means more than the interval has passed since the last load. For example, a
            // last load 3 hours ago with a 2-hour interval gives 3 > 2, so a network load starts.
            // An empty store always loads.
            checkUpdate = System.currentTimeMillis() - GiftPrefs.getLastTime() > GiftPrefs.getInterval();
        }
        if (DebugConfig.enabled) {
            Log.e("DataSource", "checkUpdate requestUpdate:" + checkUpdate);
        }
        if (checkUpdate) {
            updater.loadFromNet();
        }
    }

    public <T> T queryGifts(ItemProcessor<T> processor) {
        T result;
        if (enabled) {
            result = processor.process(giftStore.getGifts());
        } else {
            // While disabled, the processor gets a fresh empty list, so callers still get a
            // processor result but never see stored gifts.
            result = processor.process(new ArrayList<GiftEntity>(0));
        }
        return result;
    }

    public GiftNotifier getCallback() {
        return callback;
    }

    public int getGiftCount() {
        return giftStore.countAvailable();
    }

    public boolean isNetTaskRunning() {
        return updater.isNetLoading();
    }

    public void onGiftInstallStateChanged(String packageName, boolean isInstall) {
        if (DebugConfig.enabled) {
            Log.e("DataSource", "onGiftInstallStateChanged packageName:" + packageName + " installed:" + isInstall);
        }
        // Listeners are told only when setGiftChecked returns true.
        if (giftStore.setGiftChecked(packageName, isInstall)) {
            callback.notifyDataChanged();
        }
    }

    public void preloadNextGiftPoster(GiftEntity gift, boolean contains) {
        if (DebugConfig.enabled) {
            Log.v("DataSource", "preloadNextGiftPoster containsSelf:" + contains);
        }

        // Going through queryGifts means the processor only ever sees an empty list while
        // disabled.
        List<GiftEntity> nextGifts = queryGifts(new PreloadNextProcessor(gift, contains));
        for (GiftEntity pack : nextGifts) {
            ImageLoader.preload(pack.getPosterUrl());
        }
    }

    public void setAppWallEnable(boolean enable) {

        // Only a real change acts: enabling twice does not reload, and disabling clears the store
        // and notifies so views drop their entries.
        if (this.enabled != enable) {
            this.enabled = enable;
            if (!enable) {
                giftStore.clear();
                callback.notifyDataChanged();
            } else {
                if (DebugConfig.enabled) {
                    Log.e("DataSource", "setAppWallEnable loadFromLocal");
                }
                updater.loadFromLocal();
            }
        }
        this.enabled = enable;
    }

    public void reloadGifts() {
        if (!enabled) {
            return;
        }
        // Unlike checkUpdate, this asks the helper to load from the server with no emptiness or
        // staleness check.
        updater.loadFromServer();
    }

    public interface DataChangeListener {
        void onDataChanged();
    }

    public interface UpdateCallback {
        void onLoadStart();
        void onLoadFinish();
    }

}
