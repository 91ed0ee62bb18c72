/*
 * A fresh dialog is made with no arguments. Both OK and cancelling (back, or a tap outside) finish
 * the hosting activity, so the feedback screen closes whichever way the thanks is left.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import fast.explorer.web.browser.R;

/**
 * The thanks shown once a feedback has been sent; closing it leaves the feedback screen.
 */
public class FeedbackDialog extends DialogFragment {

    public static FeedbackDialog newInstance() {
        return new FeedbackDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.rate_feedback)
                .setPositiveButton(android.R.string.ok, (d, which) -> requireActivity().finish())
                .create();
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        requireActivity().finish();
    }
}
