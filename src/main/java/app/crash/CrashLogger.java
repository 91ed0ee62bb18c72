/*
 * Saves a crash report as a text file named Crash_ plus a second-resolution timestamp, in the
 * error folder under the package's own folder in the shared Documents directory. Below Android 11
 * it creates the file and writes it directly. From Android 11 on it inserts a hidden, expiring
 * MediaStore entry, streams the text into it, and then updates the entry to publish it.
 */
package app.crash;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import util.FileUtil;
import util.IOUtil;
import util.DebugConfig;
import util.TextUtil;
import util.TimeFormatter;

public class CrashLogger {
    public static void saveCrashLog(Context context, String crashLog) {
        File outputDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        String outputDirectoryPath = outputDirectory.getAbsolutePath();
        String packageName = context.getPackageName();
        String filePath = outputDirectoryPath + "/" + packageName + "/error/";

        long currentTime = System.currentTimeMillis();
        // The name changes only once per second, so two crashes in the same second resolve to the
        // same file name.
        String nowTime = TimeFormatter.format(currentTime, "yyyy_MM_dd_HH_mm_ss");
        String fileName = "Crash_" + nowTime;

        File crashFile = new File(filePath, fileName + ".txt");

        String crashPath = crashFile.getAbsolutePath();
        // Both branches use the same crashPath; only how the bytes reach it differs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below Android 11 the file is created and written directly.
            FileUtil.createFile(crashPath, true);

            IOUtil.writeToFile(crashLog, crashFile);
        } else {
            // From Android 11 on the file goes through MediaStore as a pending entry.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.TITLE, fileName);
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, crashFile.getName());

            String relativePath = FileUtil.getRelativePath(crashPath);
            // When getRelativePath hands back the full path unchanged, no relative path is
            // available for the RELATIVE_PATH column, so the method returns without saving the
            // log.
            if (TextUtil.isEqual(crashPath, relativePath)) {
                return;
            }

            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.Files.FileColumns.SIZE, crashLog.length());
            values.put(MediaStore.Files.FileColumns.DATE_ADDED, currentTime);
            values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, currentTime);
            // A pending item that is never published may be removed by the system after this
            // expiry, a day after creation; the update at the end clears it.
            values.put(MediaStore.Files.FileColumns.DATE_EXPIRES, currentTime + DateUtils.DAY_IN_MILLIS);
            // IS_PENDING 1 keeps the entry hidden from other apps until its content is written.
            values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);

            ContentResolver resolver = context.getContentResolver();
            Uri outputFileUri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
            // A null Uri means the insert failed; nothing is written and no pending entry needs
            // cleanup.
            if (outputFileUri == null) return;

            ByteArrayInputStream is = null;
            OutputStream os = null;

            try {
                os = resolver.openOutputStream(outputFileUri);
                is = new ByteArrayInputStream(crashLog.getBytes());
                IOUtil.copy(is, os);

            } catch (IOException e) {
                // A write failure is only logged; the code below still runs and publishes the
                // entry with whatever bytes reached it.
                DebugConfig.logError("IOUtil", e);
            } finally {
                IOUtil.closeQuietly(is);
                IOUtil.closeQuietly(os);
            }

            // Clearing the values first means the update touches only the pending flag and the
            // expiry, not the columns set at insert.
            values.clear();
            values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
            values.putNull(MediaStore.Files.FileColumns.DATE_EXPIRES);

            // Publishing makes the file visible in shared storage and removes the expiry, so it is
            // kept.
            resolver.update(outputFileUri, values, null, null);
        }
    }
}
