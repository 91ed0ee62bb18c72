package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Part of the stand-in for the OkGo HTTP library (see com.lzy.okgo.OkGo): a GET request built up
 * from its URL and query parameters, sent with OkGo's OkHttp client. A request that gets no answer
 * is sent again up to OkGo's retry count; the outcome reaches the callback on the main thread.
 */
public class GetRequest<T> {
    private final String url;
    private final HttpParams params = new HttpParams();
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    /**
     * Sets a query parameter, replacing the value it had.
     */
    public GetRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Sends the request in the background. An answer with a status outside 200-299, or one the
     * callback cannot convert, is reported to onError.
     */
    public void execute(AbsCallback<T> callback) {
        Request request = new Request.Builder()
                .url(HttpUtils.createUrlFromParams(url, params.urlParamsMap))
                .get()
                .build();
        send(OkGo.getInstance().getOkHttpClient(), request, callback, 0);
    }

    private void send(final OkHttpClient client, final Request request, final AbsCallback<T> callback,
                      final int retries) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retries < OkGo.getInstance().getRetryCount()) {
                    send(client, request, callback, retries + 1);
                } else {
                    deliver(callback, null, false);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(callback, null, false);
                        return;
                    }
                    T body;
                    try {
                        body = callback.convertResponse(response);
                    } catch (Throwable t) {
                        deliver(callback, null, false);
                        return;
                    }
                    deliver(callback, body, true);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final T body, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(new Response<T>(body));
                } else {
                    callback.onError(new Response<T>(body));
                }
            }
        });
    }
}
