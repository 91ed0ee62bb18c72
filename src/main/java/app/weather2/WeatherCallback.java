/*
 * Lets OkGo requests parse their body through WeatherResponseParser, whose responseType code picks
 * the parse method; WeatherRequests passes 3 for city lists and 4 for weather lists.
 */
package app.weather2;

import java.io.IOException;

import com.lzy.okgo.callback.AbsCallback;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okhttp3.Response;

public abstract class WeatherCallback<T> extends AbsCallback<T> {
    private int responseType;

    WeatherCallback(int responseType) {
        this.responseType = responseType;
    }

    @Override
    public T convertResponse(Response response)
            throws IOException, EOFException, InterruptedIOException, ProtocolException {
        return new WeatherResponseParser<T>(responseType).convertResponse(response);
    }
}
