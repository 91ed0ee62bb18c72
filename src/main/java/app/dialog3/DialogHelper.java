package app.dialog3;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import app.util.ColorUtils;
import fast.explorer.web.browser.R;
import util.DensityUtils;
import utils.DrawableUtils;

/**
 * The app's alert dialog: a title, a message, the caller's content view and up to three buttons,
 * all taken from a {@link DialogBuilder}. A button is shown only when its text is set. A click
 * on a button with no listener dismisses the dialog; a button with a listener leaves dismissing
 * to the listener, so it can keep the dialog up (for example on invalid input).
 */
public class DialogHelper extends DialogController {

    public DialogHelper(Activity activity, DialogBuilder builder) {
        super(activity, builder);
        setOnDismissListener(builder.dismissListener);
        setOnKeyListener(builder.keyListener);
    }

    /**
     * Shows the dialog the builder describes over the activity; when the same dialog (same texts
     * and content view) is already up there, that one is shown instead of a second. Nothing is
     * shown over a finishing activity.
     */
    public static void showDialog(Activity activity, DialogBuilder builder) {
        if (activity.isFinishing()) {
            return;
        }
        DialogController dialog = dialogs.get(builder.getKey(activity));
        if (dialog == null) {
            dialog = new DialogHelper(activity, builder);
        }
        dialog.show();
    }

    @Override
    protected View createContentView(Context context, ControllerParams params) {
        DialogBuilder b = (DialogBuilder) params;
        View root = LayoutInflater.from(context).inflate(b.layoutId, null);
        root.setPadding(root.getPaddingLeft() + b.paddingLeft, root.getPaddingTop() + b.paddingTop,
                root.getPaddingRight() + b.paddingRight, root.getPaddingBottom() + b.paddingBottom);

        TextView title = root.findViewById(R.id.common_dialog_title);
        if (bindText(title, b.title)) {
            title.setTextColor(b.titleColor);
            if (b.titleSize > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.titleSize);
            }
            if (b.titleTypeface != null) {
                title.setTypeface(b.titleTypeface);
            }
        }
        TextView message = root.findViewById(R.id.common_dialog_message);
        if (bindText(message, b.message)) {
            message.setTextColor(b.messageColor);
        }

        ViewGroup content = root.findViewById(R.id.common_dialog_content);
        if (b.contentView != null) {
            // A content view kept by the caller may still sit in an earlier dialog.
            if (b.contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) b.contentView.getParent()).removeView(b.contentView);
            }
            content.addView(b.contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            content.setVisibility(View.GONE);
        }

        boolean positive = bindButton(root.findViewById(R.id.common_dialog_positive), b, b.positiveText,
                b.positiveTextColor, b.positiveBackground, b.positiveListener, BUTTON_POSITIVE);
        boolean negative = bindButton(root.findViewById(R.id.common_dialog_negative), b, b.negativeText,
                b.negativeTextColor, b.negativeBackground, b.negativeListener, BUTTON_NEGATIVE);
        boolean neutral = bindButton(root.findViewById(R.id.common_dialog_neutral), b, b.neutralText,
                b.neutralTextColor, b.neutralBackground, b.neutralListener, BUTTON_NEUTRAL);
        if (!positive && !negative && !neutral) {
            root.findViewById(R.id.common_dialog_buttons).setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Sets the text, or hides the view when there is none; true when the view is shown.
     */
    private static boolean bindText(TextView view, CharSequence text) {
        if (view == null) {
            return false;
        }
        boolean shown = !TextUtils.isEmpty(text);
        view.setText(text);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        return shown;
    }

    private boolean bindButton(TextView button, DialogBuilder b, CharSequence text, int textColor,
                               Drawable background, final DialogInterface.OnClickListener listener,
                               final int which) {
        if (!bindText(button, text)) {
            return false;
        }
        button.setAllCaps(b.allCaps);
        button.setTextColor(textColor);
        if (background != null) {
            button.setBackground(background);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(DialogHelper.this, which);
                } else {
                    dismiss();
                }
            }
        });
        return true;
    }

    /**
     * The public fields a caller fills in before showing the dialog. {@link #create(Context)}
     * gives the default look: a white rounded body, dark text and blue buttons.
     */
    public static class DialogBuilder extends DialogController.ControllerParams {
        public CharSequence title;
        public CharSequence message;
        /**
         * Shown between the message and the buttons.
         */
        public View contentView;
        /**
         * The layout the body is inflated from. Another layout must hold the same common_dialog_*
         * ids as R.layout.common_dialog, with common_dialog_content a LinearLayout.
         */
        public int layoutId = R.layout.common_dialog;
        public CharSequence positiveText, negativeText, neutralText;
        public DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public int titleColor, messageColor;
        /**
         * In pixels; 0 keeps the layout's size.
         */
        public float titleSize;
        public Typeface titleTypeface;
        public int positiveTextColor, negativeTextColor, neutralTextColor;
        public Drawable positiveBackground, negativeBackground, neutralBackground;

        public static DialogBuilder create(Context context) {
            DialogBuilder builder = new DialogBuilder();
            // 320 dp wide, but no more than 90% of the screen width.
            builder.width = Math.min(DensityUtils.dp2px(context, 320),
                    context.getResources().getDisplayMetrics().widthPixels * 9 / 10);
            builder.background = DrawableUtils.createRoundRect(DensityUtils.dp2px(context, 8), Color.WHITE);
            builder.titleColor = 0xde000000;
            builder.messageColor = 0x8a000000;
            builder.titleSize = DensityUtils.sp2px(context, 20);
            builder.titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            builder.allCaps = true;
            builder.positiveTextColor = builder.negativeTextColor = builder.neutralTextColor = 0xff1a9ef1;
            builder.positiveBackground = ColorUtils.createRipple(Color.TRANSPARENT, 0x1a1a9ef1);
            builder.negativeBackground = ColorUtils.createRipple(Color.TRANSPARENT, 0x1a1a9ef1);
            builder.neutralBackground = ColorUtils.createRipple(Color.TRANSPARENT, 0x1a1a9ef1);
            return builder;
        }

        /**
         * Adds the texts, the layout and the content view (by identity) to the window layout
         * values: listeners, colours and drawables do not change it.
         */
        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + Objects.hashCode(title);
            result = 31 * result + Objects.hashCode(message);
            result = 31 * result + Objects.hashCode(positiveText);
            result = 31 * result + Objects.hashCode(negativeText);
            result = 31 * result + Objects.hashCode(neutralText);
            result = 31 * result + layoutId;
            return 31 * result + System.identityHashCode(contentView);
        }
    }
}
