package res;

import fast.explorer.web.browser.R;

/**
 * The layouts of the overlay windows.
 */
public final class Layouts {
    public static final int dayNightWindow = R.layout.day_night_window;
    public static final int toastWindow = R.layout.toast_window;
}
