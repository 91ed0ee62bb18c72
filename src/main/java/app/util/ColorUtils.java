package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

import androidx.core.content.ContextCompat;

/**
 * State sets, colour state lists and ripples, and alpha arithmetic on colours.
 */
public class ColorUtils {

    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    public static final int[] ENABLED_STATE = {android.R.attr.state_enabled};
    public static final int[] DISABLED_STATE = {-android.R.attr.state_enabled};
    /**
     * The selected state: menu toggles show it while on.
     */
    public static final int[] STATE_ACTIVE = {android.R.attr.state_selected};
    /**
     * The empty set, which matches every state.
     */
    public static final int[] DEFAULT_STATE_SET = {};

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * The colour with its alpha replaced, e.g. withAlpha(0xff666666, 0x99) gives 0x99666666.
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * selectedColor while selected, normalColor otherwise.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{STATE_ACTIVE, DEFAULT_STATE_SET},
                new int[]{selectedColor, normalColor});
    }

    /**
     * disabledColor while disabled, enabledColor otherwise.
     */
    public static ColorStateList createEnabledColor(int enabledColor, int disabledColor) {
        return new ColorStateList(new int[][]{DISABLED_STATE, DEFAULT_STATE_SET},
                new int[]{disabledColor, enabledColor});
    }

    /**
     * A background of the given colour that ripples in rippleColor when touched. The ripple is
     * bounded by the view even when the colour is transparent.
     */
    public static Drawable createRipple(int color, int rippleColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), new ColorDrawable(color),
                new ColorDrawable(Color.WHITE));
    }
}
