package utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.graphics.ColorUtils;

public class DrawableUtils {

    /**
     * A rounded rectangle of the given colour, with pressedOverlay laid over it while pressed.
     */
    public static Drawable createRoundedDrawable(int color, int pressedOverlay, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                roundRect(ColorUtils.compositeColors(pressedOverlay, color), radius));
        drawable.addState(new int[]{}, roundRect(color, radius));
        return drawable;
    }

    /**
     * A rounded rectangle filled with the colour.
     */
    public static Drawable createRoundRect(int radius, int color) {
        return roundRect(color, radius);
    }

    private static GradientDrawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
