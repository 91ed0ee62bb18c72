/*
 * Wraps a Google rewarded interstitial ad in the AdAgent lifecycle. loadAd requests one with the
 * Analytics ad request. On success it stores the ad and tells the inherited listener; on failure
 * it passes the error to the listener and stores nothing. showAd needs both a stored ad and an
 * activity. It then sets a full-screen callback that maps shown to onAdOpened and dismissed or
 * failed-to-show to onAdClosed, shows the ad with a reward listener, and returns true. releaseAd
 * clears the callback before dropping the ad, so no later event reaches the listener through it.
 */
package ads.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import adsupport.Analytics;
import util.DebugConfig;

public class RewardedInterstitialAgent extends AdAgent {
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * State of the current showing, written only from the callbacks installed in showAd.
     */
    private int rewardState;

    protected RewardedInterstitialAgent(Context context, String keyword, String adUnitId, int load, int show) {
        super(context, keyword, adUnitId, load, show);
    }

    @Override
    public int getAdType() {
        // Fixed type code for this agent, different from the 5 returned by RewardAdAgent.
        return 7;
    }

    @Override
    protected void loadAd(String adUnitId) {
        RewardedInterstitialAd.load(getContext(), adUnitId, Analytics.createAdRequest(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                super.onAdLoaded(ad);
                // Stored for showAd; a failed load does not touch this field, so any earlier value
                // stays in place.
                rewardedInterstitialAd = ad;
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                listener.onAdFailedToLoad(loadAdError);
            }
        });
        if (DebugConfig.DEBUG) {
            Log.v("RewardAdAgent", "loadAdByOrder:" + toString());
        }
    }

    @Override
    protected void releaseAd() {
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.setFullScreenContentCallback(null);
            rewardedInterstitialAd = null;
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (DebugConfig.DEBUG) {
            Log.e("RewardAdAgent", "showAd:11111");
        }
        if (rewardedInterstitialAd != null && activity != null) {
            if (DebugConfig.DEBUG) {
                Log.e("RewardAdAgent", "showAd:2222");
            }
            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    listener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failure to show also ends in onAdClosed, so the listener sees one close
                    // event on either path.
                    listener.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // ad is being shown
                    rewardState = 1;
                    listener.onAdOpened();
                }
            });
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (DebugConfig.DEBUG) {
                        Log.e("RewardAdAgent", "onUserEarnedReward:");
                    }
                    // reward earned
                    rewardState = 2;
                }
            });
            // True means show was requested, not that the ad appeared; that is reported later
            // through onAdOpened.
            return true;
        }
        return false;
    }
}
