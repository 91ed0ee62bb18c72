package res;

import fast.explorer.web.browser.R;

/**
 * The ids of the overlay windows' views: the day/night sweep (DayNightWindow) and the toast with
 * an action (ToastWindow).
 */
public final class Ids {
    public static final int leftIcon = R.id.day_night_left_icon;
    public static final int rightIcon = R.id.day_night_right_icon;
    public static final int leftView = R.id.day_night_left_view;
    public static final int rightView = R.id.day_night_right_view;
    public static final int toastTitle = R.id.toast_window_title;
    public static final int toastAction = R.id.toast_window_action;
}
