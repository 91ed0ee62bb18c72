package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen metrics in pixels.
 */
public class DisplayUtils {

    /**
     * The top inset of a display cutout, as measured by BBaseActivity: -1 until it has been
     * checked, -2 when the cutout fits within the status bar, otherwise the inset in pixels, which
     * then stands for the status bar height.
     */
    public static int cutoutInsetTop = -1;

    /**
     * Width of the area the app draws in (without the navigation bar).
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A share of the screen width, truncated: 0.9 of 1080 px gives 972.
     */
    public static int getScreenWidthPercent(Context context, float percent) {
        return (int) (getScreenWidth(context) * percent);
    }

    /**
     * A share of the screen width in the given configuration, for use in onConfigurationChanged
     * before the resources have caught up.
     */
    public static int getWidthRatioForConfiguration(Context context, Configuration configuration, float ratio) {
        return (int) (configuration.screenWidthDp * context.getResources().getDisplayMetrics().density * ratio);
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The system status bar height, or the cutout inset once one taller than the status bar has
     * been measured.
     */
    public static int getStatusBarHeight(Context context) {
        if (cutoutInsetTop > 0) {
            return cutoutInsetTop;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The label size of the weather charts: 12 sp in pixels.
     */
    public static int getChartTextSize(Context context) {
        return DensityUtils.sp2px(context, 12);
    }

    /**
     * True when the full display is larger than the app's area, which the navigation bar takes.
     */
    public static boolean hasNavigationBar(Activity activity) {
        DisplayMetrics real = getRealMetrics(activity);
        DisplayMetrics app = activity.getResources().getDisplayMetrics();
        return real.heightPixels > app.heightPixels || real.widthPixels > app.widthPixels;
    }

    /**
     * Width of the whole display, system bars included.
     */
    public static int getFullScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /**
     * Height of the whole display, system bars included.
     */
    public static int getFullScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
