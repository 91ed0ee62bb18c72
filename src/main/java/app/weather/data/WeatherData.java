package app.weather.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One weather record as the service names its fields: a text value per key.
 */
public class WeatherData {
    private final Map<String, String> values = new HashMap<>();

    public String getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * Drops the values once the record has been shown; every key reads null afterwards.
     */
    public void release() {
        values.clear();
    }
}
