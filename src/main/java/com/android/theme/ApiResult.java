package com.android.theme;

/**
 * The outcome of a load: a status and, on success, the data.
 */
public class ApiResult<T> {

    public static final int STATUS_SUCCESS = 1;

    private final int status;
    private final T data;

    public ApiResult(int status, T data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
