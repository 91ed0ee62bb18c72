package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads type of this name (the ads SDK is not served to this build):
 * no ad is ever loaded.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
