package util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * A utils class to convert Density pixels to pixels.
 */
public class DensityUtils {

    /**
     * There is no rounding: 16 dp at density 2.0 gives 32.0 px.
     */
    public static  float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return dp * r.getDisplayMetrics().density;
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dpToPx(context, dp));
    }

    /**
     * Scaled pixels to pixels, rounded; follows the user's font size setting.
     */
    public static int sp2px(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
