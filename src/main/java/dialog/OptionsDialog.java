/*
 * Each show builds a vertical column with one row per entry of options, in array order, with no
 * title and no buttons. A row's click closes the dialog and reports that row's array index to the
 * listener, if one is set.
 */
package dialog;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import theme.ThemeManager;
import util.DensityUtils;

/**
 * A bottom dialog listing a few actions (string resources); a tap closes it and reports the
 * action's position.
 */
public class OptionsDialog extends BottomDialog {

    public interface OptionsDialogListener {
        void onOptionSelected(int position);
    }

    private final int[] options;
    private OptionsDialogListener listener;

    public OptionsDialog(Activity activity, int[] options) {
        super(activity);
        // The array is kept as passed, and each entry must be a string resource id. A change to it
        // before a show changes the rows built.
        this.options = options;
    }

    public void setListener(OptionsDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(null, null, null);
    }

    @Override
    protected View createContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int height = DensityUtils.dp2px(activity, 52);
        int padding = DensityUtils.dp2px(activity, 24);
        // The platform's pressed-state background is resolved once per show, and each row takes
        // its own drawable from that resource.
        TypedValue ripple = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
        for (int i = 0; i < options.length; i++) {
            // A final copy of i for the click listener: with three options, tapping the third
            // reports 2.
            final int position = i;
            TextView row = new TextView(activity);
            row.setText(options[i]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(ThemeManager.getInstance().getTextColor());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setBackgroundResource(ripple.resourceId);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onOptionSelected(position);
                    }
                }
            });
            // Each row is a fixed 52 dp tall, so four options make a 208 dp column.
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return layout;
    }

    /**
     * No button is shown: the rows are the actions.
     */
    @Override
    protected void onPositive() {
        dismiss();
    }
}
