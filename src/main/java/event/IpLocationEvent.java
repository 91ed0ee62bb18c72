package event;

import app.weather.entity.CityInfo;

/**
 * The place found from the device's IP address, with its coordinates, as LocationResolver
 * subscribes to it. LocationResolver does not locate by IP address (it falls back to the saved
 * city), so nothing posts this event.
 */
public class IpLocationEvent {

    public final boolean success;
    private final CityInfo city;

    public IpLocationEvent(boolean success, CityInfo city) {
        this.success = success;
        this.city = city;
    }

    public CityInfo getCity() {
        return city;
    }
}
