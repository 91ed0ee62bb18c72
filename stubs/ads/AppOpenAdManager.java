package ads;

/**
 * Stand-in for the app-open ad service: it shows no ad. It only remembers whether the next app
 * open is to be skipped, as the screens ask.
 */
public class AppOpenAdManager {
    private boolean ignoreOnce;

    public void setIgnoreOnce(boolean ignoreOnce) {
        this.ignoreOnce = ignoreOnce;
    }

    public boolean isIgnoreOnce() {
        return ignoreOnce;
    }
}
