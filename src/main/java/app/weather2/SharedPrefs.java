package app.weather2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.weather.data.WeatherData;
import app.weather.entity.CityInfo;
import app.weather.text.WeatherUtils;

/**
 * Parsers of the weather service's JSON answers (worldweatheronline premium v1; the name of the
 * class says nothing of what it does). The weather answer (weather.ashx) looks like
 * {"data": {"current_condition": [{...}], "weather": [{"date", "astronomy": [{...}], "maxtempC",
 * ..., "hourly": [{...}]}, ...], "nearest_area": [{...}]}}, the search answer (search.ashx) like
 * {"search_api": {"result": [{"areaName": [{"value"}], "region": [...], "country": [...],
 * "latitude", "longitude"}, ...]}}, and a refused request like {"data": {"error": [{"msg"}]}}.
 * Numbers are kept as the text the service sends. Each parser returns null for text that is not
 * such JSON.
 */
public class SharedPrefs {

    /** Fields of a current condition, as WeatherData keys, with the service's name of each. */
    private static final String[][] CURRENT_FIELDS = {
            {"observation_time", "observation_time"}, {"tempC", "temp_C"}, {"tempF", "temp_F"},
            {"weatherCode", "weatherCode"}, {"windspeedMiles", "windspeedMiles"},
            {"windspeedKmph", "windspeedKmph"}, {"winddirDegree", "winddirDegree"},
            {"winddir16Point", "winddir16Point"}, {"precipMM", "precipMM"}, {"humidity", "humidity"},
            {"visibility", "visibility"}, {"pressure", "pressure"}, {"cloudcover", "cloudcover"},
            {"FeelsLikeC", "FeelsLikeC"}, {"FeelsLikeF", "FeelsLikeF"}};
    /** Fields of a day itself. */
    private static final String[] DAY_FIELDS = {"date", "maxtempC", "mintempC", "maxtempF", "mintempF"};
    /** Fields of a day's astronomy entry. */
    private static final String[] ASTRONOMY_FIELDS = {"sunrise", "sunset", "moonrise", "moonset"};
    /**
     * Fields of a day's first hourly entry; with tp=24 (WeatherRequests) it is the only one and
     * stands for the whole day.
     */
    private static final String[] HOURLY_FIELDS = {"tempC", "tempF", "weatherCode", "windspeedMiles",
            "windspeedKmph", "winddirDegree", "winddir16Point", "precipMM", "humidity", "visibility",
            "pressure", "cloudcover", "FeelsLikeC", "FeelsLikeF", "chanceofrain"};

    /**
     * The current conditions of a weather answer, or null when it has none (a refused request).
     */
    public static WeatherData parseWeatherData(String json) {
        try {
            return currentCondition(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The days of a weather answer, one record each, empty when it has none.
     */
    public static ArrayList<WeatherData> parseForecastData(String json) {
        try {
            return days(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The first city of a search answer, or null when nothing was found.
     */
    public static CityInfo parseCityData(String json) {
        ArrayList<CityInfo> cities = parseCityList(json);
        return cities == null || cities.isEmpty() ? null : cities.get(0);
    }

    /**
     * The cities of a search answer, empty when nothing was found.
     */
    public static ArrayList<CityInfo> parseCityList(String json) {
        try {
            ArrayList<CityInfo> cities = new ArrayList<>();
            JSONObject searchApi = new JSONObject(json).optJSONObject("search_api");
            JSONArray results = searchApi == null ? null : searchApi.optJSONArray("result");
            for (int i = 0; results != null && i < results.length(); i++) {
                cities.add(area(results.getJSONObject(i)));
            }
            return cities;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The whole weather answer: the current conditions first, then the days; empty when the
     * answer has no current conditions (a refused request).
     */
    public static ArrayList<WeatherData> parseWeatherList(String json) {
        try {
            JSONObject root = new JSONObject(json);
            ArrayList<WeatherData> list = new ArrayList<>();
            WeatherData current = currentCondition(root);
            if (current != null) {
                list.add(current);
                list.addAll(days(root));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The place a weather answer is for (its "nearest_area", sent when the request asks for
     * includelocation), or null when the answer does not name it.
     */
    public static CityInfo parseLocationData(String json) {
        try {
            JSONObject area = first(new JSONObject(json).optJSONObject("data"), "nearest_area");
            return area == null ? null : area(area);
        } catch (JSONException e) {
            return null;
        }
    }

    private static WeatherData currentCondition(JSONObject root) {
        JSONObject condition = first(root.optJSONObject("data"), "current_condition");
        if (condition == null) {
            return null;
        }
        WeatherData weather = new WeatherData();
        for (String[] field : CURRENT_FIELDS) {
            weather.putValue(field[0], text(condition, field[1]));
        }
        return weather;
    }

    private static ArrayList<WeatherData> days(JSONObject root) throws JSONException {
        ArrayList<WeatherData> list = new ArrayList<>();
        JSONObject data = root.optJSONObject("data");
        JSONArray days = data == null ? null : data.optJSONArray("weather");
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            WeatherData weather = new WeatherData();
            put(weather, day, DAY_FIELDS);
            put(weather, first(day, "astronomy"), ASTRONOMY_FIELDS);
            put(weather, first(day, "hourly"), HOURLY_FIELDS);
            list.add(weather);
        }
        return list;
    }

    /**
     * A place as the service describes it. Its key is the one WeatherUtils builds from the
     * coordinates, as for a located place, so both share the weather cache of that spot.
     */
    private static CityInfo area(JSONObject area) {
        CityInfo city = new CityInfo();
        city.setCityName(value(area, "areaName"));
        city.setRegion(value(area, "region"));
        city.setCountry(value(area, "country"));
        city.setLatitude(text(area, "latitude"));
        city.setLongitude(text(area, "longitude"));
        try {
            city.setKeyCity(WeatherUtils.buildCacheKey(Float.parseFloat(city.getLatitude()),
                    Float.parseFloat(city.getLongitude())));
        } catch (NullPointerException | NumberFormatException e) {
            // Without usable coordinates the place has no key and is not saved.
        }
        return city;
    }

    private static void put(WeatherData weather, JSONObject object, String[] names) {
        for (String name : names) {
            weather.putValue(name, object == null ? null : text(object, name));
        }
    }

    /** The text of a field, or null when the object lacks it. */
    private static String text(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
    }

    /** The text of a field the service wraps as [{"value": text}]. */
    private static String value(JSONObject object, String name) {
        JSONObject wrapper = first(object, name);
        return wrapper == null ? null : text(wrapper, "value");
    }

    /** The first object of an array field, or null. */
    private static JSONObject first(JSONObject object, String name) {
        JSONArray array = object == null ? null : object.optJSONArray(name);
        return array == null ? null : array.optJSONObject(0);
    }
}
