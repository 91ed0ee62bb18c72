/*
 * Holds one loaded set of gift entries together with named display configurations, pre-seeded with
 * eight configs keyed by placement name. Callers read and mutate the live list and map through the
 * getters, refill both with copyFrom, or empty both with clear. Per-entry state goes out through
 * countAvailable, which asks GiftValidator about each entity, and setGiftChecked, which sets the
 * installed flag of a matched entity. preloadImages hands icon and poster URLs to ImageLoader.
 */
package gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import image.ImageLoader;
import util.TextUtil;
import validate.GiftValidator;

public class GiftResult {

    private final List<GiftEntity> mGiftEntities;
    private final Map<String, GiftConfig> mGiftConfigs;

    /**
     * Each key equals the name passed to GiftConfig.create, so getConfig finds these eight names
     * until clear or copyFrom replaces the map contents.
     */
    public GiftResult() {
        mGiftConfigs = new HashMap<>();
        mGiftEntities = new ArrayList<>();
        mGiftConfigs.put("wall", GiftConfig.create("wall"));
        mGiftConfigs.put("rate", GiftConfig.create("rate"));
        mGiftConfigs.put("list", GiftConfig.create("list"));
        mGiftConfigs.put("interstitial", GiftConfig.create("interstitial"));
        mGiftConfigs.put("dialog", GiftConfig.create("dialog"));
        mGiftConfigs.put("carousel", GiftConfig.create("carousel"));
        mGiftConfigs.put("sidebar", GiftConfig.create("sidebar"));
        mGiftConfigs.put("banner", GiftConfig.create("banner"));
    }

    public void clear() {
        mGiftConfigs.clear();
        mGiftEntities.clear();
    }

    /**
     * Returns null for a name not in the map, including any default name after clear has run.
     */
    public GiftConfig getConfig(String name) {
        return mGiftConfigs.get(name);
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes show up in this result.
     */
    public Map<String, GiftConfig> getConfigs() {
        return mGiftConfigs;
    }

    /**
     * Returns the live list, so entities a caller adds or removes affect countAvailable,
     * preloadImages and setGiftChecked.
     */
    public List<GiftEntity> getGifts() {
        return mGiftEntities;
    }

    public int countAvailable() {
        int count = 0;
        if (mGiftEntities.isEmpty()) {
            return 6;
        }
        for (GiftEntity entity : mGiftEntities) {
            if (GiftValidator.isAvailable(entity)) {
                count++;
            }
        }
        return count;
    }

    public boolean isEmpty() {
        return mGiftEntities.isEmpty();
    }

    public void preloadImages() {
        int carousel_icon_count = 0;
        for (GiftEntity entity : mGiftEntities) {
            if (!entity.isIconCached()) {
                ImageLoader.preload(entity.getIconUrl());
            }
            // only the first eligible poster is preloaded
            if (carousel_icon_count < 1 && entity.getPosterUrl() != null && !entity.isInstalled() && !entity.isHidden()) {
                ImageLoader.preload(entity.getPosterUrl());
                carousel_icon_count++;
            }
        }
    }

    /**
     * Copies references only, so both results then share the same config and entity objects. Both
     * collections are cleared first, so passing this object itself leaves it empty.
     */
    public void copyFrom(GiftResult source) {
        mGiftConfigs.clear();
        mGiftEntities.clear();
        mGiftConfigs.putAll(source.mGiftConfigs);
        mGiftEntities.addAll(source.mGiftEntities);
    }

    /**
     * Stops at the first entity whose package name matches, so later duplicates keep their old
     * installed flag. Returns false when nothing matches, for example on an empty list.
     */
    public boolean setGiftChecked(String name, boolean checked) {
        for (GiftEntity entity : mGiftEntities) {
            if (TextUtil.isEqual(name, entity.getPackageName())) {
                entity.setInstalled(checked);
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "GiftResult{" +
                "mGiftConfigs=" + mGiftConfigs +
                ", mGiftEntities=" + mGiftEntities +
                '}';
    }
}
