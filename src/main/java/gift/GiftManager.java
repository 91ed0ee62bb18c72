package gift;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.prisario.appwall.GiftDisplayActivity;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.data.GiftCategory;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.AppHelper;
import app.gift2.ItemProcessor;
import appwall.AppInstalledListener;
import appwall.AppWallDataSource;
import filter.GiftRequest;
import gift2.GiftNotifier;
import util.AppContext;
import validate.GiftValidator;
import z2.AppWallConfig;

/**
 * The gift / app wall (cross-promotion of other apps): its data source loads the gifts from the
 * gift server (see {@link app.gift3.GiftSource}) while the wall is switched on
 * ({@link AppWallConfig#isEnabled()}); the queries offer the gifts that are neither installed nor
 * hidden. A gift that is opened goes to its app-store page by intent.
 */
public class GiftManager {

    /**
     * A view that animates with the app wall's entry.
     */
    public interface AppWallAnimListener {
        void onAnimReset();

        void updateTheme();
    }

    /**
     * A view that shows the app wall's gift count.
     */
    public interface AppWallSettingListener extends AppWallDataSource.DataChangeListener {
    }

    private static GiftManager instance;

    private final GiftNotifier notifier = new GiftNotifier();
    private final AppWallDataSource dataSource = new AppWallDataSource(notifier);
    private final List<AppWallAnimListener> animListeners = new ArrayList<>();

    private GiftManager() {
        dataSource.setAppWallEnable(AppWallConfig.isEnabled());
    }

    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
            if (AppWallConfig.isEnabled()) {
                AppInstalledListener.INSTANCE.onAppCountChanged(countApps());
            }
        }
        return instance;
    }

    /**
     * The installed apps, system and user ones, which the wall's install watcher follows.
     */
    private static base.AppContext.AppCountInfo countApps() {
        Context context = AppContext.getInstance().getContext();
        int system = 0;
        int user = 0;
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                system++;
            } else {
                user++;
            }
        }
        return new base.AppContext.AppCountInfo(context, system, user);
    }

    public AppWallDataSource getDataSource() {
        return dataSource;
    }

    public boolean isGiftEnabled() {
        return AppWallConfig.isEnabled();
    }

    public void addDataChangeListener(AppWallDataSource.DataChangeListener listener) {
        notifier.addDataListener(listener);
    }

    public void removeDataChangeListener(AppWallDataSource.DataChangeListener listener) {
        notifier.removeDataListener(listener);
    }

    public void addListener(AppWallSettingListener listener) {
        notifier.addDataListener(listener);
    }

    public void removeListener(AppWallSettingListener listener) {
        notifier.removeDataListener(listener);
    }

    public void addAnimListener(AppWallAnimListener listener) {
        if (!animListeners.contains(listener)) {
            animListeners.add(listener);
        }
    }

    public void removeAnimListener(AppWallAnimListener listener) {
        animListeners.remove(listener);
    }

    public int getGiftCount() {
        return dataSource.getGiftCount();
    }

    /**
     * The gifts of the wall that can still be offered, in their order.
     */
    public GiftCategory getGiftCategory() {
        return new GiftCategory(dataSource.queryGifts(new ItemProcessor<List<GiftEntity>>() {
            @Override
            public List<GiftEntity> process(List<GiftEntity> list) {
                List<GiftEntity> result = new ArrayList<>();
                for (GiftEntity gift : list) {
                    if (GiftValidator.isAvailable(gift)) {
                        result.add(gift);
                    }
                }
                return result;
            }
        }));
    }

    /**
     * Picks the first gift that can be offered and fits the request, and tells the gift listeners;
     * null when there is none.
     */
    public GiftEntity selectGift(final GiftRequest request) {
        GiftEntity gift = dataSource.queryGifts(new ItemProcessor<GiftEntity>() {
            @Override
            public GiftEntity process(List<GiftEntity> list) {
                for (GiftEntity gift : list) {
                    if (GiftValidator.isAvailable(gift) && !(request.isUnreadOnly() && gift.isRead())) {
                        return gift;
                    }
                }
                return null;
            }
        });
        if (gift != null) {
            notifier.notifyGiftSelected(gift);
        }
        return gift;
    }

    /**
     * Opens the app wall: the first gift that can be offered, with the others below it. Nothing
     * opens when there is no gift.
     */
    public void openGift(Context context) {
        List<GiftEntity> gifts = getGiftCategory().getGiftList();
        if (!gifts.isEmpty()) {
            GiftDisplayActivity.start(context, gifts.get(0), new ArrayList<>(gifts.subList(1, gifts.size())), null);
        }
    }

    /**
     * Opens the gift's page in the app store, and marks it read.
     */
    public void openGift(GiftEntity gift) {
        if (gift == null) {
            return;
        }
        gift.setRead(true);
        AppHelper.openStorePage(AppContext.getInstance().getCurrentContext(), gift.getPackageName());
    }
}
