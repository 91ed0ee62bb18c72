package app.weather.res.values;

import fast.explorer.web.browser.R;

/**
 * The strings of the desk weather widget's services and its interval picker.
 */
public final class Strings {
    public static final int manualUpdateToast = R.string.desk_weather_updating;
    public static final int noOtherCityToast = R.string.desk_weather_no_other_city;
    public static final int switchCityPrefix = R.string.desk_weather_switch_prefix;
    public static final int switchCitySuffix = R.string.desk_weather_switch_suffix;
    public static final int intervalUnit = R.string.hour;
}
