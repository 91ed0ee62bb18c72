/*
 * Persists gift-wall scheduling values and per-module display counters in a lazily created
 * PrefsStore named "appwall_gift". Per-module values use a prefix plus the module ID as key, for
 * example "show_count_" followed by the ID. saveShowStates writes these keys together with the
 * version in one putAll, and restoreShowStates reads them back into GiftConfig objects. saveConfig
 * records the two refresh intervals and stamps lastTime with the current time.
 */
package gift2;

import java.util.HashMap;
import java.util.Map;

import app.ads.AdSettings;
import gift.GiftConfig;
import gift.GiftVersion;
import storage.PrefsStore;

public class GiftPrefs {

    public static PrefsStore prefs;

    public static void restoreShowStates(Map<String, GiftConfig> configs) {
        for (Map.Entry<String, GiftConfig> entry : configs.entrySet()) {
            GiftConfig config = entry.getValue();
            // Each read falls back to the config's current value, so a module with no stored state
            // keeps what it already has.
            config.setStartIndex(getPrefs().getInt("start_index_" + entry.getKey(), config.getStartIndex()));
            config.setShowCount(getPrefs().getInt("show_count_" + entry.getKey(), config.getShowCount()));
            config.setShowLimit(getPrefs().getInt("show_limit_" + entry.getKey(), config.getShowLimit()));
        }
    }

    public static long getInterval() {
        // The default is 6 × 24 × 3600 × 1000 = 518,400,000 ms, which is six days.
        return getPrefs().getLong("interval", 6 * 24 * 3600 * 1000L);
    }

    public static long getLastTime() {
        return getPrefs().getLong("lastTime", 0);
    }

    public static boolean isMigrated() {
        // Reports true when the key has never been written.
        return getPrefs().getBoolean("migration", true);
    }

    /**
     * Created on first use; the null check is repeated inside the lock before creating the store.
     */
    public static PrefsStore getPrefs() {
        if (prefs == null) {
            synchronized (AdSettings.class) {
                if (prefs == null) {
                    prefs = new PrefsStore("appwall_gift");
                }
            }
        }
        return prefs;
    }

    public static int getShowCount(String moduleID) {
        // Falls back to the module's default from GiftConfig rather than to a fixed number.
        return getPrefs().getInt("show_count_" + moduleID, GiftConfig.getDefaultShowCount(moduleID));
    }

    public static int getShowLimit(String moduleID) {
        return getPrefs().getInt("show_limit_" + moduleID, GiftConfig.getDefaultShowLimit(moduleID));
    }

    public static int getStartIndex(String moduleID) {
        return getPrefs().getInt("start_index_" + moduleID, GiftConfig.getDefaultStartIndex(moduleID));
    }

    public static long getSubInterval() {
        // The default is 10 × 3600 × 1000 = 36,000,000 ms, which is ten hours.
        return getPrefs().getLong("subInterval", 10 * 3600 * 1000L);
    }

    public static String getVersion() {
        return getPrefs().getString("version", "0");
    }

    public static void saveShowStates(String version, Map<String, GiftConfig> configs) {
        Map<String, Object> updated = new HashMap<>();
        for (Map.Entry<String, GiftConfig> entry : configs.entrySet()) {
            GiftConfig config = entry.getValue();
            updated.put("start_index_" + entry.getKey(), config.getStartIndex());
            updated.put("show_count_" + entry.getKey(), config.getShowCount());
            updated.put("show_limit_" + entry.getKey(), config.getShowLimit());
        }
        updated.put("version", version);
        // The counters and the version go into one putAll, so they are written together.
        getPrefs().putAll(updated);
    }

    public static void saveConfig(GiftVersion giftVersion) {
        Map<String, Object> updated = new HashMap<>();
        updated.put("interval", giftVersion.getInterval());
        updated.put("subInterval", giftVersion.getSubInterval());
        // lastTime is stamped when the config is saved, not when the intervals take effect.
        updated.put("lastTime", System.currentTimeMillis());
        getPrefs().putAll(updated);
    }

}
