package helper;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import app.dialog3.DialogHelper;
import fast.explorer.web.browser.R;

/**
 * Making this app the default browser, or giving the role back: which app holds it, asking the
 * system for it, and the way through an app's settings where it cannot be asked for.
 */
public class DefaultBrowserHelper {

    /**
     * The request code of the system's default-app screens; the result comes back to the screen
     * that asked.
     */
    public static final int REQUEST_DEFAULT_BROWSER = 301;

    /**
     * When the last request went to the system ({@link SystemClock#uptimeMillis()}): a result
     * that comes back almost at once means the system showed nothing.
     */
    public static long requestTime;

    /**
     * The package that opens web links by default; null when none is chosen (the system then asks
     * each time).
     */
    public static String getDefaultBrowserPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The system has a default-apps screen from Android 7 on.
     */
    public static boolean isDefaultBrowserSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Asks the system to make this app the default browser: the browser role from Android 10 on,
     * the default-apps settings before. False when the system has no such screen.
     */
    public static boolean openDefaultAppsSettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = activity.getSystemService(RoleManager.class);
            if (roleManager == null || !roleManager.isRoleAvailable(RoleManager.ROLE_BROWSER)) {
                return false;
            }
            intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_BROWSER);
        } else {
            intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        }
        try {
            requestTime = SystemClock.uptimeMillis();
            activity.startActivityForResult(intent, REQUEST_DEFAULT_BROWSER);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Explains how to change the default browser by hand and opens the app settings where it is
     * done. To become the default (set true), the current default's defaults are cleared first, so
     * its settings open; to give the role back, this app's settings open.
     */
    public static void showDefaultBrowserDialog(final Activity activity, boolean set, String defaultPackage) {
        final String target = set && defaultPackage != null ? defaultPackage : activity.getPackageName();
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.default_browser_title);
        builder.message = activity.getString(set ? R.string.default_browser_set_tip : R.string.default_browser_clear_tip,
                activity.getString(R.string.app_name));
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveText = activity.getString(R.string.default_browser_open_settings);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + target));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }
        };
        DialogHelper.showDialog(activity, builder);
    }
}
