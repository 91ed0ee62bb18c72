package adsupport;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the ad service's request helper: it makes the plain ad request the (stand-in) ads
 * SDK takes.
 */
public class Analytics {
    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }
}
