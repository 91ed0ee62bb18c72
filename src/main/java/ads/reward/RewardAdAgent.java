/*
 * Loads and shows a Google rewarded ad inside the AdAgent lifecycle, and passes its events to the
 * inherited listener. loadAd fetches an ad using a request built by Analytics and keeps it once it
 * has loaded. showAd works only after that and only with a non-null activity; otherwise it returns
 * false. Before showing, it installs a full-screen callback that turns showing into onAdOpened,
 * and both dismissal and failure to show into onAdClosed. releaseAd detaches that callback and
 * drops the ad, so showAd returns false until another load succeeds.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import adsupport.Analytics;
import util.DebugConfig;

public class RewardAdAgent extends AdAgent {
    private RewardedAd rewardedAd;
    /**
     * Progress of the latest showing, written only from the callbacks set up in showAd.
     */
    private int rewardState;

    protected RewardAdAgent(Context context, String keyword, String adUnitId, int load, int show) {
        super(context, keyword, adUnitId, load, show);
    }

    @Override
    public int getAdType() {
        // Constant type code returned by every instance of this agent.
        return 5;
    }

    @Override
    protected void loadAd(String adUnitId) {
        RewardedAd.load(getContext(), adUnitId, Analytics.createAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                // Kept for showAd; until this runs, showAd returns false.
                rewardedAd = ad;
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
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (DebugConfig.DEBUG) {
            Log.e("RewardAdAgent", "showAd:11111");
        }
        if (rewardedAd != null && activity != null) {
            if (DebugConfig.DEBUG) {
                Log.e("RewardAdAgent", "showAd:2222");
            }
            // The callback is attached before show so that no full-screen event from this showing
            // is missed.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    listener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failed show is reported as a close, so the listener gets the same ending
                    // event as after a dismissal.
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
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (DebugConfig.DEBUG) {
                        Log.e("RewardAdAgent", "onUserEarnedReward:");
                    }
                    // reward earned
                    rewardState = 2;
                }
            });
            return true;
        }
        return false;
    }
}
