package app.weather.entity;

/**
 * The chosen city: its location key, name and coordinates, all kept as text.
 */
public class CityInfo {
    private String keyCity;
    private String cityName;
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
}
