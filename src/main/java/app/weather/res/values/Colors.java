/*
 * Maps each chart colour role to a colour resource id rather than a colour value, so callers
 * resolve it through a Context before painting with it.
 */
package app.weather.res.values;

import fast.explorer.web.browser.R;

/**
 * The colours of the desk weather charts (ChartView, OutChartView).
 */
public final class Colors {
    public static final int highTempColor = R.color.weather_chart_high;
    public static final int lowTempColor = R.color.weather_chart_low;
    public static final int highlightColor = R.color.weather_chart_highlight;
    public static final int chartTextColor = R.color.weather_chart_text;
    public static final int outChartColor = R.color.weather_chart_out;
}
