package storage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.prefs.AppPrefs;
import app.saf.DocumentFileHelper;
import config.FeatureFlags;
import util.AppContext;
import util.FileUtil;
import util.IOUtil;

/**
 * Where downloads are saved. With scoped storage it is the Download folder of the primary
 * storage, or of the removable card when the user chose external storage and one is mounted.
 * Before that it is a folder the user picked with the system folder picker (kept as a tree Uri,
 * which may be on a card), or else the primary storage's Download folder. Call
 * {@link #updateStoragePath()} after changing a choice.
 */
public class StoragePathManager {

    /**
     * Told when a storage volume is mounted or removed.
     */
    public interface StorageChangeListener {
        void onStorageChanged();
    }

    private static final String KEY_USE_EXTERNAL = "prisario_use_external_storage";
    private static final String KEY_TREE_URI = "prisario_download_tree_uri";
    /**
     * The download folder relative to the primary storage (the key older versions wrote).
     */
    private static final String KEY_DOWNLOAD_DIR = "prisario_download_dir";

    private static volatile StoragePathManager instance;

    /**
     * True when the folder is on the primary storage, where files are written by path; false
     * when it is on a removable volume.
     */
    public boolean isInternalStorage = true;
    private String folderPath;
    private String relativePath;
    private String folderContentUri = "";

    private StoragePathManager() {
        updateStoragePath();
    }

    public static StoragePathManager getInstance() {
        if (instance == null) {
            synchronized (StoragePathManager.class) {
                if (instance == null) {
                    instance = new StoragePathManager();
                }
            }
        }
        return instance;
    }

    /**
     * Absolute path of the download folder, without a trailing "/".
     */
    public String getFolderPath() {
        return folderPath;
    }

    /**
     * The picked folder's tree Uri, or "" when the folder is written by path only.
     */
    public String getFolderContentUri() {
        return folderContentUri;
    }

    /**
     * The folder below its volume's root, e.g. "Download".
     */
    public String getRelativePath() {
        return relativePath;
    }

    /**
     * The user's choice of the removable volume, used with scoped storage.
     */
    public boolean isExternalStorage() {
        return AppPrefs.getInstance().getBoolean(KEY_USE_EXTERNAL, false);
    }

    public void setUseExternalStorage(boolean useExternal) {
        AppPrefs.getInstance().putBoolean(KEY_USE_EXTERNAL, useExternal);
    }

    /**
     * The tree Uri of the folder last picked, or "" when none was.
     */
    public String getTreeUri() {
        return AppPrefs.getInstance().getString(KEY_TREE_URI, "");
    }

    /**
     * Takes a folder picked with the system folder picker as the download folder. Returns false,
     * changing nothing, when the Uri is not a folder tree of a storage volume.
     */
    public boolean saveTreeUri(Uri treeUri) {
        String[] volumeAndPath = parseTree(treeUri.toString());
        if (volumeAndPath == null) {
            return false;
        }
        AppPrefs.getInstance().putString(KEY_TREE_URI, treeUri.toString());
        updateStoragePath();
        return true;
    }

    /**
     * Root of the first mounted removable volume, e.g. "/storage/1A2B-3C4D", or null when there
     * is none.
     */
    public String getExternalStoragePath() {
        Context context = AppContext.getInstance().getContext();
        File[] dirs = context.getExternalFilesDirs(null);
        // The first entry is the primary storage; the others are removable volumes, each seen
        // through the app's folder "<root>/Android/data/<package>/files".
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    return path.substring(0, index);
                }
            }
        }
        return null;
    }

    /**
     * Works the folder out again from the saved choices and the mounted volumes.
     */
    public void updateStoragePath() {
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        String root;
        if (FeatureFlags.getInstance().useScopedStorage()) {
            String external = isExternalStorage() ? getExternalStoragePath() : null;
            isInternalStorage = TextUtils.isEmpty(external);
            root = isInternalStorage ? primary : external;
            relativePath = Environment.DIRECTORY_DOWNLOADS;
            folderContentUri = "";
        } else {
            String treeUri = getTreeUri();
            String[] volumeAndPath = parseTree(treeUri);
            if (volumeAndPath != null) {
                isInternalStorage = "primary".equalsIgnoreCase(volumeAndPath[0]);
                root = isInternalStorage ? primary : "/storage/" + volumeAndPath[0];
                relativePath = volumeAndPath[1];
                folderContentUri = treeUri;
            } else {
                isInternalStorage = true;
                root = primary;
                relativePath = AppPrefs.getInstance().getString(KEY_DOWNLOAD_DIR, Environment.DIRECTORY_DOWNLOADS);
                folderContentUri = "";
            }
        }
        folderPath = TextUtils.isEmpty(relativePath) ? root : root + "/" + relativePath;
    }

    /**
     * Copies a file into the download folder, through the picked folder's tree when the folder is
     * not on the primary storage. The source is deleted afterwards when asked and the copy
     * succeeded. Returns whether the copy succeeded.
     */
    public boolean copyFile(String source, String target, boolean deleteSource) {
        boolean copied;
        if (isInternalStorage || TextUtils.isEmpty(folderContentUri)) {
            copied = FileUtil.copyPath(source, target);
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(source);
                out = DocumentFileHelper.findDocumentFile(new File(target), true, folderPath,
                        folderContentUri, "*/*").openOutputStream();
                IOUtil.copy(in, out);
                copied = true;
            } catch (IOException e) {
                copied = false;
            } finally {
                IOUtil.closeQuietly(in);
                IOUtil.closeQuietly(out);
            }
        }
        if (copied && deleteSource) {
            new File(source).delete();
        }
        return copied;
    }

    /**
     * The volume and the folder path of a tree Uri: "primary:Download/x" gives "primary" and
     * "Download/x". Null for an empty or unreadable Uri.
     */
    private static String[] parseTree(String treeUri) {
        if (TextUtils.isEmpty(treeUri)) {
            return null;
        }
        try {
            String documentId = DocumentsContract.getTreeDocumentId(Uri.parse(treeUri));
            int colon = documentId.indexOf(':');
            if (colon <= 0) {
                return null;
            }
            return new String[]{documentId.substring(0, colon), documentId.substring(colon + 1)};
        } catch (Exception e) {
            return null;
        }
    }
}
