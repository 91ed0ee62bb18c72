package listener;

import android.app.Activity;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.prisario.adv.listener.AdEventListener;

import ads.InterstitialAds;
import util.AppContext;

/**
 * The app's reaction to the full-screen ads: the banner rests while one covers the screen, and
 * coming back from a shown ad does not count as an app open (no app-open ad follows it).
 */
public class AdListener implements AdEventListener {

    @Override
    public void onAdShowResult(boolean shown) {
        Activity activity = AppContext.getInstance().getCurrentActivity();
        if (shown && activity instanceof BBaseActivity) {
            ((BBaseActivity) activity).ignoreNextAppOpen(true);
        }
    }

    @Override
    public void onAdOpened() {
        InterstitialAds.setBannerPaused(true);
    }

    @Override
    public void onAdClosed() {
        InterstitialAds.setBannerPaused(false);
    }
}
