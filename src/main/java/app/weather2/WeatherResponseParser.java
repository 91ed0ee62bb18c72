/*
 * Turns an OkHttp response body into the type chosen by responseType, handing the whole body text
 * to one of six SharedPrefs parse methods; WeatherCallback creates one per response.
 */
package app.weather2;

import java.io.IOException;

import com.lzy.okgo.convert.Converter;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class WeatherResponseParser<T> implements Converter<T> {
    private int responseType;

    WeatherResponseParser(int responseType) {
        this.responseType = responseType;
    }

    @Override
    public T convertResponse(Response response)
            throws IOException, EOFException, InterruptedIOException, ProtocolException {
        ResponseBody body = response.body();
        // A missing body yields null without parsing; otherwise string() reads the full body at
        // once.
        if (body == null) return null;
        String resultDatas = body.string();

        switch (responseType) {
            case 0:
                return (T) SharedPrefs.parseWeatherData(resultDatas);
            case 1:
                return (T) SharedPrefs.parseForecastData(resultDatas);
            case 2:
                return (T) SharedPrefs.parseCityData(resultDatas);
            case 3:
                return (T) SharedPrefs.parseCityList(resultDatas);
            case 4:
                return (T) SharedPrefs.parseWeatherList(resultDatas);
            case 5:
                return (T) SharedPrefs.parseLocationData(resultDatas);
            // Unknown codes return null, and the unchecked casts rely on each caller's T matching
            // its code.
            default:
                return null;
        }

    }



}
