/*
 * Stores ad and gift-dialog settings in a PrefsStore named preference_advertisement, which is
 * created on first use. setIntervalFromPlay copies a GiftVersion's per-slot config into keys built
 * from a prefix plus the slot name. The getters read those same keys back and fall back to the
 * caller's default while a key is absent. Only the max click count is cached in a static field,
 * and setIntervalFromPlay clears that cache so the next read picks up the new value.
 */
package app.ads;

import app.adconfig.AdSlotConfig;
import storage.PrefsStore;
import util.BitFlagUtil;
import util.FileUtil;
import gift.GiftVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSettings {
    private static PrefsStore prefs;

    public static int getAppOpenCount() {
        return getPrefs().getInt("app_open_count", 0);
    }

    public static boolean isBannerEnabled(String adSlot, int pageIndex, boolean defValue) {
        String flags = "banner_" + adSlot;
        PrefsStore store = getPrefs();
        // A missing key means no slot config has been stored yet, so the caller's default applies.
        // A present key limits banners to the pages it lists.
        if (!store.contains(flags)) {
            return defValue;
        }
        String pages = store.getString(flags, null);
        if (pages != null) {
            // The stored page list is split on any run of non-digits and each piece is parsed with
            // -1 as fallback. For example, "0,2,5" enables page 2 but not page 3, and a null
            // stored value enables no page.
            for (String page : pages.split("\\D+")) {
                if (pageIndex == FileUtil.parseIntOrDefault(page, -1)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static PrefsStore getPrefs() {
        if (prefs == null) {
            synchronized (AdSettings.class) {
                if (prefs == null) {
                    prefs = new PrefsStore("preference_advertisement");
                    // Opening the store also drops three rate-dialog keys; this runs only when the
                    // field is first set.
                    prefs.remove("preference_key_adv_rate_again", "preference_key_rate_dialog_count", "rate_reset_count");
                }
            }
        }
        return prefs;
    }

    public static int getGiftDialogIntervalCount(int defValue) {
        return getPrefs().getInt("gift_dialog_interval_count", defValue);
    }

    public static int getGiftDialogShowStyle() {
        return getPrefs().getInt("gift_dialog_show_style", 0);
    }

    public static int getInterval(String adSlot, String flags, int defValue) {
        // The second part is appended with no separator and has to match a suffix that
        // setIntervalFromPlay writes, "main" or "extra". For example, slot "home" with "main"
        // reads interval_homemain.
        return getPrefs().getInt("interval_" + adSlot + flags, defValue);
    }

    public static int getMaxClickCount() {
        // -1 marks the cache as empty: the first call reads the store with default 3, and later
        // calls return the cached value.
        if (maxClickCount == -1) {
            maxClickCount = getPrefs().getInt("max_click_count", 3);
        }
        return maxClickCount;
    }

    public static int getReopenDialogInterval() {
        return getPrefs().getInt("reopen_dialog_interval", 40000);
    }

    public static boolean isAdvFirstStart() {
        return getPrefs().getBoolean("preference_key_adv_first_start", true);
    }

    public static boolean isAdvRateEnabled() {
        return getPrefs().getBoolean("preference_key_adv_rate", true);
    }

    public static boolean isInterstitialEnabled(String adSlot, boolean defValue) {
        // -1 stands for an unset key, so only a non-negative stored value is tested for flag 1.
        int flagValue = getPrefs().getInt("interstitial_" + adSlot + "flags", -1);
        return flagValue >= 0 ? BitFlagUtil.hasFlag(flagValue, 1) : defValue;
    }

    public static void setAdvFirstStart(boolean enabled) {
        getPrefs().putBoolean("preference_key_adv_first_start", enabled);
    }

    public static void setAdvRateEnabled(boolean enabled) {
        getPrefs().putBoolean("preference_key_adv_rate", enabled);
    }

    public static void setAppOpenCount(int n) {
        getPrefs().putInt("app_open_count", n);
    }

    public static void setIntervalFromPlay(GiftVersion giftVersion) {
        List<AdSlotConfig> classifyList = giftVersion.getClassifyList();
        Map<String, Object> map = new HashMap<>();
        // Each slot gets four keys whose prefixes match the readers above. The interstitial key
        // ends in "flags", just as isInterstitialEnabled reads it.
        for (AdSlotConfig adSlotConfig : classifyList) {
            map.put("interval_" + adSlotConfig.getName() + "main", adSlotConfig.getMainInterval());
            map.put("interval_" + adSlotConfig.getName() + "extra", adSlotConfig.getExtraInterval());
            map.put("interstitial_" + adSlotConfig.getName() + "flags", adSlotConfig.getInterstitialFlags());
            map.put("banner_" + adSlotConfig.getName(), adSlotConfig.getBannerPages());
        }
        map.put("gift_dialog_show_style", giftVersion.getGiftDialogShowStyle());
        // A negative selected index leaves the previously stored interval count in place.
        if (giftVersion.getSelectedIndex() >= 0) {
            map.put("gift_dialog_interval_count", giftVersion.getSelectedIndex());
        }
        map.put("reopen_dialog_interval", giftVersion.getTimeout());
        map.put("max_click_count", giftVersion.getRetryCount());
        getPrefs().putAll(map);
        // Clears the cached max click count so that getMaxClickCount rereads the value written
        // just above.
        maxClickCount = -1;
    }


    private static int maxClickCount = -1;
}
