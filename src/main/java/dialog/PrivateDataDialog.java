/*
 * KEYS and LABELS are parallel arrays: index i gives both a setting and its box's label. Each
 * build makes the boxes in that order, checked from the stored values. Confirming writes every box
 * to its setting, closes the dialog, then passes the listener isClearOnExit read back from the
 * settings. Cancelling writes nothing.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.dialog3.DialogHelper;
import app.prefs.AppPrefs;
import fast.explorer.web.browser.R;
import theme.ThemeManager;
import util.DensityUtils;

/**
 * Chooses the private data that is cleared when the app exits: one box per kind, each stored as
 * a "clear_*_on_exit" setting (false by default), saved when the choice is confirmed.
 */
public class PrivateDataDialog extends DialogFragment {

    public interface OnChangeListener {
        /**
         * The choice was saved; the argument says whether anything is now cleared on exit.
         */
        void onChanged(boolean clearOnExit);
    }

    /**
     * Adding a kind means adding it to both arrays at the same index. If KEYS grows alone, the
     * build fails when reading LABELS past its end.
     */
    private static final String[] KEYS = {"clear_open_tabs_on_exit", "clear_user_history_on_exit",
            "clear_search_history_on_exit", "clear_cookies_on_exit", "clear_cache_on_exit",
            "clear_location_access_on_exit", "clear_downloads_on_exit"};
    private static final int[] LABELS = {R.string.clear_exit_open_tabs, R.string.clear_exit_browsing_history,
            R.string.clear_exit_search_history, R.string.clear_exit_cookies, R.string.clear_exit_cache,
            R.string.clear_exit_location_access, R.string.clear_exit_downloads};

    /**
     * Held only in this field. After the fragment is recreated, for example on rotation, it is
     * null until set again, and confirming then saves without any callback.
     */
    private OnChangeListener listener;

    public static PrivateDataDialog newInstance() {
        return new PrivateDataDialog();
    }

    /**
     * Whether any kind of data is cleared when the app exits.
     */
    public static boolean isClearOnExit() {
        // Returns at the first key that is on. A key never stored counts as false, so with no
        // settings saved the result is false.
        for (String key : KEYS) {
            if (AppPrefs.getInstance().getBoolean(key, false)) {
                return true;
            }
        }
        return false;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout boxes = new LinearLayout(requireContext());
        boxes.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dp2px(requireContext(), 20);
        boxes.setPadding(padding, 0, padding, 0);
        // Kept so the confirm listener reads each box's state at the moment OK is pressed.
        final CheckBox[] checkBoxes = new CheckBox[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            checkBoxes[i] = new CheckBox(requireContext());
            checkBoxes[i].setText(LABELS[i]);
            checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            checkBoxes[i].setTextColor(ThemeManager.getInstance().getTextColor());
            checkBoxes[i].setChecked(AppPrefs.getInstance().getBoolean(KEYS[i], false));
            boxes.addView(checkBoxes[i]);
        }
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(requireActivity());
        builder.title = getString(R.string.clear_exit_title);
        builder.contentView = boxes;
        builder.negativeText = getString(android.R.string.cancel);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every key is written, changed or not, so all seven settings exist after the
                // first confirm.
                for (int i = 0; i < KEYS.length; i++) {
                    AppPrefs.getInstance().putBoolean(KEYS[i], checkBoxes[i].isChecked());
                }
                dismiss();
                if (listener != null) {
                    // Recomputed after the writes rather than taken from the boxes, so it reflects
                    // the stored settings.
                    listener.onChanged(isClearOnExit());
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Box changes are dropped. The settings keep their old values, and the next build
                // shows them again.
                dismiss();
            }
        };
        return new DialogHelper(requireActivity(), builder);
    }
}
