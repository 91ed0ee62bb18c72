package com.lzy.okgo.model;

/**
 * Part of the stand-in for the OkGo HTTP library (see com.lzy.okgo.OkGo): the outcome of a
 * request as handed to the callback, that is the converted body (null when the request failed).
 */
public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
