package res;

import fast.explorer.web.browser.R;

/**
 * The icons the day/night sweep shows on its two halves, one pair for turning night on and one
 * for turning it off.
 */
public final class Drawables {
    public static final int leftIconNight = R.drawable.day_night_left_night;
    public static final int leftIconDay = R.drawable.day_night_left_day;
    public static final int rightIconNight = R.drawable.day_night_right_night;
    public static final int rightIconDay = R.drawable.day_night_right_day;
}
