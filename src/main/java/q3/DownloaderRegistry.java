package q3;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Downloader apps the user may pick to take the app's downloads instead of its own downloader;
 * only the installed ones are offered.
 */
public class DownloaderRegistry {

    public static class DownloaderInfo {
        private final String name;
        private final String packageName;

        public DownloaderInfo(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }

        /**
         * The name to show when the app's own label is empty.
         */
        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    private static final List<DownloaderInfo> DOWNLOADERS = Collections.unmodifiableList(Arrays.asList(
            new DownloaderInfo("ADM", "com.dv.adm"),
            new DownloaderInfo("ADM Pro", "com.dv.adm.pay"),
            new DownloaderInfo("1DM", "idm.internet.download.manager"),
            new DownloaderInfo("1DM+", "idm.internet.download.manager.plus"),
            new DownloaderInfo("Free Download Manager", "org.freedownloadmanager.fdm")));

    public static List<DownloaderInfo> getDownloaders() {
        return DOWNLOADERS;
    }

    /**
     * The listed downloader with this package, or null.
     */
    public static DownloaderInfo findByPackage(String packageName) {
        for (DownloaderInfo info : DOWNLOADERS) {
            if (info.getPackageName().equals(packageName)) {
                return info;
            }
        }
        return null;
    }
}
