package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the Google Mobile Ads type of this name (the ads SDK is not served to this build):
 * no ad is ever loaded.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
