package com.lzy.okgo.convert;

import okhttp3.Response;

/**
 * Part of the stand-in for the OkGo HTTP library (see com.lzy.okgo.OkGo): turns the HTTP response
 * into the result the caller asked for. It runs on the network thread.
 */
public interface Converter<T> {

    T convertResponse(Response response) throws Throwable;
}
