package yong.desk.weather;

import com.weather.common.WeatherSettings;

/**
 * The desk weather app's shared state: the index of the city it shows, kept in its settings.
 */
public class GAPP {
	public static int getCurrentCityIndex() {
		return WeatherSettings.getCurrentIndex();
	}

	public static void setCurrentCityIndex(int index) {
		WeatherSettings.getInstance().setCurrentIndex(index);
	}
}
