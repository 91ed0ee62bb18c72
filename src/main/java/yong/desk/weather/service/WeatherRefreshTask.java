package yong.desk.weather.service;

import com.weather.common.CityManager;

import app.weather.entity.CityInfo;
import app.weather2.WeatherRequests;

/**
 * Asks the weather service again for the saved city (the answer comes back on the event bus).
 */
class WeatherRefreshTask implements Runnable {
	private final UpdateWeatherByWidgetService service;

	WeatherRefreshTask(UpdateWeatherByWidgetService service) {
		this.service = service;
	}

	@Override
	public void run() {
		CityInfo city = CityManager.getInstance().getCurrentCity();
		if (city != null) {
			WeatherRequests.fetchWeather(city, false);
		}
	}
}
