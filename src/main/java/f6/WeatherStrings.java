package f6;

import fast.explorer.web.browser.R;

/**
 * The strings of the weather module: the text of each group of weather codes (codeNNN names the
 * group by its first code, see WeatherUtils.getWeatherText) and the name of an unnamed place.
 */
public class WeatherStrings {
    public static final int defaultWeather = R.string.weather_unknown;
    public static final int defaultCityName = R.string.weather_default_city;
    public static final int code113 = R.string.weather_clear;
    public static final int code116 = R.string.weather_partly_cloudy;
    public static final int code119 = R.string.weather_cloudy;
    public static final int code122 = R.string.weather_overcast;
    public static final int code143 = R.string.weather_fog;
    public static final int code176 = R.string.weather_light_rain;
    public static final int code179 = R.string.weather_light_snow;
    public static final int code182 = R.string.weather_sleet;
    public static final int code185 = R.string.weather_freezing_rain;
    public static final int code200 = R.string.weather_thunder;
    public static final int code230 = R.string.weather_blizzard;
    public static final int code263 = R.string.weather_showers;
    public static final int code302 = R.string.weather_moderate_rain;
    public static final int code308 = R.string.weather_heavy_rain;
    public static final int code329 = R.string.weather_moderate_snow;
    public static final int code335 = R.string.weather_heavy_snow;
    public static final int code368 = R.string.weather_snow_showers;
    public static final int code392 = R.string.weather_snow_thunder;
}
