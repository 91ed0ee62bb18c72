package b4;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.search.BookmarkBackup;
import util.IOUtil;

/**
 * The settings screens' side of the bookmark and history backups that BookmarkBackup writes:
 * their folder, restoring one, and taking in a backup picked from elsewhere.
 */
public class BackupFileUtil {
    public static final String BACKUP_FOLDER = BookmarkBackup.BACKUP_DIR;

    public static boolean restoreBackup(File file) {
        return BookmarkBackup.restoreBackup(file, null);
    }

    /** A backup picked from outside the backup folder is restored the same way. */
    public static boolean restoreImportedBackup(File file) {
        return restoreBackup(file);
    }

    /** Copies the picked document into the app's cache, where the restore can open it. */
    public static File copyToFile(Uri uri, Context context) throws Exception {
        File file = new File(context.getCacheDir(), "imported_backup.db");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            IOUtil.copy(in, out);
        }
        return file;
    }
}
