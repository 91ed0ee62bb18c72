package theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.tabs.TabLayout;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import util.AppContext;

/**
 * Process-wide theme state: night mode and the chosen colour style, kept in AppPrefs, the colours
 * derived from them, and the listeners told of each change.
 * <p>
 * applyTheme colours the views of a tree by their tag: "theme_bg" (background), "theme_text"
 * (text), "theme_icon" (icon tint), "theme_divider" (divider), "theme_primary" (primary colour
 * background) and "theme_accent" (accent text or icon tint). Untagged views keep their own colours.
 * <p>
 * The skin is the image behind the home page: a built-in wallpaper, default or colour skin of
 * {@link SkinConfig}, or an image the user picked. Its path and type are kept in AppPrefs too, and
 * listeners are told when it changes.
 */
public class ThemeManager {

    /**
     * Told after each change of night mode or style.
     */
    public interface ThemeListener {
        void onThemeChanged();
    }

    /**
     * The colour styles: the names of the style keys and their primary colours, index for index.
     */
    public static class ThemeConfig {
        public final String baseName = "theme_";
        public final String[] names = {"blue", "green", "red", "purple", "orange"};
        public final int[] colors = {0xFF2F80ED, 0xFF27AE60, 0xFFEB5757, 0xFF9B51E0, 0xFFF2994A};
        public final int defaultStyleIndex = 0;
    }

    /**
     * The built-in skins: images under pathPrefix, in three lists the theme screen shows as three
     * grids (wallpapers, default skins, colour skins) and the skin dialog shows one after another.
     */
    public static class SkinConfig {
        public final String pathPrefix = "file:///android_asset/skin/";
        public final String[] wallpaperNames = {"wallpaper/wallpaper_1.jpg", "wallpaper/wallpaper_2.jpg",
                "wallpaper/wallpaper_3.jpg", "wallpaper/wallpaper_4.jpg", "wallpaper/wallpaper_5.jpg",
                "wallpaper/wallpaper_6.jpg"};
        public final String[] defaultSkinNames = {"default/default_1.jpg", "default/default_2.jpg",
                "default/default_3.jpg"};
        public final String[] colorSkinNames = {"color/color_blue.png", "color/color_green.png",
                "color/color_red.png", "color/color_purple.png", "color/color_orange.png"};
        /**
         * The skin of a fresh install, and its type: its position among the wallpapers.
         */
        public final int defaultPosition = 0;
        public final String defaultSkin = pathPrefix + wallpaperNames[defaultPosition];
        /**
         * Size of the wallpaper images, in pixels.
         */
        public final int wallpaperWidth = 1080;
        public final int wallpaperHeight = 1920;

        /**
         * Columns of the skin grids: 3 in portrait, 5 in landscape.
         */
        public int getColumnCount() {
            int orientation = AppContext.getInstance().getContext().getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
        }
    }

    /**
     * The current skin as the screens drawn over it see it.
     */
    public static class Skin {
        private final String path;
        private final boolean dark;

        Skin(String path, boolean dark) {
            this.path = path;
            this.dark = dark;
        }

        /**
         * Whether the image is dark on average, so that light text and icons show on it.
         */
        public boolean isDark() {
            return dark;
        }
    }

    private static final ThemeManager INSTANCE = new ThemeManager();
    private static final String KEY_NIGHT = "prisario_night_mode";
    private static final String KEY_STYLE = "prisario_style_index";
    private static final String KEY_SKIN_PATH = "prisario_skin_path";
    private static final String KEY_SKIN_TYPE = "prisario_skin_type";
    /**
     * The skin type of every skin that is not one of the built-in wallpapers.
     */
    private static final int SKIN_TYPE_OTHER = 999;
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final ThemeConfig themeConfig = new ThemeConfig();
    private final SkinConfig skinConfig = new SkinConfig();
    private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();
    private Skin currentSkin;

