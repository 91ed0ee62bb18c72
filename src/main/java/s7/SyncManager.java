package s7;

import android.content.Context;

import app.home.NotificationHelper;
import app.prefs.AppPrefs;
import util.AppContext;

/**
 * Brings what the program shows outside its own screens in line after the language changed: the
 * notification bar, when it is on, is drawn again in the new language.
 */
public class SyncManager {
    private static final SyncManager INSTANCE = new SyncManager();

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    public void reload() {
        if (AppPrefs.getInstance().getBoolean("prisario_notification_on_off", false)) {
            Context context = AppContext.getInstance().getContext();
            new NotificationHelper(context).showDefaultNotification();
        }
    }
}
