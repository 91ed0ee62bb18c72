package app.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Colour helpers: alpha, state colour lists and ripples.
 */
public class ColorUtils {

    /**
     * The colour with its alpha replaced, alpha from 0 (transparent) to 255 (opaque).
     */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * selectedColor while the view is selected, normalColor otherwise.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selectedColor, normalColor});
    }

    /**
     * A normalColor background that ripples in rippleColor when touched; the ripple stays inside
     * the view's bounds.
     */
    public static Drawable createRipple(int normalColor, int rippleColor) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor),
                new ColorDrawable(normalColor), new ColorDrawable(Color.WHITE));
    }
}
