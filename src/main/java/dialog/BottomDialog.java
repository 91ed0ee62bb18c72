package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.dialog3.DialogHelper;
import theme.ThemeManager;
import utils.DrawableUtils;
import util.DensityUtils;

/**
 * A dialog that rises from the bottom of the screen, full width, in the day or night look. A
 * subclass gives its body; {@link #show(CharSequence, CharSequence, CharSequence)} puts it up
 * with a title and buttons, each left out when null.
 */
public abstract class BottomDialog {

    protected final Activity activity;
    private DialogHelper dialog;

    protected BottomDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The body, made on each show.
     */
    protected abstract View createContentView();

    /**
     * The positive button was pressed; the dialog is still up.
     */
    protected abstract void onPositive();

    public void show(CharSequence title, CharSequence positiveText, CharSequence negativeText) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        ThemeManager theme = ThemeManager.getInstance();
        int radius = DensityUtils.dp2px(activity, 8);
        builder.background = DrawableUtils.createRoundRect(radius, theme.getBackgroundColor());
        builder.titleColor = theme.getTextColor();
        builder.messageColor = theme.getTextColor();
        builder.positiveTextColor = builder.negativeTextColor = theme.getAccentColor();
        builder.gravity = Gravity.BOTTOM;
        builder.width = ViewGroup.LayoutParams.MATCH_PARENT;
        builder.title = title;
        builder.contentView = createContentView();
        builder.positiveText = positiveText;
        builder.negativeText = negativeText;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                onPositive();
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dismiss();
            }
        };
        dialog = new DialogHelper(activity, builder);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
