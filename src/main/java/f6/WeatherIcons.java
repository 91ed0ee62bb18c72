/*
 * Maps each weather-code group to the drawable resource id of its icon, as public int constants
 * taken from the app's generated R class. The constants are plain resource ids and hold no logic.
 * Choosing the day or the night constant of a pair is left to the caller.
 */
package f6;

import fast.explorer.web.browser.R;

/**
 * The icons of the weather module, one per group of weather codes (codeNNN names the group by its
 * first code, see WeatherUtils.getIconRes), by day and by night where the sun or the moon shows.
 */
public class WeatherIcons {
    /**
     * Each group that has both a Day and a Night constant needs the caller to pick by time of day;
     * both constants stand for the same group.
     */
    public static final int code113Day = R.drawable.weather_113_day;
    public static final int code113Night = R.drawable.weather_113_night;
    public static final int code116Day = R.drawable.weather_116_day;
    public static final int code116Night = R.drawable.weather_116_night;
    public static final int code119Day = R.drawable.weather_119_day;
    public static final int code119Night = R.drawable.weather_119_night;
    /**
     * This group has one icon for day and night alike, so there is no Day/Night pair to choose
     * between.
     */
    public static final int code122 = R.drawable.weather_122;
    public static final int code143Day = R.drawable.weather_143_day;
    public static final int code143Night = R.drawable.weather_143_night;
    public static final int code176Day = R.drawable.weather_176_day;
    public static final int code176Night = R.drawable.weather_176_night;
    public static final int code179Day = R.drawable.weather_179_day;
    public static final int code179Night = R.drawable.weather_179_night;
    public static final int code182Day = R.drawable.weather_182_day;
    public static final int code182Night = R.drawable.weather_182_night;
    public static final int code185Day = R.drawable.weather_185_day;
    public static final int code185Night = R.drawable.weather_185_night;
    /**
     * code200 and code263 near here are also single icons with no Day/Night split.
     */
    public static final int code200 = R.drawable.weather_200;
    public static final int code230Day = R.drawable.weather_230_day;
    public static final int code230Night = R.drawable.weather_230_night;
    public static final int code263 = R.drawable.weather_263;
    public static final int code302Day = R.drawable.weather_302_day;
    public static final int code302Night = R.drawable.weather_302_night;
    public static final int code308Day = R.drawable.weather_308_day;
    public static final int code308Night = R.drawable.weather_308_night;
    public static final int code329Day = R.drawable.weather_329_day;
    public static final int code329Night = R.drawable.weather_329_night;
    public static final int code335Day = R.drawable.weather_335_day;
    public static final int code335Night = R.drawable.weather_335_night;
    /**
     * Another single icon with no Day/Night split; the list ends with the code392 pair below.
     */
    public static final int code368 = R.drawable.weather_368;
    public static final int code392Day = R.drawable.weather_392_day;
    public static final int code392Night = R.drawable.weather_392_night;
}
