/*
 * Sends weather-service GET requests through OkGo and reports results as EventBus events instead
 * of return values: city searches post CitySearchEvent and forecasts post WeatherResultEvent.
 * Every URL is built by buildSignedUrl with the same fixed query parameters, and fetchWeather
 * checks the per-city time in WeatherCache before using the network.
 */
package app.weather2;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.HttpUtils;

import app.weather.entity.CityInfo;
import app.weather.data.WeatherData;

import event.CitySearchEvent;
import event.WeatherResultEvent;

import org.greenrobot.eventbus.EventBus;

import language.LanguageHelper;

import util.DebugConfig;

import java.util.ArrayList;
import java.util.Locale;

public class WeatherRequests {

    /**
     * The address of an endpoint of the weather service: under the system property
     * "weather.api.url" when it is set (a local server for runs and tests), else under
     * worldweatheronline's premium v1 API.
     */
    private static String apiUrl(String endpoint) {
        return System.getProperty("weather.api.url", "https://api.worldweatheronline.com/premium/v1/") + endpoint;
    }

    private static String withLanguage(String url) {
        // Uses the language code of the current app locale.
        return buildSignedUrl(url, LanguageHelper.getLocale().getLanguage());
    }

    private static String buildSignedUrl(String url,String language) {
        // Adds the key, json format, five days, tp 24 and the language to every URL, plus
        // num_of_results 1 only when the URL is exactly the weather endpoint, so a search URL
        // never gets it.
        HttpParams params = new HttpParams();
        params.put("key", "YOUR_WEATHER_API_KEY");
        params.put("format", "json");
        params.put("num_of_days", "5");
        if (apiUrl("weather.ashx").equals(url)) {
            params.put("num_of_results", "1");
        }
        params.put("tp", "24");
        params.put("lang", language);
        return HttpUtils.createUrlFromParams(url, params.urlParamsMap);
    }


    public static void searchCities(final String cityName) {
        searchCitiesInLanguage(cityName, LanguageHelper.getLocale().getLanguage());
    }

    public static void searchCitiesInLanguage(final String cityName, final String language) {
        // Caching is off and the body is parsed into a city list by parser type 3.
        GetRequest getRequest = (GetRequest) OkGo.get(buildSignedUrl(apiUrl("search.ashx"), language))
                                  .cacheMode(CacheMode.NO_CACHE);
        ((GetRequest) getRequest.params("q", cityName)).execute(new WeatherCallback<ArrayList<CityInfo>>(3) {

            @Override
            public void onSuccess(Response<ArrayList<CityInfo>> response) {
                DebugConfig.log("WeatherLog", "getCityListBySearch onSuccess");
                // An empty or missing result in another language triggers one retry in English;
                // since the retry's language is English it cannot retry again, and its result is
                // posted as is. A search in "de" with no match re-runs as "en".
                if ((response.body() == null || response.body()
                                                     .size() == 0) && isNotEnglish(language)) {
                    searchCitiesInLanguage(cityName, Locale.ENGLISH.getLanguage());
                } else {
                    EventBus.getDefault()
                            .post(CitySearchEvent.create(response.body(), true));
                }

            }

            @Override
            public void onError(Response<ArrayList<CityInfo>> response) {
                DebugConfig.log("WeatherLog", "getCityListBySearch onError");
                // The error path follows the same rule, posting false as the success flag when no
                // retry happens.
                if ((response.body() == null || response.body()
                                                     .size() == 0) && isNotEnglish(language)) {
                    searchCitiesInLanguage(cityName, Locale.ENGLISH.getLanguage());
                } else {
                    EventBus.getDefault()
                            .post(CitySearchEvent.create(response.body(), false));
                }
            }

            @Override
            public void onCacheSuccess(Response<ArrayList<CityInfo>> response) {
                DebugConfig.log("WeatherLog", "getCityListBySearch onCacheSuccess");
                EventBus.getDefault()
                        .post(CitySearchEvent.create(response.body(), true));
            }
        });
    }

    public static boolean isNotEnglish(String language) {
        return !Locale.ENGLISH.getLanguage()
                              .equals(language);
    }

    public static void fetchWeather(final CityInfo cityInfo, boolean autoSearch) {
        // Requests only when the stored time is old enough, querying "latitude,longitude" with
        // parser type 4; otherwise nothing is sent and no event is posted.
        if (isCacheExpired("key_weather_", cityInfo, autoSearch)) {
            ((GetRequest) ((GetRequest) OkGo.get(withLanguage(
                    apiUrl("weather.ashx")))
                            .cacheMode(CacheMode.NO_CACHE))
                    .params("q", cityInfo.getLatitude() + "," + cityInfo.getLongitude())).execute(new WeatherCallback<ArrayList<WeatherData>>(4) {
                @Override
                public void onSuccess(Response<ArrayList<WeatherData>> response) {
                    DebugConfig.log("WeatherLog", "getWeatherByLatLng onSuccess");
                    ArrayList<WeatherData> data = response.body();
                    // A non-empty list counts as success; an empty or null body is still posted,
                    // with false.
                    boolean isCacheSuccess = data != null && data.size() != 0;
                    EventBus.getDefault()
                            .post(WeatherResultEvent.create(data, cityInfo, isCacheSuccess));
                }

                @Override
                public void onError(Response<ArrayList<WeatherData>> response) {
                    DebugConfig.log("WeatherLog", "getWeatherByLatLng onError");
                    EventBus.getDefault()
                            .post(WeatherResultEvent.create(response.body(), cityInfo, false));
                }

                @Override
                public void onCacheSuccess(Response<ArrayList<WeatherData>> response) {
                    DebugConfig.log("WeatherLog", "getWeatherByLatLng onCacheSuccess");
                }
            });
        } else {
            DebugConfig.log("WeatherLog", "getWeatherByLatLng 获取天气间隔太短，不去请求服务器，使用本地数据");
        }
    }

    private static boolean isCacheExpired(String key, CityInfo cityInfo, boolean autoSearch) {
        // Only "key_weather_" reads a stored time; any other key uses now, so the gap is near zero
        // and the result false. No stored time reads as 0, making the gap the full current time,
        // so a request is made.
        long lastSearchTime = (key.equals("key_weather_") ? WeatherCache.getInstance()
                                                                        .getWeatherCacheTime(cityInfo) : System.currentTimeMillis());
        long gap = Math.abs(System.currentTimeMillis() - lastSearchTime);
        // Automatic lookups expire after 10 minutes, others after 2 hours: with a time saved 15
        // minutes ago the gap is 900000 ms, above 600000 for autoSearch but below 7200000
        // otherwise, so only the automatic call requests.
        return autoSearch ? gap > 10 * 60 * 1000 : gap > 2 * 60 * 60 * 1000;
    }

}
