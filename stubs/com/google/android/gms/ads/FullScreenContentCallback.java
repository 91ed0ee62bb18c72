package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads type of this name (the ads SDK is not served to this build):
 * no ad is ever loaded.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
