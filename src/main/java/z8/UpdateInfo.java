package z8;

/**
 * What the last update check found: whether a newer version of the app is out, and which.
 */
public class UpdateInfo {
    private final boolean hasUpdate;
    private final String version;

    public UpdateInfo(boolean hasUpdate, String version) {
        this.hasUpdate = hasUpdate;
        this.version = version;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public String getVersion() {
        return version;
    }
}
