package util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers.
 */
public class FileUtil {

    /**
     * The number in text, or defValue when it is null or not a whole number.
     */
    public static int parseIntOrDefault(String text, int defValue) {
        if (text == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Creates an empty file and its missing folders; with overwrite an existing file is replaced.
     * Returns whether the file exists afterwards.
     */
    public static boolean createFile(String path, boolean overwrite) {
        File file = new File(path);
        if (file.exists()) {
            if (!overwrite) {
                return true;
            }
            deleteRecursively(file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The folder of a file below the shared storage root, as MediaStore's RELATIVE_PATH takes it:
     * ".../Documents/app/error/a.txt" gives "Documents/app/error/". A path outside shared storage
     * is returned unchanged.
     */
    public static String getRelativePath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (!path.startsWith(root)) {
            return path;
        }
        String relative = path.substring(root.length());
        return relative.substring(0, relative.lastIndexOf('/') + 1);
    }

    /**
     * Copies a file over the target, creating the target's folders. Returns whether it succeeded.
     */
    public static boolean copyFile(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            IOUtil.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(out);
        }
    }

    public static boolean copyPath(String source, String target) {
        return copyFile(new File(source), new File(target));
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns whether it is gone.
     */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * The shared Download folder.
     */
    public static String getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * The app's own folder on external storage, ending in "/".
     */
    public static String getRootDir() {
        return AppContext.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + "/";
    }
}
