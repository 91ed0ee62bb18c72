package yong.desk.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.common.CityManager;
import com.weather.common.WeatherSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import yong.desk.weather.widget.WeatherWidget4x1;

/**
 * Each minute: with auto update on, inside its daily window and once the interval has passed since
 * the last one, asks for the weather again; then redraws the widget.
 */
class TimeTickReceiver extends BroadcastReceiver {
	private final UpdateWidgetService service;

	TimeTickReceiver(UpdateWidgetService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Date now = new Date();
		String time = new SimpleDateFormat("HH:mm", Locale.US).format(now);
		if (WeatherSettings.isAutoUpdate()
				&& time.compareTo(WeatherSettings.getStartTime()) >= 0 && time.compareTo(WeatherSettings.getEndTime()) <= 0
				&& now.getTime() - service.lastUpdate.getTime() >= WeatherSettings.getUpdateInterval() * 3600000L) {
			service.lastUpdate = now;
			CityManager.refreshWeather();
		}
		CityManager.load(service);
		WeatherWidget4x1.updateWidget(service, service.widgetManager);
	}
}
