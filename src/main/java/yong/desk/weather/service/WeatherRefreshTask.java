package yong.desk.weather.service;

import com.weather.common.CityManager;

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
		CityManager.refreshWeather();
	}
}
