package z8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import app.dialog2.AppHelper;
import executor.BackgroundExecutor;
import fast.explorer.web.browser.R;
import util.AppContext;
import util.AppHandler;
import util.ToastUtils;

/**
 * The update check: asks the update server (the system property "update.server.url") for the
 * newest version of the app and compares it with the installed one. A check the user asks for
 * shows the new-version prompt (update opens the store page) or says the app is up to date; the
 * settings screens listening here show a new-version mark. The switches are kept in the "update"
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

    private final Map<Context, UpdateListener> listeners = new WeakHashMap<>();
    private UpdateInfo updateInfo;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the screen's listener (one per screen) and tells it what is known; while nothing is
     * known yet and reminders and the automatic check are on, asks the server quietly.
     */
    public void addUpdateListener(Context context, UpdateListener listener) {
        removeClosedScreens();
        listeners.put(context, listener);
        if (updateInfo != null) {
            listener.onUpdateInfo(updateInfo);
        } else if (isUpdateRemindEnabled() && getPrefs().getBoolean("auto_check", true)) {
            query(context, null);
        }
    }

    /**
     * The check from the settings: the prompt when a newer version is out, else a note that the
     * app is up to date (or that the server could not be asked).
     */
    public void checkForUpdate(Activity activity) {
        query(activity, activity);
    }

    private void query(Context context, final Activity prompt) {
        final String packageName = context.getPackageName();
        final String current = getInstalledVersion(context);
        final String server = System.getProperty("update.server.url");
        BackgroundExecutor.execute(() -> {
            String latest = null;
            try {
                latest = askServer(server, packageName, current);
            } catch (Exception e) {
                // no answer: reported below as a failed check
            }
            final String newest = latest;
            AppHandler.getInstance().post(() -> onAnswer(prompt, current, newest));
        });
    }

    private static String askServer(String server, String packageName, String version) throws Exception {
        URL url = new URL(server + "?package=" + URLEncoder.encode(packageName, "UTF-8")
                + "&version=" + URLEncoder.encode(version, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("version=")) {
                    return line.substring("version=".length()).trim();
                }
            }
        } finally {
            connection.disconnect();
        }
        return null;
    }

    private void onAnswer(Activity prompt, String current, String latest) {
        if (latest == null) {
            if (prompt != null) {
                ToastUtils.showToast(prompt, R.string.update_check_failed);
            }
            return;
        }
        updateInfo = new UpdateInfo(isNewer(latest, current), latest);
        removeClosedScreens();
        for (UpdateListener listener : listeners.values()) {
            listener.onUpdateInfo(updateInfo);
        }
        if (prompt == null || prompt.isFinishing()) {
            return;
        }
        if (updateInfo.hasUpdate()) {
            new AlertDialog.Builder(prompt)
                    .setTitle(R.string.update_new_version)
                    .setMessage(prompt.getString(R.string.update_new_version_message, latest, current))
                    .setPositiveButton(R.string.update_now, (dialog, which) -> AppHelper.openStorePage(prompt, prompt.getPackageName()))
                    .setNegativeButton(R.string.update_later, null)
                    .show();
        } else {
            ToastUtils.showToast(prompt, R.string.update_is_latest);
        }
    }

    /**
     * Whether the dotted version {@code latest} is above {@code current}, part by part as numbers
     * ("6.10" is above "6.9"; a missing part counts as 0).
     */
    public static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0;
            int y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private void removeClosedScreens() {
        Iterator<Context> it = listeners.keySet().iterator();
        while (it.hasNext()) {
            Context c = it.next();
            if (c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed())) {
                it.remove();
            }
        }
    }

    private static int parsePart(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String getInstalledVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "0";
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Whether the user is reminded of a new version (the settings ask the server by themselves);
     * on by default.
     */
    public boolean isUpdateRemindEnabled() {
        return getPrefs().getBoolean("update_remind", true);
    }

    public void setUpdateRemindEnabled(boolean enabled) {
        getPrefs().edit().putBoolean("update_remind", enabled).apply();
    }

    /**
     * The same reminder switch as seen by CommonSettingActivity, which offers to hide it.
     */
    public boolean isHideUpdateReminder() {
        return !isUpdateRemindEnabled();
    }

    public void setHideUpdateReminder(boolean hide) {
        setUpdateRemindEnabled(!hide);
    }

    /**
     * Whether the app looks for a new version by itself.
     */
    public void setAutoCheckEnabled(boolean enabled) {
        getPrefs().edit().putBoolean("auto_check", enabled).apply();
    }

    private SharedPreferences getPrefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("update", Context.MODE_PRIVATE);
    }
}
