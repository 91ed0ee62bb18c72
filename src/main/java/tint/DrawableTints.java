package tint;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tinting of drawables through DrawableCompat.
 */
public class DrawableTints {

    /**
     * A mutable copy that takes tints; tinting it leaves other users of the drawable alone.
     */
    public static Drawable wrap(Drawable drawable) {
        return DrawableCompat.wrap(drawable).mutate();
    }

    public static void setTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        DrawableCompat.setTintList(drawable, tint);
    }
}
