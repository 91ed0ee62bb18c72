package app.weather.res.values;

import fast.explorer.web.browser.R;

/**
 * The layout of the desk weather interval picker.
 */
public final class Layouts {
    public static final int intervalView = R.layout.interval_view;
}