    /**
     * Offer the skin dialog on the main screen: set on the first launch, cleared once shown.
     */
    public boolean showSkinDialog;

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ThemeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    private void notifyThemeChanged() {
        for (ThemeListener listener : listeners) {
            listener.onThemeChanged();
        }
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public boolean isNightMode() {
        return AppPrefs.getInstance().getBoolean(KEY_NIGHT, false);
    }

    public void setNightMode(boolean nightMode) {
        if (nightMode != isNightMode()) {
            AppPrefs.getInstance().putBoolean(KEY_NIGHT, nightMode);
            notifyThemeChanged();
        }
    }

    /**
     * The chosen style, within the config's names; a stored index out of range gives the default.
     */
    public int getStyleIndex() {
        int index = AppPrefs.getInstance().getInt(KEY_STYLE, themeConfig.defaultStyleIndex);
        return index >= 0 && index < themeConfig.names.length ? index : themeConfig.defaultStyleIndex;
    }

    public void setStyleIndex(int index) {
        AppPrefs.getInstance().putInt(KEY_STYLE, index);
        notifyThemeChanged();
    }

    /**
     * Chooses the style by its name, the config's baseName followed by one of its names; an unknown
     * name leaves the style as it is.
     */
    public void setThemeName(String name) {
        for (int i = 0; i < themeConfig.names.length; i++) {
            if ((themeConfig.baseName + themeConfig.names[i]).equals(name)) {
                setStyleIndex(i);
                return;
            }
        }
    }

    /**
     * The screens' theme style: the night one while night mode is on.
     */
    public int getThemeStyle() {
        return isNightMode() ? R.style.BrowserTheme_Night : R.style.BrowserTheme_Day;
    }

    /**
     * While night mode follows the system, sets it from the system's night bits (the configuration's
     * uiMode masked with UI_MODE_NIGHT_MASK). With recreate, a change of mode also rebuilds the
     * activity, so that its theme style is applied again from the start.
     */
    public static void applyUiMode(Activity activity, int nightBits, boolean recreate) {
        if (!AppPrefs.getInstance().isFollowSystem()) {
            return;
        }
        boolean night = nightBits == Configuration.UI_MODE_NIGHT_YES;
        if (night != INSTANCE.isNightMode()) {
            INSTANCE.setNightMode(night);
            if (recreate) {
                activity.recreate();
            }
        }
    }

    public SkinConfig getConfig() {
        return skinConfig;
    }

    /**
     * Path of the current skin image; the config's default skin until one is chosen.
     */
    public String getSkin() {
        return AppPrefs.getInstance().getString(KEY_SKIN_PATH, skinConfig.defaultSkin);
    }

    public void setSkin(String path) {
        if (!TextUtils.equals(path, getSkin())) {
            AppPrefs.getInstance().putString(KEY_SKIN_PATH, path);
            notifyThemeChanged();
        }
    }

    /**
     * Stores the type of the skin just set: its position among the config's wallpapers, or 999 for
     * any other skin (default, colour or picked image).
     */
    public void setSkinType(int type) {
        AppPrefs.getInstance().putInt(KEY_SKIN_TYPE, type);
    }

    public int getSkinType() {
        return AppPrefs.getInstance().getInt(KEY_SKIN_TYPE, skinConfig.defaultPosition);
    }

    /**
     * Makes the image that another app hands over the current skin: the intent's extra keyed by
     * this package names it.
     */
    public void applyThemeFromIntent(Activity activity) {
        String path = activity.getIntent().getStringExtra(activity.getPackageName());
        if (!TextUtils.isEmpty(path)) {
            setSkin(path);
            setSkinType(SKIN_TYPE_OTHER);
        }
    }

    /**
     * The current skin, measured once per path.
     */
    public Skin getCurrentSkin() {
        String path = getSkin();
        Skin skin = currentSkin;
        if (skin == null || !TextUtils.equals(skin.path, path)) {
            skin = new Skin(path, isDarkImage(path));
            currentSkin = skin;
        }
        return skin;
    }

    /**
     * Whether the image's average brightness is below the middle. An image that cannot be read
     * counts as dark: the home page then shows its bundled wallpaper, drawn with light text.
     */
    private static boolean isDarkImage(String path) {
        Bitmap bitmap = null;
        try (InputStream in = openImage(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sixteenth of each side is enough for an average.
            options.inSampleSize = 16;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // Unreadable: handled below as no bitmap.
        }
        if (bitmap == null) {
            return true;
        }
        long brightness = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                brightness += (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
            }
        }
        bitmap.recycle();
        return brightness / ((long) width * height) < 128;
    }

    private static InputStream openImage(String path) throws Exception {
        Context context = AppContext.getInstance().getContext();
        if (path.startsWith(ASSET_PREFIX)) {
            return context.getAssets().open(path.substring(ASSET_PREFIX.length()));
        }
        if (path.contains("://")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }

    /**
     * Whether surfaces are dark.
     */
    public boolean isDarkMode() {
        return isNightMode();
    }

    /**
     * The primary colour of toolbars and selected things: the style's colour, grey at night.
     */
    public int getThemeColor() {
        return isNightMode() ? 0xFF2B2B2B : themeConfig.colors[getStyleIndex()];
    }

    /**
     * The colour of text and icons drawn on the theme colour: white on a dark theme colour, near
     * black on a light one.
     */
    public int getContrastColor() {
        return ColorUtils.calculateLuminance(getThemeColor()) > 0.5 ? 0xDE000000 : 0xFFFFFFFF;
    }

    public int getAccentColor() {
        return isNightMode() ? 0xFF5B9BF0 : themeConfig.colors[getStyleIndex()];
    }

    public int getBackgroundColor() {
        return isDarkMode() ? 0xFF1E1E1E : 0xFFFFFFFF;
    }

    public int getTextColor() {
        return isDarkMode() ? 0xDEFFFFFF : 0xDE000000;
    }

    public int getIconColor() {
        return isDarkMode() ? 0xB3FFFFFF : 0x8A000000;
    }

    public int getDividerColor() {
        return isDarkMode() ? 0x1FFFFFFF : 0x1F000000;
    }

    /**
     * Colours every tagged view of the tree (see the class comment).
     */
    public void applyTheme(View view) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if ("theme_bg".equals(tag)) {
            view.setBackgroundColor(getBackgroundColor());
        } else if ("theme_primary".equals(tag)) {
            view.setBackgroundColor(getThemeColor());
        } else if ("theme_divider".equals(tag)) {
            view.setBackgroundColor(getDividerColor());
        } else if ("theme_text".equals(tag) && view instanceof TextView) {
            ((TextView) view).setTextColor(getTextColor());
        } else if ("theme_icon".equals(tag) && view instanceof ImageView) {
            ((ImageView) view).setColorFilter(getIconColor());
        } else if ("theme_accent".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getAccentColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(getAccentColor());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i));
            }
        }
    }

    /**
     * Shows whether an item (a view or a layout of icon and text) is enabled: opaque when it is,
     * at 38% when not, whatever colours the theme gave it. The caller sets the enabled state.
     */
    public void setEnabledTint(View view, boolean enabled) {
        view.setAlpha(enabled ? 1f : 0.38f);
    }

    /**
     * The toolbar takes the primary colour, with title and icons in the contrast colour.
     */
    public void applyToolbarTheme(Toolbar toolbar) {
        toolbar.setBackgroundColor(getThemeColor());
        tintToolbar(toolbar, getContrastColor());
    }

    /**
     * Title and icons of the toolbar in the given colour; the background is left as it is.
     */
    public void tintToolbar(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation.mutate().setTint(color);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setTint(color);
        }
    }

    /**
     * Tabs under a themed toolbar: the primary colour behind, the selected tab and the indicator in
     * the contrast colour, the other tabs in it at 70%.
     */
    public void applyTabLayout(TabLayout tabLayout) {
        int contrast = getContrastColor();
        tabLayout.setBackgroundColor(getThemeColor());
        tabLayout.setTabTextColors(ColorUtils.setAlphaComponent(contrast, 0xB3), contrast);
        tabLayout.setSelectedTabIndicatorColor(contrast);
    }
}
