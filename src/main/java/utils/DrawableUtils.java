package utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.graphics.ColorUtils;

public class DrawableUtils {

    /**
     * A rounded rectangle of the given colour, with pressedOverlay laid over it while pressed.
     */
    public static Drawable createRoundedDrawable(int color, int pressedOverlay, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                roundRect(ColorUtils.compositeColors(pressedOverlay, color), radius));
        drawable.addState(new int[]{}, roundRect(color, radius));
        return drawable;
    }

    public static Drawable createRoundRect(float radius, int color) {
        return roundRect(color, radius);
    }

    /**
     * A rounded rectangle of the given colour inside a 1 dp border of strokeColor.
     */
    public static Drawable createStrokedRoundRect(int color, int strokeColor, float radius) {
        GradientDrawable drawable = roundRect(color, radius);
        drawable.setStroke(Math.round(Resources.getSystem().getDisplayMetrics().density), strokeColor);
        return drawable;
    }

    /**
     * A left-to-right gradient from startColor to endColor.
     */
    public static Drawable createGradient(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
    }

    /**
     * pressed while pressed, selected while selected, normal otherwise. A null drawable leaves its
     * state out, so that state shows the next one that matches.
     */
    public static Drawable createSelector(Drawable normal, Drawable selected, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
