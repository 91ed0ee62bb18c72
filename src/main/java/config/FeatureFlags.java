package config;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import util.AppContext;

/**
 * How the app may reach shared storage. From Android 10 on, storage is scoped: the app keeps its
 * own files in its private folders, saves downloads and backups under the public Download folder
 * and opens files through content Uris. Before that it writes anywhere on the primary storage.
 */
public class FeatureFlags {

    private static final FeatureFlags INSTANCE = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    public boolean useScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Whether the file can be read and written by its path: anything on the primary storage before
     * scoped storage, or below the app's own folder on any volume. Other locations are reached
     * through the Storage Access Framework.
     */
    public boolean canAccessFile(String path) {
        if (path == null) {
            return false;
        }
        if (!useScopedStorage()
                && path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return true;
        }
        Context context = AppContext.getInstance().getContext();
        for (File dir : context.getExternalFilesDirs(null)) {
            // The app's folder on a volume is the parent of its files folder
            // (".../Android/data/<package>").
            if (dir != null && dir.getParentFile() != null
                    && path.startsWith(dir.getParentFile().getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }
}
