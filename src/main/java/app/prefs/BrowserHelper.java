/*
 * Static helpers for the browser screens. They share and open files through content URIs, build
 * themed dialogs, add and act on home-page shortcuts, check storage and device traits, and format
 * dates and durations. They also save screenshots and record them as finished downloads, and clear
 * privacy data on exit according to boolean preferences. The class holds no instance state; its
 * methods work through singletons such as ThemeManager, StoragePathManager, FeatureFlags,
 * BrowserDatabase and DownloadManager2. saveBitmapToImage calls addScreenshotDownload after
 * writing the image, and showAddHomePageDialog builds its dialog through buildThemedDialog.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.common.activity.HomeItemEditActivity;
import com.lzy.okserver.model.ProgressExtra1;

import fast.explorer.web.browser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapter.HomeAdapter;
import org.greenrobot.eventbus.EventBus;
import app.database.BrowserDbManager;
import app.prefs.AppPrefs;
import app.database2.BrowserDatabase;
import app.dialog.HomeItemMenu;
import app.dialog3.DialogHelper;
import download.DownloadTask;
import download.DownloadManager2;
import app.event.DownloadEvent;
import executor.BackgroundExecutor;
import app.find.WebViewController;
import app.home2.HomePageDisplay;
import com.prisario.browser.entity.HomePageItem;
import app.saf.DocumentFileHelper;
import config.FeatureFlags;
import storage.StoragePathManager;
import theme.ThemeManager;
import util.DebugConfig;
import util.DensityUtils;
import util.FileUtil;
import app.util.RootChecker;
import util.ToastUtils;
import util.ViewBackgroundUtils;
import util.WindowStyler;

public class BrowserHelper {
    /**
     * Computed once, when the class loads, from the external storage root. Later changes to the
     * storage location are not reflected unless the field is reassigned.
     */
    public static String webDirectory = Environment.getExternalStorageDirectory() + "/web/";

    /**
     * Sends the image file to another app with a generic image MIME type. NEW_TASK lets a
     * non-Activity context start the chooser. Any failure from startActivity, such as no matching
     * app, is swallowed silently.
     */
    public static void shareImage(Context context, String file) {
        File image = new File(file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), image);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri == null ? Uri.fromFile(image) : uri);
        shareIntent.setType("image/*");
        try {
            context.startActivity(shareIntent);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    public static void showAddHomePageDialog(Activity activity, HomePageDisplay display) {
        DialogHelper.DialogBuilder dialogBuilder = buildThemedDialog(activity);
        dialogBuilder.title = activity.getString(R.string.ac_add_homepage);
        dialogBuilder.negativeText = activity.getString(R.string.cancel);
        dialogBuilder.positiveText = activity.getString(R.string.confirm);
        dialogBuilder.contentView = LayoutInflater.from(activity).inflate(R.layout.layout_home_page_add, null);
        EditText editTitle = dialogBuilder.contentView.findViewById(R.id.edit_title);
        EditText editAddress = dialogBuilder.contentView.findViewById(R.id.edit_address);
        ViewBackgroundUtils.setBackground(editTitle, ThemeDrawables.createEditBackground(activity.getResources()));
        ViewBackgroundUtils.setBackground(editAddress, ThemeDrawables.createEditBackground(activity.getResources()));
        // Prefilled scheme; the same bare-scheme text is rejected below, so the user must append a
        // host.
        editAddress.setText("http://");
        dialogBuilder.positiveListener = (dialog, which) -> {
            String title = editTitle.getText().toString();
            if (TextUtils.isEmpty(title)) {
                ToastUtils.showToast(activity, R.string.title_invalid);
                return;
            }
            String address = editAddress.getText().toString();
            if (TextUtils.isEmpty(address) || "https://".equals(address.toLowerCase()) || "http://".equals(address.toLowerCase())) {
                ToastUtils.showToast(activity, R.string.address_invalid);
                return;
            }
            HomePageItem item = new HomePageItem();
            item.setTitle(title);
            item.setUrl(address);
            item.setImageUrl(null);
            if (BrowserDatabase.getInstance().insertHomePage(item)) {
                dialog.dismiss();
                ToastUtils.showToast(activity, R.string.add_home_success);
                display.loadTopSites();
            } else {
                ToastUtils.showToast(activity, R.string.add_home_failed);
            }
        };
        // Theme colors are applied to the inflated content before display so the edit fields match
        // day or night mode.
        ThemeManager.getInstance().applyTheme(dialogBuilder.contentView);
        DialogHelper.showDialog(activity, dialogBuilder);
    }

    /**
     * Menu ids are indexes into the string array in the order given: 0 new tab, 1 incognito tab, 2
     * remove, 3 edit. The item's URL is written into pendingQuery for every id, before the switch,
     * because submitPendingSearch reads it from there.
     */
    public static void showHomeItemMenu(HomePageDisplay display, HomeAdapter.PageViewHolder pageCustomViewHolder, int position) {
        HomeItemMenu menu = new HomeItemMenu(display.activity, new int[]{R.string.open_in_new_tab, R.string.open_in_incognito_tab, R.string.remove, R.string.edit});
        menu.setDismissListener(() -> {
        });
        menu.setSelectListener(id -> {
            display.pendingQuery = display.adapter.getItem(position).getUrl();
            switch (id) {
                case 0: { // open in new tab
                    display.submitPendingSearch(false);
                    break;
                }
                case 1: { // open in incognito tab
                    display.submitPendingSearch(true);
                    break;
                }
                case 2: { // remove
                    HomePageItem item = display.adapter.getItem(position);
                    // The database delete runs on a background thread, while the adapter is
                    // updated immediately on the calling thread, so the list does not wait for
                    // storage.
                    BackgroundExecutor.execute(() -> BrowserDatabase.getInstance().deleteHomePage(item));
                    display.adapter.removeItem(item);
                    display.adapter.notifyDataSetChanged();
                    break;
                }
                case 3: { // edit
                    // Request code 206 identifies this result when it returns to display.activity.
                    // No item data is put in the intent.
                    display.activity.startActivityForResult(new Intent(display.activity, HomeItemEditActivity.class), 206);
                    break;
                }
            }
        });
        // The popup is anchored near the bottom-right corner of the tapped item; see
        // getPopupLocation.
        menu.showAt(pageCustomViewHolder.itemView, getPopupLocation(display.activity, pageCustomViewHolder.itemView));
    }

    /**
     * Records an already complete file as a download task: bytesSoFar equals totalSize, progress
     * is 1.0 and status is 5. The key is "Screenshot_" plus the current milliseconds, so two calls
     * within the same millisecond produce equal keys. The MIME type matches the JPEG compression
     * used in saveBitmapToImage. The event is posted after addTask so subscribers see the stored
     * task.
     */
    private static void addScreenshotDownload(String name, String path, long size) {
        DownloadTask task = new DownloadTask();
        task.title = "Screenshot";
        task.key = task.title + "_" + System.currentTimeMillis();
        task.folder = StoragePathManager.getInstance().getFolderPath();
        task.fileName = name;
        task.filePath = path;
        task.totalSize = size;
        task.bytesSoFar = size;
        task.progress = 1.0f;
        task.status = 5;
        task.date = System.currentTimeMillis();
        ProgressExtra1 extra = new ProgressExtra1(task.key);
        extra.mMimeType = "image/jpeg";
        extra.mFolderAbsolutePath = StoragePathManager.getInstance().getFolderPath();
        extra.mFolderContentUri = StoragePathManager.getInstance().getFolderContentUri();
        task.extra = extra;
        DownloadManager2.getInstance().addTask(task);
        EventBus.getDefault().post(new DownloadEvent(task));
    }

    /**
     * Linear scan of every installed package, fetched with flags 0. A null or empty name, or an
     * empty list, returns false. On Android 11 and later, package-visibility rules can hide
     * packages from this list. hasPackage answers the same question through a single lookup.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        if (packageInfoList == null || packageInfoList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < packageInfoList.size(); i++) {
            String name = packageInfoList.get(i).packageName;
            if (packageName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns free bytes on external storage, or a negative code: -2 while media is being checked,
     * -1 when not mounted (read-only counts as not mounted), -3 when StatFs throws or the API is
     * below 18. Example: 1,000,000 available blocks of 4096 bytes gives 4,096,000,000, computed in
     * long arithmetic so it does not overflow.
     */
    public static long getAvailableStorageSize() {
        final int STORAGE_EXTERNAL_AVAILABLE_ERROR = -1;
        final int STORAGE_EXTERNAL_AVAILABLE_CHECKING = -2;
        final int STORAGE_EXTERNAL_AVAILABLE_FAILED = -3;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return STORAGE_EXTERNAL_AVAILABLE_CHECKING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return STORAGE_EXTERNAL_AVAILABLE_ERROR;
        }
        try {
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= 18) {
                return statfs.getAvailableBlocksLong() * statfs.getBlockSizeLong();
            }
        } catch (Exception ignored) {
        }
        return STORAGE_EXTERNAL_AVAILABLE_FAILED;
    }

    /**
     * Header and footer are each recognised only when exactly one exists. Example with one header,
     * one footer and getItemCount 10: position 0 gives 2, position 9 gives 4, others give 3. If
     * the count is 1 with both present, the header check runs first and wins.
     */
    public static int getHomeItemViewType(HomeAdapter adapter, int position, HomePageItem item) {
        final int ITEM_TYPE_CONTENT = 3;
        final int ITEM_TYPE_HEADER = 2;
        final int ITEM_TYPE_FOOTER = 4;
        if (adapter.getHeaderCount() == 1 && position == 0) {
            return ITEM_TYPE_HEADER;
        }
        if (adapter.getFooterCount() == 1 && position == adapter.getItemCount() - 1) {
            return ITEM_TYPE_FOOTER;
        }
        return ITEM_TYPE_CONTENT;
    }

    public static boolean isSpecialVendorDevice() {
        // A rooted device short-circuits to true before any vendor check.
        if (RootChecker.isRooted()) return true;
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String brand = Build.BRAND.toUpperCase();
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HUAWEI".equalsIgnoreCase(brand)) {
            // getEmuiVersion returns -1 on any failure, so an unreadable version yields false
            // here.
            return getEmuiVersion() > 4;
        }
        // String.contains performs a substring test against the concatenated literal. Any
        // manufacturer or brand text that appears inside it matches, not only whole entries. Both
        // values were upper-cased above to line up with the literal.
        if ("***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(manufacturer) || "***XIAOMI******SAMSUNG******HTC******NOKIA******LGE******LENOVO***".contains(brand)) {
            return true;
        }
        if ("OPPO".equalsIgnoreCase(manufacturer) || "OPPO".equalsIgnoreCase(brand)) {
            return false;
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    public static String getDefaultBrowserPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse("http://");
        intent.setDataAndType(uri, null);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    @SuppressLint("PrivateApi")
    public static int getEmuiVersion() {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            String version = (String) method.invoke(clz, "ro.build.version.emui");
            return Integer.valueOf(version.substring(version.indexOf("_") + 1, version.indexOf(".")));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Starts from the anchor's on-screen position and moves to its bottom-right corner minus 40dp
     * on each axis. Example: anchor at (100,200), 300x150 px, density 3 (40dp = 120px) gives (280,
     * 230).
     */
    public static int[] getPopupLocation(Context context, View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = location[0] + anchor.getWidth() - DensityUtils.dp2px(context, 40.0f);
        location[1] = location[1] + anchor.getHeight() - DensityUtils.dp2px(context, 40.0f);
        return location;
    }

    public static Intent createOpenFileIntent(Context context, DownloadTask task) {
        return createOpenFileIntentWithType(context, task, "*/*");
    }

    public static Intent createOpenFileIntentWithType(Context context, DownloadTask task, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri openFileUri;
        if (FeatureFlags.getInstance().useScopedStorage()) {
            openFileUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), new File(task.filePath));
        } else if (FeatureFlags.getInstance().canAccessFile(task.filePath)) {
            Uri path = null;
            if (Build.VERSION.SDK_INT >= 24) {
                path = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), new File(task.filePath));
            }
            openFileUri = (path != null ? path : Uri.parse("file://" + task.filePath));
        } else {
            DocumentFileHelper result;
            if (task.extra instanceof ProgressExtra1) {
                ProgressExtra1 extra = (ProgressExtra1) task.extra;
                result = DocumentFileHelper.getDocumentFile(new File(task.filePath), extra.mFolderAbsolutePath, extra.mFolderContentUri);
            } else {
                result = DocumentFileHelper.getDocumentFile(new File(task.filePath), "", "");
            }
            openFileUri = result.getUri();
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(openFileUri, type);
        return intent;
    }

    /**
     * Under scoped storage the label is fixed to the Download directory of the chosen volume.
     * Otherwise the storage path is refreshed first, so the relative path is current, and then
     * URL-decoded: "My%20Files" becomes "My Files", and a '+' also decodes to a space.
     */
    public static String getDownloadPathDisplay(Context context) {
        if (FeatureFlags.getInstance().useScopedStorage()) {
            if (StoragePathManager.getInstance().isExternalStorage()) {
                return context.getString(R.string.setting_external_storage) + "/" + Environment.DIRECTORY_DOWNLOADS;
            }
            return context.getString(R.string.setting_internal_storage) + "/" + Environment.DIRECTORY_DOWNLOADS;
        }
        StoragePathManager.getInstance().updateStoragePath();
        String path = URLDecoder.decode(StoragePathManager.getInstance().getRelativePath());
        if (StoragePathManager.getInstance().isInternalStorage) { // 内部目录
            return context.getString(R.string.setting_internal_storage) + "/" + path;
        }
        return context.getString(R.string.setting_external_storage) + "/" + path;
    }

    public static String getCurrentDateString() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and must
        // not be shared across threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String formatDateTime(long time) {
        // Formats epoch milliseconds in the default time zone with a 24-hour clock, e.g.
        // "2000-01-31 14:05" in that pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }

    @StyleRes
    public static int getThemeStyleRes() {
        int style;
        try {
            // If ThemeManager throws, the day style is used as a fallback so callers always
            // receive a valid style resource.
            style = ThemeManager.getInstance().isNightMode() ? R.style.ThemeColorNight : R.style.ThemeColor00;
        } catch (Exception e) {
            style = R.style.ThemeColor00;
        }
        return style;
    }

    public static int getInvalidId(@IdRes int id) {
        return -1;
    }

    public static boolean hasPackage(Context activity, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a missing package; that, or any
            // other exception, maps to false.
            return activity.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("SdCardPath")
    public static boolean isDatabaseExists(Context context, String databaseName) {
        // Checks only that a file exists at the app's database path; the database is not opened or
        // validated.
        String path = context.getDatabasePath(databaseName).getPath();
        return FileUtil.exists(path);
    }

    public static boolean isDayModeActive(BaseActivity activity) {
        // Derived solely from ThemeManager's night flag.
        return !ThemeManager.getInstance().isNightMode();
    }

    public static boolean isDayModeEnabled(BaseActivity activity) {
        return !ThemeManager.getInstance().isNightMode();
    }

    public static boolean isLargeScreen(Context context) {
        final int LARGE_SCALE = 4;
        // Masks the size bits of screenLayout. The value 4 equals SCREENLAYOUT_SIZE_XLARGE, so
        // only extra-large screens return true; LARGE (3) returns false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= LARGE_SCALE;
    }

    public static String formatDuration(long duration) {
        // Input is in seconds. Minutes are not folded into hours: 65 gives "01:05" and 3725 gives
        // "62:05".
        long minute = duration / 60;
        String minuteStr = String.valueOf(minute);
        minuteStr = (minute < 10) ? "0" + minuteStr : minuteStr;
        long second = duration % 60;
        String secondStr = String.valueOf(second);
        secondStr = (second < 10) ? "0" + secondStr : secondStr;
        return minuteStr + ":" + secondStr;
    }

    public static DialogHelper.DialogBuilder buildThemedDialog(Activity activity) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        // Title and message share the theme text color, and all three buttons share the accent
        // color.
        builder.messageColor = builder.titleColor = ThemeManager.getInstance().getTextColor();
        builder.background = ThemeManager.getInstance().isNightMode() ?
                activity.getResources().getDrawable(R.drawable.dialog_bg_night) : activity.getResources().getDrawable(R.drawable.dialog_bg_day);
        int tint = ThemeManager.getInstance().getAccentColor();
        builder.positiveTextColor = builder.negativeTextColor = builder.neutralTextColor = tint;
        // each button gets its own drawable instance
        builder.positiveBackground = ContextCompat.getDrawable(activity, R.drawable.btn_selector1);
        builder.negativeBackground = ContextCompat.getDrawable(activity, R.drawable.btn_selector1);
        builder.neutralBackground = ContextCompat.getDrawable(activity, R.drawable.btn_selector1);
        return builder;
    }

    /**
     * 当退出程序时清除隐私数据
     */
    public static void clearPrivacyDataOnExit(Activity activity) {

        // Every category is gated by its own preference, each defaulting to false. Open tabs are
        // closed only when neither restore preference is true. Because
        // "prisario_restore_trace_web" defaults to true, tabs are kept under default settings.
        if (AppPrefs.getInstance().getBoolean("clear_open_tabs_on_exit", false)) {
            if (AppPrefs.getInstance().getBoolean("prisario_restore_no_trace_web", false)
                    || AppPrefs.getInstance().getBoolean("prisario_restore_trace_web", true)) {
            } else {
                WebViewController.getInstance().closeAllTabs();
            }
        }
        if (AppPrefs.getInstance().getBoolean("clear_user_history_on_exit", false)) {
            BrowserDbManager.getInstance().clearUserHistory();
        }
        if (AppPrefs.getInstance().getBoolean("clear_search_history_on_exit", false)) {
            BrowserDatabase.getInstance().clearSearchHistory();
        }
        if (AppPrefs.getInstance().getBoolean("clear_cookies_on_exit", false)) {
            // Cookies are removed only when password saving is off (default on), so by default the
            // cookie option has no effect. CookieSyncManager.createInstance is called first
            // because older WebView releases require it before CookieManager use. Any failure is
            // ignored.
            if (!AppPrefs.getInstance().getBoolean("prisario_save_password", true)) {
                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    CookieSyncManager.createInstance(activity);
                    cookieManager.removeAllCookie();
                } catch (Exception e) {
                }
            }
        }
        if (AppPrefs.getInstance().getBoolean("clear_cache_on_exit", false)) {
            WebViewController.getInstance().clearCache();
        }
        if (AppPrefs.getInstance().getBoolean("clear_location_access_on_exit", false)) {
            // Clears both the WebView's geolocation grants and the app's stored location requests
            // so the two stay consistent.
            GeolocationPermissions.getInstance().clearAll();
            BrowserDbManager.getInstance().clearRequestLocations();
        }
        if (AppPrefs.getInstance().getBoolean("clear_downloads_on_exit", false)) {
            DownloadManager2.getInstance().clearAll();
        }
    }

    //android11以上时可用MediaStore保存文件,返回MediaStore保存的文件
    public static File saveBitmapToImage(Bitmap bitmap, String fileName, boolean addDownload) {
        // On API 30+ with scoped storage, a MediaStore row in Downloads is created when the target
        // file does not yet exist; an empty insert result returns null. The image is written as
        // JPEG at quality 80. An IOException is swallowed and the file object is still returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && FeatureFlags.getInstance().useScopedStorage()) {
            String relativePath = StoragePathManager.getInstance().getFolderPath();
            String filePath = relativePath + "/" + fileName;
            DocumentFileHelper fileTarget = new DocumentFileHelper(filePath);
            if (!fileTarget.getFile().exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                String uri = fileTarget.insert(values);
                if (TextUtils.isEmpty(uri)) {
                    return null;
                }
            }
            try {
                OutputStream outputStream = fileTarget.openOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
                if (addDownload) {
                    // The size is read after the stream is closed, so it reflects the bytes
                    // actually written.
                    addScreenshotDownload(fileName, fileTarget.getFile().getPath(), fileTarget.getFile().length());
                }
            } catch (IOException e) {
            }
            return fileTarget.getFile();
        }

        // Legacy path: the image is written first to a fixed WebBrowser/Image folder. When
        // addDownload is false, that file is the result.
        File saveImageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WebBrowser/Image/");
        if (!saveImageFile.exists()) {
            if (!saveImageFile.mkdirs()) {
                return null;
            }
        }
        File imageTemp = new File(saveImageFile, fileName);
        try {
            FileOutputStream out = new FileOutputStream(imageTemp);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            if (!addDownload) {
                return imageTemp;
            }

            // 截图保存到临时文件之后，下载自动保存到设置中的路径。
            File imageReal = new File(StoragePathManager.getInstance().getFolderPath(), fileName);
            // Any existing file at the destination is deleted before copying: through the document
            // API on non-internal storage, directly otherwise. A failed delete returns null and
            // leaves the temporary file in place.
            if (!StoragePathManager.getInstance().isInternalStorage) {
                DocumentFileHelper parent = DocumentFileHelper.findDocumentFile(imageReal, false, StoragePathManager.getInstance().getFolderPath(), StoragePathManager.getInstance().getFolderContentUri(), "*/*");
                if (parent.exists() && !parent.delete()) {
                    return null;
                }
            } else {
                if (imageReal.exists()) {
                    if (!imageReal.delete()) {
                        return null;
                    }
                }
            }
            // The download is registered only after the copy, so its recorded size is that of the
            // copied file. A failed temp-file delete is only logged. Any exception on this path
            // returns null.
            StoragePathManager.getInstance().copyFile(imageTemp.getPath(), imageReal.getPath(), false);
            addScreenshotDownload(fileName, imageReal.getPath(), imageReal.length());
            if (!imageTemp.delete()) {
                DebugConfig.log("BrowserHelper", "截图临时文件删除失败");
            }
            return imageReal;
        } catch (Exception e) {
        }
        return null;
    }

    public static void applyRippleEffect(Context context, View view) {
        // RippleDrawable needs API 21, so older devices keep their background. With no content and
        // no mask the ripple is unbounded. setRadius exists only from API 23, so the 44dp radius
        // is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_ripple));
            RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, null, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                rippleDrawable.setRadius(dpToPx(context, 44));
            }
            ViewBackgroundUtils.setBackground(view, rippleDrawable);
        }
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    public static void refreshStatusBarTheme(MainActivity activity) {
        boolean isNightMode = ThemeManager.getInstance().isNightMode();
        // The flag passed to setLightStatusBar is false in night mode and true on non-home pages
        // in day mode. On the home page in day mode it is true only when the current skin is not
        // dark.
        boolean isStatusBarDark = isNightMode ? false
                : activity.isHomePage() ? !ThemeManager.getInstance().getCurrentSkin().isDark() : true;
        WindowStyler.setLightStatusBar(activity, isStatusBarDark);
    }
}
