/*
 * Builds theme-coloured drawables and picks icons by file type. Tinting goes through DrawableTints
 * on a wrapped drawable with a ColorStateList, in which the first matching state spec wins.
 * Colours come from ThemeManager at call time, so a drawable built before a theme or night-mode
 * change keeps the old colours until it is built again. The checkbox helpers set a two-state
 * StateListDrawable as the button, and tintSwitch tints the thumb and track of an existing switch.
 */
package app.prefs;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import fast.explorer.web.browser.R;

import tint.DrawableTints;
import theme.ThemeManager;
import app.util.ColorUtils;

public class ThemeDrawables {

    public static Drawable createTintedDrawable(Resources resources, int id, int color1, int color2) {
        Drawable drawable = resources.getDrawable(id);
        // State specs are tried in order, so color1 wins whenever the state matches STATE_ACTIVE,
        // even if ENABLED_STATE also matches; color2 covers the plain enabled state.
        int[][] states = new int[][]{ColorUtils.STATE_ACTIVE, ColorUtils.ENABLED_STATE};
        int[] colors = new int[]{color1, color2};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        Drawable wrapped = DrawableTints.wrap(drawable);
        DrawableTints.setTintList(wrapped, colorStateList);
        // Starts in the enabled state, so color2 shows until the view sets another state.
        wrapped.setState(ColorUtils.ENABLED_STATE);
        return wrapped;
    }

    public static int getFileIconRes(String mimeType) {
        // Checks run in order and the first match wins: "text/pdf" gets the text icon,
        // "application/pdf" the pdf one. Null, empty and unmatched types get the generic icon.
        if (!TextUtils.isEmpty(mimeType)) {
            if (mimeType.startsWith("audio")) {
                return R.drawable.file_audio_new;
            }
            if (mimeType.startsWith("image")) {
                return R.drawable.file_image_new;
            }
            if (mimeType.startsWith("text")) {
                return R.drawable.file_txt_new;
            }
            if (mimeType.startsWith("video")) {
                return R.drawable.file_video_new;
            }
            // Only this exact APK type matches; other application types go on to the pdf check.
            if (mimeType.equals("application/vnd.android.package-archive")) {
                return R.drawable.file_apk_new;
            }
            if (mimeType.contains("pdf")) {
                return R.drawable.file_pdf_new;
            }
        }
        return R.drawable.file_other_new;
    }

    public static Drawable createEditBackground(Resources resources) {
        Drawable drawable = resources.getDrawable(R.drawable.edit_background);
        // focused and enabled, otherwise the normal state
        int[][] states = new int[][]{new int[]{16842908, 16842910}, ColorUtils.ENABLED_STATE};
        // The focused colour is the theme colour, and the other colour depends on night mode; both
        // are read when this runs.
        int[] colors = new int[]{
                ThemeManager.getInstance().getThemeColor(),
                ThemeManager.getInstance().isNightMode() ? 452984831 : 687865856
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        Drawable drawable2 = DrawableTints.wrap(drawable);
        DrawableTints.setTintList(drawable2, colorStateList);
        drawable2.setState(ColorUtils.ENABLED_STATE);
        return drawable2;
    }

    public static void applyCircleCheckBox(Activity activity, AppCompatCheckBox checkBox, boolean useContrast) {
        Resources resources = activity.getResources();
        Resources.Theme theme = activity.getTheme();
        VectorDrawableCompat checked = VectorDrawableCompat.create(resources, R.drawable.ic_circle_checked_24dp, theme);
        VectorDrawableCompat unchecked = VectorDrawableCompat.create(resources, R.drawable.ic_circle_unchecked_24dp, theme);
        // VectorDrawableCompat.create can return null, and in that case the checkbox keeps its
        // current button.
        if (checked != null && unchecked != null) {
            ThemeManager instance = ThemeManager.getInstance();
            // With useContrast both states use the contrast colour; otherwise checked takes the
            // theme colour and unchecked takes the icon colour.
            checked.setTint(useContrast ? instance.getContrastColor() : instance.getThemeColor());
            unchecked.setTint(useContrast ? ThemeManager.getInstance().getContrastColor() : ThemeManager.getInstance().getIconColor());
            StateListDrawable stateListDrawable = new StateListDrawable();
            // The checked entry is added first so it takes precedence, and the second entry serves
            // the remaining states.
            stateListDrawable.addState(new int[]{16842912}, checked);
            stateListDrawable.addState(new int[]{0}, unchecked);
            // Gives a 250 ms cross-fade each way when the checkbox toggles.
            stateListDrawable.setExitFadeDuration(250);
            stateListDrawable.setEnterFadeDuration(250);
            checkBox.setButtonDrawable(stateListDrawable);
        }
    }

    public static void applyCircleCheckBoxAlt(Activity activity, AppCompatCheckBox checkBox, boolean useContrast) {
        Resources resources = activity.getResources();
        Resources.Theme theme = activity.getTheme();
        VectorDrawableCompat checked = VectorDrawableCompat.create(resources, R.drawable.ic_circle_checked_24dp, theme);
        // Unlike in applyCircleCheckBox, this unchecked image is never tinted and keeps its own
        // colours.
        VectorDrawableCompat unchecked = VectorDrawableCompat.create(resources, R.drawable.ic_circle_unchecked_black, theme);
        if (checked != null && unchecked != null) {
            checked.setTint(useContrast ? ThemeManager.getInstance().getContrastColor() : ThemeManager.getInstance().getThemeColor());
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{16842912}, checked);
            stateListDrawable.addState(new int[]{0}, unchecked);
            stateListDrawable.setExitFadeDuration(250);
            stateListDrawable.setEnterFadeDuration(250);
            checkBox.setButtonDrawable(stateListDrawable);
        }
    }

    public static void tintSwitch(SwitchCompat switchCompat) {
        // The empty second spec matches any state, so the second colour in each list applies
        // whenever the first spec doesn't match.
        int[][] states = new int[][]{new int[]{16842912}, new int[0]};
        // Only the second colours depend on night mode; the first ones are fixed.
        ColorStateList colorStateList = new ColorStateList(states, new int[]{-11890696, ThemeManager.getInstance().isNightMode() ? -6184543 : -1});
        ColorStateList colorStateList2 = new ColorStateList(states, new int[]{1296732152, ThemeManager.getInstance().isNightMode() ? -1985896031 : -3355444});
        DrawableTints.setTintList(switchCompat.getThumbDrawable(), colorStateList);
        DrawableTints.setTintList(switchCompat.getTrackDrawable(), colorStateList2);
    }
}
