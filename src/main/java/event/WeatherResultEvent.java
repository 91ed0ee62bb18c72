package event;

import java.util.ArrayList;
import java.util.List;

import app.weather.data.WeatherData;
import app.weather.entity.CityInfo;

/**
 * The answer to a weather request for a city, posted on the bus: the weather list (current
 * conditions first, then one record per day) and whether the request succeeded.
 */
public class WeatherResultEvent {

    public final boolean success;
    private final List<WeatherData> weatherList;
    private final CityInfo city;

    private WeatherResultEvent(List<WeatherData> weatherList, CityInfo city, boolean success) {
        this.weatherList = weatherList;
        this.city = city;
        this.success = success;
    }

    /**
     * weatherList may be null when the request failed.
     */
    public static WeatherResultEvent create(ArrayList<WeatherData> weatherList, CityInfo city, boolean success) {
        return new WeatherResultEvent(weatherList, city, success);
    }

    public CityInfo getCity() {
        return city;
    }

    public List<WeatherData> getWeatherList() {
        return weatherList;
    }

    /**
     * True when there is no weather to show: no list, or an empty one.
     */
    public boolean isEmpty() {
        return weatherList == null || weatherList.isEmpty();
    }
}
