package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

/**
 * Part of the stand-in for the OkGo HTTP library (see com.lzy.okgo.OkGo): what a request reports
 * to. convertResponse runs on the network thread; the outcome is handed to onSuccess or onError
 * on the main thread. onCacheSuccess would report a result read from the cache, which this
 * replacement (no cache) never has.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    public abstract void onSuccess(Response<T> response);

    /**
     * The request failed: no answer, an HTTP error status, or a response convertResponse could not
     * convert. The response then holds no body.
     */
    public abstract void onError(Response<T> response);

    public abstract void onCacheSuccess(Response<T> response);
}
