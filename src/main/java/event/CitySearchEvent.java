package event;

import java.util.ArrayList;
import java.util.List;

import app.weather.entity.CityInfo;

/**
 * The answer to a city search by name, posted on the bus: the cities found (null when the search
 * failed) and whether the search succeeded.
 */
public class CitySearchEvent {

    public final boolean success;
    private final List<CityInfo> cities;

    private CitySearchEvent(List<CityInfo> cities, boolean success) {
        this.cities = cities;
        this.success = success;
    }

    public static CitySearchEvent create(ArrayList<CityInfo> cities, boolean success) {
        return new CitySearchEvent(cities, success);
    }

    public List<CityInfo> getCities() {
        return cities;
    }
}
