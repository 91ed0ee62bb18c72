package j9;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import theme.ThemeManager;

/**
 * View tint and visibility helpers.
 */
public class TintUtils {

    private static final int[] FOCUSED_STATE = {android.R.attr.state_focused};

    /**
     * Tints the edit text's background, its underline.
     */
    public static void setTint(EditText editText, ColorStateList tint) {
        ViewCompat.setBackgroundTintList(editText, tint);
    }

    /**
     * The underline tint of edit fields: the theme colour while focused, the icon colour
     * otherwise. The colours come from ThemeManager, so resources is not read.
     */
    public static ColorStateList getTintColorList(Resources resources) {
        ThemeManager themeManager = ThemeManager.getInstance();
        return new ColorStateList(new int[][]{FOCUSED_STATE, new int[0]},
                new int[]{themeManager.getThemeColor(), themeManager.getIconColor()});
    }

    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets go of a view tree that is no longer shown: the drawables lose their callbacks to the
     * views and the groups their children, so nothing holds the old tree.
     */
    public static void releaseView(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseView(group.getChildAt(i));
            }
            // An AdapterView does not support removeAllViews.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
