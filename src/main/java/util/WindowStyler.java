package util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Colours and icon styles of the status and navigation bars. "Light" means a light bar
 * background drawn with dark icons.
 */
public class WindowStyler {
    private Activity activity;
    private boolean statusBarTintEnabled;

    /**
     * A styler for one screen's status bar: a tint set while tinting is on colours the bar.
     */
    public WindowStyler(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setStatusBarTint(int color) {
        if (statusBarTintEnabled) {
            setStatusBarColor(activity, color, androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5);
        }
    }

    /**
     * Lets the window draw the system bar backgrounds itself, so the bar colours set here show.
     */
    public static void setupSystemBars(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean light) {
        Window window = activity.getWindow();
        setupSystemBars(window);
        window.setStatusBarColor(color);
        setLightStatusBar(activity, light);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    public static void setNavigationBarColor(Window window, int color, boolean light) {
        setupSystemBars(window);
        window.setNavigationBarColor(color);
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightNavigationBars(light);
    }

    public static void setLightNavigationBar(Activity activity, boolean light) {
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightNavigationBars(light);
    }

    /**
     * With translucent the content is laid out behind the status bar, which takes the given
     * colour (0 lets the content show through); without it the content goes back below the bar.
     */
    public static void setTranslucent(Activity activity, boolean translucent, int color) {
        Window window = activity.getWindow();
        setupSystemBars(window);
        View decorView = window.getDecorView();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int visibility = decorView.getSystemUiVisibility();
        if (translucent) {
            decorView.setSystemUiVisibility(visibility | layoutFlags);
            window.setStatusBarColor(color);
        } else {
            decorView.setSystemUiVisibility(visibility & ~layoutFlags);
        }
    }

    /**
     * Gives a status bar spacer view the height of the status bar, for screens drawn behind it.
     */
    public static void fitStatusBarHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        params.height = DisplayUtils.getStatusBarHeight(view.getContext());
        view.setLayoutParams(params);
    }
}
