package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads type of this name (the ads SDK is not served to this build):
 * no ad is ever loaded.
 */
public class LoadAdError extends AdError {
    /** The error code of a request that no ad was found for. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
