package z2;

import android.content.Context;

import app.gift2.ItemProcessor;
import gift.GiftManager;

/**
 * The switches of the app wall: it is on when the app knows a gift server (the system property
 * "gift.server.url"), ready once it holds gifts, and its style is the default one (0, the plain
 * switch).
 */
public class AppWallConfig {

    public static boolean isEnabled() {
        return System.getProperty("gift.server.url") != null;
    }

    public static boolean isReady() {
        return isEnabled() && GiftManager.getInstance().getDataSource().queryGifts(
                (ItemProcessor<Boolean>) list -> !list.isEmpty());
    }

    /**
     * The app-wall style of the settings switches: 0 to 2 a switch, 3 an indicator image.
     */
    public static int getStyleType(Context context) {
        return 0;
    }
}
