package app.dialog2;

import fast.explorer.web.browser.R;
import util.AppContext;

/**
 * The home-page layout variant this build ships with, set in the resources: the variant number
 * (0 to 5; the variants differ in their home icons, wallpaper labels and privacy page) and whether
 * the home page and the tabs are laid out as a grid or as a list.
 */
public class DisplayMode {

    public static int getMode() {
        return AppContext.getInstance().getContext().getResources().getInteger(R.integer.display_mode);
    }

    public static boolean isGridMode() {
        return AppContext.getInstance().getContext().getResources().getBoolean(R.bool.display_grid_mode);
    }

    public static boolean isListMode() {
        return !isGridMode();
    }
}
