/*
 * Tells whether an app is installed by asking the package manager for its info; a failed lookup
 * means it is not.
 */
package app.packages;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Asks the package manager whether an app is installed.
 */
public class PackageChecker {
    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 request no extra details, since only whether this throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
