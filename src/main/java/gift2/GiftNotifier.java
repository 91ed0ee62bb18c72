/*
 * Keeps three listener lists, for data changes, gift selection and load state, and fans events out
 * to them. Each notify method delivers directly when already on the main thread. Otherwise it
 * posts a runnable that calls the same method again, so listeners are always invoked on the main
 * thread. Adding a listener that is already present, as judged by equals, does nothing. Null
 * entries are skipped at delivery.
 */
package gift2;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import appwall.AppWallDataSource;
import listener.GiftListener;
import util.AppHandler;

public class GiftNotifier {
    private final List<AppWallDataSource.DataChangeListener> dataListeners = new ArrayList<>();
    private final List<AppWallDataSource.UpdateCallback> stateListeners = new ArrayList<>();
    private final List<GiftListener> giftListeners = new ArrayList<>();

    /**
     * contains uses equals, so a listener that equals one already registered is not added a second
     * time.
     */
    public void addDataListener(AppWallDataSource.DataChangeListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void addGiftListener(GiftListener listener) {
        if (!giftListeners.contains(listener)) {
            giftListeners.add(listener);
        }
    }

    public void addStateListener(AppWallDataSource.UpdateCallback listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /**
     * Listeners are called in registration order.
     */
    public void notifyDataChanged() {
        if (AppHandler.isMainThread()) {
            for (AppWallDataSource.DataChangeListener l : dataListeners) {
                if (l != null) {
                    l.onDataChanged();
                }
            }
        } else {
            AppHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged();
                }
            });
        }
    }

    /**
     * The selected gift is captured by the posted runnable and delivered unchanged once on the
     * main thread.
     */
    public void notifyGiftSelected(GiftEntity selectGift) {
        if (AppHandler.isMainThread()) {
            for (GiftListener listener : giftListeners) {
                if (listener != null) {
                    listener.onGiftSelected(selectGift);
                }
            }
        } else {
            AppHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyGiftSelected(selectGift);
                }
            });
        }
    }

    /**
     * Calls onLoadStart on every state listener; notifyFinished below calls onLoadFinish on the
     * same list.
     */
    public void notifyStarted() {
        if (AppHandler.isMainThread()) {
            for (AppWallDataSource.UpdateCallback stateListener : stateListeners) {
                if (stateListener != null) {
                    stateListener.onLoadStart();
                }
            }
        } else {
            AppHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyStarted();
                }
            });
        }
    }

    public void notifyFinished() {
        if (AppHandler.isMainThread()) {
            for (AppWallDataSource.UpdateCallback stateListener : stateListeners) {
                if (stateListener != null) {
                    stateListener.onLoadFinish();
                }
            }
        } else {
            AppHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyFinished();
                }
            });
        }
    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeDataListener(AppWallDataSource.DataChangeListener listener) {
        dataListeners.remove(listener);
    }

    public void removeGiftListener(GiftListener listener) {
        giftListeners.remove(listener);
    }

    public void removeStateListener(AppWallDataSource.UpdateCallback listener) {
        stateListeners.remove(listener);
    }

}
