package loading;

import android.app.Activity;

import app.dialog3.DialogController;
import theme.ThemeManager;
import util.AppContext;

/**
 * The screen in front and the waiting dialogs shown over it (a city search, for example).
 */
public class Maintenance {

    /**
     * Takes down the waiting dialog of the screen in front, if one is up.
     */
    public static void dismissLoading() {
        Activity activity = AppContext.getInstance().getCurrentActivity();
        if (activity != null) {
            DialogController.dismissAll(activity);
        }
    }

    /**
     * After a theme change: colours the screen in front in the new theme, whichever screen heard
     * of the change.
     */
    public static void refresh() {
        Activity activity = AppContext.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            ThemeManager.getInstance().applyTheme(activity.getWindow().getDecorView());
        }
    }
}
