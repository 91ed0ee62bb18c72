package v7;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import java.io.File;

/**
 * Static helpers of the settings screens: the look of the system bars, sharing a file.
 */
public class BrowserSettingUtils {

    /**
     * Dark status bar icons are wanted over a light status bar colour (a screen's toolbar colour,
     * which its status bar takes).
     */
    public static boolean isLightStatusBar(int statusBarColor) {
        return ColorUtils.calculateLuminance(statusBarColor) > 0.5;
    }

    /**
     * Dark navigation bar icons are wanted over the light navigation bar of a day theme.
     */
    public static boolean isLightNavigationBar(Activity activity) {
        return ColorUtils.calculateLuminance(activity.getWindow().getNavigationBarColor()) > 0.5;
    }

    /**
     * Offers the file to the apps that can receive one (a backup, for example), through the app's
     * file provider.
     */
    public static void shareFile(Activity activity, String path) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
