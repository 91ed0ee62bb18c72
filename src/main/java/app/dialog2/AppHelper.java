/*
 * Static helpers with no shared state: two pick values from DisplayMode.getMode(), one also
 * reading the current theme, on every call; the others resolve a Uri to a file path and launch
 * image picking or a store listing.
 */
package app.dialog2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import fast.explorer.web.browser.R;
import theme.ThemeManager;

public class AppHelper {
    public static int getHomeAdBackground() {
        int mode = DisplayMode.getMode();
        // Only modes 3 and 4 can get the white day background, and only with a light skin; e.g.
        // mode 3 with a light skin returns day_white even in night mode.
        if (mode == 3 || mode == 4) {
            if (!ThemeManager.getInstance().getCurrentSkin().isDark()) {
                return R.drawable.home_page_ad_bg_day_white;
            } else {
                if (!ThemeManager.getInstance().isNightMode()) {
                    return R.drawable.home_page_ad_bg_day_black;
                } else {
                    return R.drawable.home_page_ad_bg_night;
                }
            }
        }
        // Any other mode, and dark skins in modes 3 and 4, go by the night flag alone.
        if (!ThemeManager.getInstance().isNightMode()) {
            return R.drawable.home_page_ad_bg_day_black;
        } else {
            return R.drawable.home_page_ad_bg_night;
        }
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = null;
        Cursor cursor = null;
        try {
            // A file Uri carries its path, so no query is made; otherwise the DATA column of the
            // first row is read, and null is returned when the cursor is null, the column index is
            // not above zero or anything throws.
            if ("file".equals(uri.getScheme())) {
                filePath = uri.getPath();
            } else {
                String[] projection = {MediaStore.MediaColumns.DATA};
                Context ctx = context;
                cursor = ctx.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();

                    int column = cursor.getColumnIndex(projection[0]);
                    if (column > 0) {
                        filePath = cursor.getString(column);

                    }

                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    public static String getPrivacyPolicyUrl() {
        // Any mode not matched below keeps the alpha address, e.g. mode 4; getPrivacyPolicyCnUrl
        // makes the same choice for the _cn page.
        String url = "https://docs-alpha.example/browser/AppPrivacy.html";
        int mode = DisplayMode.getMode();
        if (mode == 5) {
            url = "https://docs-beta.example/browser/AppPrivacy.html";
        } else if (mode == 3) {
            url = "https://docs-gamma.example/browser/AppPrivacy.html";
        } else if (mode == 1 || mode == 2) {
            url = "https://docs-delta.example/browser/AppPrivacy.html";
        }
        return url;
    }

    public static String getPrivacyPolicyCnUrl() {
        String url = "https://docs-alpha.example/browser/AppPrivacy_cn.html";
        int mode = DisplayMode.getMode();
        if (mode == 5) {
            url = "https://docs-beta.example/browser/AppPrivacy_cn.html";
        } else if (mode == 3) {
            url = "https://docs-gamma.example/browser/AppPrivacy_cn.html";
        } else if (mode == 1 || mode == 2) {
            url = "https://docs-delta.example/browser/AppPrivacy_cn.html";
        }
        return url;
    }


    public static void pickImage(Activity activity, int requestCode) {
        try {
            // The pick result reaches the activity's onActivityResult under requestCode; a launch
            // failure is swallowed.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the app's page in the app store, or its web page when no store app is there.
     */
    public static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The web listing reuses the intent and its flags; if nothing handles it, this second
            // exception reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
