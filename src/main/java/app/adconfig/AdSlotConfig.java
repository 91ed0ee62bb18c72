package app.adconfig;

/**
 * The ad settings of one ad place ("classify") from the gift config file: how many actions pass
 * between two ads (main and extra count), the pages that show a banner (e.g. "1,3") and the
 * interstitial flags (-1 when the file does not say).
 */
public class AdSlotConfig {
    private String classify;
    private int mainCount = 5;
    private int extraCount = 3;
    private String banner;
    private int interstitialEnable = -1;

    public String getName() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public int getMainInterval() {
        return mainCount;
    }

    public void setMainCount(int mainCount) {
        this.mainCount = mainCount;
    }

    public int getExtraInterval() {
        return extraCount;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public String getBannerPages() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getInterstitialFlags() {
        return interstitialEnable;
    }

    public void setInterstitialEnable(int interstitialEnable) {
        this.interstitialEnable = interstitialEnable;
    }

    @Override
    public String toString() {
        return "AdSlotConfig{" + classify + ", main=" + mainCount + ", extra=" + extraCount
                + ", banner=" + banner + ", interstitial=" + interstitialEnable + '}';
    }
}
