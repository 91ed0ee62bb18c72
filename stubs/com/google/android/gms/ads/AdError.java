package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads type of this name (the ads SDK is not served to this build):
 * no ad is ever loaded.
 */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{" + code + ", " + message + '}';
    }
}
