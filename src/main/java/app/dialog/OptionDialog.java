/*
 * Shows a centered dialog that lists string-resource options as tappable rows and reports the
 * tapped row's index. The constructor builds one row per option, tags each with its position,
 * makes this class every row's click handler, and styles the dialog window. show displays the
 * dialog once and then sets its width. A tap forwards the index to the listener and closes the
 * dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.appcompat.app.AlertDialog;

import fast.explorer.web.browser.R;

import theme.ThemeManager;
import util.DensityUtils;
import util.DisplayUtils;

public class OptionDialog implements View.OnClickListener {

    private final Context context;
    private final AlertDialog dialog;

    private OptionSelectListener listener;

    public OptionDialog(Context context, int[] options) {
        this.context = context;

        AlertDialog.Builder builder
                = new AlertDialog.Builder(context);
        builder.setView(createLayout(options));
        dialog = builder.create();

        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.WindowFadeAnimation);
            // The background drawable follows night mode only as it stands at construction time.
            dialogWindow.setBackgroundDrawableResource(
                    ThemeManager.getInstance().isNightMode() ?
                            R.drawable.dialog_bg_night :
                            R.drawable.dialog_bg_day
            );

            WindowManager.LayoutParams params
                    = dialogWindow.getAttributes();
            params.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(params);
        }
    }

    private TextView createItemView(int stringId, int index) {
        final TextView item = new TextView(context);
        item.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 48)
        ));
        int padding = DensityUtils.dp2px(context, 20);
        item.setPadding(padding, 0, padding, 0);
        item.setText(stringId);
        item.setTextSize(Dimension.SP, 16);
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        item.setTextColor(ThemeManager.getInstance().getTextColor());
        // The row's position in options, stored as a boxed Integer and read back in onClick.
        item.setTag(index);
        item.setBackgroundResource(R.drawable.btn_click_bg_rectangle);
        return item;
    }

    private View createLayout(int[] options) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Rows keep the order of options, so index i maps to options[i].
        for (int i = 0; i < options.length; ++i) {
            final TextView item = createItemView(options[i], i);
            item.setOnClickListener(this);
            layout.addView(item);
        }
        return layout;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void updateWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Sets the width returned by getScreenWidthPercent for 0.9. show calls this after
            // dialog.show(), so the width applies to the shown window.
            params.width = DisplayUtils.getScreenWidthPercent(context, 0.9f);
            window.setAttributes(params);
        }
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Calls made while the dialog is showing are ignored and do not recompute the width; call
     * updateWidth directly for that.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        dialog.show();
        updateWidth();
    }

    @Override
    public void onClick(View v) {
        // Any exception from the cast or from the listener is swallowed. If the listener throws,
        // dismiss is skipped and the dialog stays open.
        try {
            final int index = (int) v.getTag();
            if (listener != null) {
                listener.onOptionSelected(index);
            }
            dismiss();
        } catch (Exception ignored) {}
    }

    public interface OptionSelectListener {
        void onOptionSelected(int index);
    }
}
