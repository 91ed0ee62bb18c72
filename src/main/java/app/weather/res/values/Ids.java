package app.weather.res.values;

import fast.explorer.web.browser.R;

/**
 * The ids of the interval picker's layout: its list of rows, and each row's check box and label.
 */
public final class Ids {
    public static final int intervalList = R.id.interval_list;
    public static final int intervalCheck = R.id.interval_check;
    public static final int intervalLabel = R.id.interval_label;
}
