package yong.desk.weather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.weather.common.CityManager;

import app.prefs.UnitConverter;
import app.weather.WeatherDatabase;
import app.weather.data.WeatherData;
import fast.explorer.web.browser.R;

/**
 * The desk weather app's 4x1 home-screen widget: the chosen city and its current temperature.
 */
public class WeatherWidget4x1 extends AppWidgetProvider {

	/**
	 * Draws every placed widget of this kind from the loaded cities and the stored weather.
	 */
	public static void updateWidget(Context context, AppWidgetManager manager) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_4x1);
		views.setTextViewText(R.id.widget_weather_city, CityManager.getCurrentCityName());
		WeatherData weather = WeatherDatabase.getInstance().getCurrentWeather();
		views.setTextViewText(R.id.widget_weather_temp,
				weather == null ? "" : UnitConverter.formatTemperatureForSetting(weather.getValue("tempC"), true));
		manager.updateAppWidget(new ComponentName(context, WeatherWidget4x1.class), views);
	}
}
