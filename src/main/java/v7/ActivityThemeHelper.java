package v7;

import android.app.Activity;

import theme.ThemeManager;

/**
 * The current theme's colours as the screens ask for them, and the theme applied to a whole
 * screen: a thin layer over ThemeManager.
 */
public class ActivityThemeHelper {

    /**
     * The primary colour, which toolbars and the status bar take.
     */
    public static int getThemeColor() {
        return ThemeManager.getInstance().getThemeColor();
    }

    public static int getAccentColor() {
        return ThemeManager.getInstance().getAccentColor();
    }

    public static int getBackgroundColor() {
        return ThemeManager.getInstance().getBackgroundColor();
    }

    /**
     * Colours the tagged views of the screen's content (see ThemeManager.applyTheme), so a screen
     * that comes back to the front shows a theme changed while it was away.
     */
    public static void applyTheme(Activity activity) {
        ThemeManager.getInstance().applyTheme(activity.findViewById(android.R.id.content));
    }
}
