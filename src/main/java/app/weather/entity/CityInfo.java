package app.weather.entity;

/**
 * The chosen city: its location key, name, region and country, and its coordinates, all kept as
 * text. Only the key, name and coordinates are saved (WeatherDatabase); the region and country
 * come with a city search result and are shown in the result list.
 */
public class CityInfo {
    private String keyCity;
    private String cityName;
    private String region;
    private String country;
    private String latitude;
    private String longitude;

    public String getKeyCity() {
        return keyCity;
    }

    public void setKeyCity(String keyCity) {
        this.keyCity = keyCity;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Forgets everything, so the object can take another place.
     */
    public void clear() {
        keyCity = null;
        cityName = null;
        region = null;
        country = null;
        latitude = null;
        longitude = null;
    }
}
