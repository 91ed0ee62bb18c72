package theme;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.prefs.AppPrefs;

/**
 * Process-wide theme state: night mode and the chosen colour style, kept in AppPrefs, the colours
 * derived from them, and the listeners told of each change.
 * <p>
 * applyTheme colours the views of a tree by their tag: "theme_bg" (background), "theme_text"
 * (text), "theme_icon" (icon tint), "theme_divider" (divider), "theme_primary" (primary colour
 * background) and "theme_accent" (accent text or icon tint). Untagged views keep their own colours.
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

    private static final ThemeManager INSTANCE = new ThemeManager();
    private static final String KEY_NIGHT = "prisario_night_mode";
    private static final String KEY_STYLE = "prisario_style_index";

    private final ThemeConfig themeConfig = new ThemeConfig();
    private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();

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
     * The toolbar takes the primary colour, with white title and icons.
     */
    public void applyToolbarTheme(Toolbar toolbar) {
        toolbar.setBackgroundColor(getThemeColor());
        toolbar.setTitleTextColor(0xFFFFFFFF);
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation.mutate().setTint(0xFFFFFFFF);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setTint(0xFFFFFFFF);
        }
    }
}
