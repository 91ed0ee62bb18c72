package ads.reward;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;

/**
 * Base of the agents that load and show one kind of full-screen ad for an ad unit. The keyword
 * names the place in the app, and the load and show numbers are the agent's turn among the agents
 * of that place. What becomes of the ad goes to the listener.
 */
public abstract class AdAgent {

    /**
     * Told what became of the agent's ad.
     */
    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad(LoadAdError error);

        void onAdOpened();

        void onAdClosed();
    }

    private final Context context;
    protected final String keyword;
    protected final String adUnitId;
    protected final int loadOrder;
    protected final int showOrder;
    protected Listener listener;

    protected AdAgent(Context context, String keyword, String adUnitId, int load, int show) {
        this.context = context.getApplicationContext();
        this.keyword = keyword;
        this.adUnitId = adUnitId;
        this.loadOrder = load;
        this.showOrder = show;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The kind of ad, e.g. 5 rewarded, 7 rewarded interstitial.
     */
    public abstract int getAdType();

    protected abstract void loadAd(String adUnitId);

    protected abstract void releaseAd();

    protected abstract boolean showAd(Activity activity);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{keyword=" + keyword + ", adUnitId=" + adUnitId
                + ", type=" + getAdType() + ", load=" + loadOrder + ", show=" + showOrder + '}';
    }
}
