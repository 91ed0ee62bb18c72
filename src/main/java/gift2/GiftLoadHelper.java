/*
 * Runs gift loads on new threads and reports their start and end to a single callback through
 * AppHandler posts, tagging each with a type. Two volatile flags, one per type, make a repeat
 * request of that type return immediately while one is running. loadFromNet and loadFromServer
 * share the network flag, so while either is running, both are ignored. Local loads read the gift
 * database for the stored version and restore saved display counters into the result.
 */
package gift2;

import android.text.TextUtils;
import android.util.Log;

import app.gift3.GiftSource;
import com.prisario.appwall.GiftEntity;
import database.GiftDao;
import database.GiftDbInit;
import util.DebugConfig;
import gift.GiftResult;
import util.AppHandler;

import java.util.List;

public class GiftLoadHelper {

    private GiftLoadCallback listener;
    private volatile boolean netLoading, localLoading;

    public GiftLoadHelper(GiftLoadCallback listener) {
        this.listener = listener;
    }

    // type 1 is a network load, any other type a local load
    private void notifyLoadStart(final int type) {
        // The flag is set on the calling thread before the worker starts, so an immediate second
        // call already sees it.
        if (type == 1) {
            netLoading = true;
        } else {
            localLoading = true;
        }
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGiftLoadBegin(type);
                }
            }
        });
    }

    /**
     * The flag is cleared before the end is posted, so a listener reacting to onGiftLoadEnd can
     * start a new load of the same type.
     */
    private void notifyLoadEnd(final int type, final GiftResult giftResult) {
        if (type == 1) {
            netLoading = false;
        } else {
            localLoading = false;
        }
        AppHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGiftLoadEnd(type, giftResult);
                }
            }
        });
    }

    public boolean isNetLoading() {
        return netLoading;
    }

    public void loadFromLocal() {
        if (DebugConfig.enabled) {
            Log.v("GiftLoadHelper", "loadFromLocal:");
        }
        if (localLoading) {
            return;
        }
        notifyLoadStart(0);
        new Thread() {
            @Override
            public void run() {
                // The result stays empty when no database file is configured or the stored version
                // is empty. The end of the load is still reported in those cases.
                GiftResult giftResult = new GiftResult();
                GiftSource.Config config = GiftSource.getConfig();
                if (config.getDbFile() != null) {
                    GiftDbInit.init(config.getDbFile(), config.getDbDir());
                    String version = GiftPrefs.getVersion();
                    if (DebugConfig.enabled) {
                        Log.i("GiftLoadHelper", "loadFromLocal version:" + version);
                    }
                    // GiftPrefs defaults the version to "0", so this check skips only a version
                    // that was explicitly stored empty.
                    if (!TextUtils.isEmpty(version)) {
                        List<GiftEntity> giftEntities = giftResult.getGifts();
                        giftEntities.addAll(GiftDao.getInstance().queryGifts(config.getDbFile(), version));
                        if (DebugConfig.enabled) {
                            Log.i("GiftLoadHelper", "loadFromLocal giftEntities:" + giftEntities.size());
                        }
                        if (!giftEntities.isEmpty()) {
                            // Stored counters are applied to the result's configs only when at
                            // least one gift was found.
                            GiftPrefs.restoreShowStates(giftResult.getConfigs());
                        }
                    }
                }
                notifyLoadEnd(0, giftResult);
            }
        }.start();

    }

    public void loadFromNet() {
        if (DebugConfig.enabled) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        if (netLoading) {
            return;
        }
        notifyLoadStart(1);
        new Thread() {
            @Override
            public void run() {
                GiftResult giftResult = GiftSource.loadNetGifts();
                notifyLoadEnd(1, giftResult);
            }
        }.start();
    }

    /**
     * Same flow as loadFromNet, differing only in the source, GiftSource.loadServerGifts.
     */
    public void loadFromServer() {
        if (DebugConfig.enabled) {
            Log.v("GiftLoadHelper", "loadFromNet:");
        }
        if (netLoading) {
            return;
        }
        notifyLoadStart(1);
        new Thread() {
            @Override
            public void run() {
                GiftResult giftResult = GiftSource.loadServerGifts();
                notifyLoadEnd(1, giftResult);
            }
        }.start();
    }
}
