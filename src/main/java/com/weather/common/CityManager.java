package com.weather.common;

import app.weather.WeatherDatabase;
import app.weather.entity.CityInfo;
import app.weather2.WeatherRequests;

/**
 * The city of the weather module: the one the weather is shown for, and the search for cities by
 * name.
 */
public class CityManager {
    private static final CityManager INSTANCE = new CityManager();

    public static CityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Searches the weather service for cities of that name; the answer arrives on the bus as a
     * CitySearchEvent.
     */
    public static void search(String name) {
        WeatherRequests.searchCities(name);
    }

    /**
     * The saved city, located or chosen by hand, or null before there is one.
     */
    public CityInfo getCurrentCity() {
        return WeatherDatabase.getInstance().getCity();
    }
}
