package z8;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import util.AppContext;

/**
 * Stand-in for the maker's update service: the service is not rebuilt, so it never knows of a
 * newer version. Checking for an update opens the app's page in the app store, where the user
 * finds the newest version. The update switches of the settings are kept in the "update"
 * preferences file.
 */
public class UpdateManager {

    /**
     * Told what the update check found.
     */
    public interface UpdateListener {
        void onUpdateInfo(UpdateInfo info);
    }

    private static final UpdateManager INSTANCE = new UpdateManager();

    private final UpdateInfo updateInfo = new UpdateInfo(false);

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Tells the listener what is known now; the stand-in service learns nothing later.
     */
    public void addUpdateListener(Context context, UpdateListener listener) {
        if (listener != null) {
            listener.onUpdateInfo(updateInfo);
        }
    }

    public void checkForUpdate(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            activity.startActivity(intent);
        }
    }

    /**
     * Whether the user is reminded of a new version; on by default.
     */
    public boolean isUpdateRemindEnabled() {
        return getPrefs().getBoolean("update_remind", true);
    }

    public void setUpdateRemindEnabled(boolean enabled) {
        getPrefs().edit().putBoolean("update_remind", enabled).apply();
    }

    /**
     * The same setting as {@link #isUpdateRemindEnabled()}, as the other settings screen words it.
     */
    public boolean isHideUpdateReminder() {
        return !isUpdateRemindEnabled();
    }

    public void setHideUpdateReminder(boolean hide) {
        setUpdateRemindEnabled(!hide);
    }

    /**
     * Whether the app looks for a new version by itself at start.
     */
    public void setAutoCheckEnabled(boolean enabled) {
        getPrefs().edit().putBoolean("auto_check", enabled).apply();
    }

    private SharedPreferences getPrefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("update", Context.MODE_PRIVATE);
    }
}
