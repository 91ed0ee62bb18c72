package v7;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.SettingItem;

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

    /**
     * Brings the first row marked highlighted into view; it shows marked until the next resume.
     */
    public static void applyHighlight(RecyclerView recyclerView, List<SettingItem> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).highlighted) {
                recyclerView.scrollToPosition(i);
                items.get(i).highlighted = false;
                return;
            }
        }
    }
}
