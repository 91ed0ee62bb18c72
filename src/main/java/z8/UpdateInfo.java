package z8;

/**
 * What the last update check found: whether a newer version of the app is out.
 */
public class UpdateInfo {
    private final boolean hasUpdate;

    public UpdateInfo(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }
}
