/*
 * Shows a thin bar of editing helpers for one EditText, placed above a given screen position:
 * paste, cursor left and right, and buttons that type common address fragments. The bar is an
 * AlertDialog whose window is turned into a non-focusable, non-modal panel, so typing stays in the
 * EditText. The constructor builds the view and the window attributes, and show places the bar
 * relative to a y coordinate and recolors it for the current theme. updatePosition moves the bar
 * while it is shown. Every button edits the EditText's Editable directly at its selection.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fast.explorer.web.browser.R;

import theme.ThemeManager;
import util.DensityUtils;

public class InputHelpPopup implements View.OnClickListener {
    /**
     * Order matters here: the padding rule reads entries 1 and 2, and the divider rule treats the
     * last entry as the end of the row.
     */
    private static final String[] QUICK_INPUTS = {"www.", "/", ".", ".com", ".org"};

    private AlertDialog dialog;
    private Context context;

    private EditText editText;

    /**
     * Holds the last y given to show or updatePosition, or 0 before either is called. show leaves
     * it unchanged when the bar is already visible.
     */
    private int anchorY;

    public InputHelpPopup(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;

        AlertDialog.Builder builder
                = new AlertDialog.Builder(context);
        builder.setView(createView());
        dialog = builder.create();

        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setDimAmount(0);
            dialogWindow.setWindowAnimations(R.style.WindowBottomAnimation);

            WindowManager.LayoutParams params
                    = dialogWindow.getAttributes();
            // A panel window with TOP gravity, so the params.y set later is measured down from the
            // top.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.gravity = Gravity.TOP;

            // The bar must not take focus away from the edited text field
            params.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            // The height is a fixed 48 dp. show and updatePosition subtract the same 48 dp from y,
            // so the bar's bottom edge sits at y.
            params.height = DensityUtils.dp2px(context, 48);

            dialogWindow.setAttributes(params);
        }
    }

    private void addHelpButtons(LinearLayout parent) {
        for (int i = 0; i < QUICK_INPUTS.length; ++i) {
            final String quickInput = QUICK_INPUTS[i];
            final LinearLayout.LayoutParams params
                    = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );

            final TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.btn_click_bg_circle_48dp);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selection is replaced: it is deleted first, so the insert below lands at
                    // its start. Example: in "abcd" with "bc" selected, tapping ".com" gives
                    // "a.comd".
                    if (editText.hasSelection()) {
                        editText.getText().delete(
                                editText.getSelectionStart(),
                                editText.getSelectionEnd()
                        );
                    }
                    editText.getText().insert(
                            editText.getSelectionStart(),
                            quickInput
                    );
                }
            });
            textView.setGravity(Gravity.CENTER);
            // The single-character entries "/" and "." get 18 dp of side padding; the longer ones
            // get 10 dp.
            textView.setPadding(
                    quickInput.equals(QUICK_INPUTS[1]) || quickInput.equals(QUICK_INPUTS[2]) ?
                            DensityUtils.dp2px(context, 18) :
                            DensityUtils.dp2px(context, 10),
                    0,
                    quickInput.equals(QUICK_INPUTS[1]) || quickInput.equals(QUICK_INPUTS[2]) ?
                            DensityUtils.dp2px(context, 18) :
                            DensityUtils.dp2px(context, 10),
                    0
            );
            textView.setText(quickInput);
            textView.setTextColor(ThemeManager.getInstance().getTextColor());
            textView.setTextSize(16);
            parent.addView(textView, params);

            // A divider follows every entry but the last, so five entries get four dividers. The
            // test compares text, so any entry equal to the last one also gets no divider.
            if (!quickInput.equals(QUICK_INPUTS[QUICK_INPUTS.length - 1])) {
                final LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                dividerParams.width = DensityUtils.dp2px(context, 1);
                dividerParams.height = DensityUtils.dp2px(context, 24);
                dividerParams.gravity = Gravity.CENTER_VERTICAL;
                final View divider = new View(context);
                divider.setBackgroundColor(ThemeManager.getInstance().getDividerColor());
                parent.addView(divider, dividerParams);
            }
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.help_input_window,
                null
        );
        ThemeManager.getInstance().applyTheme(view);
        view.findViewById(R.id.paste).setOnClickListener(this);
        view.findViewById(R.id.cursor_to_left).setOnClickListener(this);
        view.findViewById(R.id.cursor_to_right).setOnClickListener(this);
        addHelpButtons(view.findViewById(R.id.help_str));
        return view;
    }

    // Text of the first clipboard item, or null if there is none
    private static String getClipboardText(final Context context) {
        final ClipboardManager manager = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE
        );
        if (manager != null) {
            final ClipData data = manager.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                // getText can be null for clips that carry no text, and such clips count as no
                // text here.
                final CharSequence text = data.getItemAt(0).getText();
                return text != null ? text.toString() : null;
            }
        }
        return null;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public int getAnchorY() {
        return anchorY;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Does nothing while the bar is showing; use updatePosition to move a visible bar. The
     * attributes are set after dialog.show(), so the width, position and flags apply to the shown
     * window.
     */
    public void show(int y) {
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            // The background color follows the theme state at each show, whereas the layout view
            // was themed only once, in the constructor.
            window.setBackgroundDrawable(
                    new ColorDrawable(
                            ThemeManager.getInstance().isNightMode() ? 0xd9333333 : 0xd9eeeeee
                    )
            );

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            anchorY = y;
            // Example: if dp2px(context, 48) returns 96, a y of 1000 gives params.y of 904, which
            // puts the 96-pixel-tall bar just above y.
            params.y = y - DensityUtils.dp2px(context, 48);
            // The flags are assigned rather than OR-ed. The window therefore ends up with exactly
            // these three, plus translucent status on API 19 and up, the same as in the
            // constructor.
            params.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            window.setAttributes(params);
        }
    }

    /**
     * Moves the bar with the same 48 dp offset as show and records y in anchorY. It does not check
     * whether the bar is showing.
     */
    public void updatePosition(int y) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            anchorY = y;
            params.y = y - DensityUtils.dp2px(context, 48);
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paste:
                // Pastes only when the clipboard holds non-empty text, replacing any selection as
                // the quick inputs do. The clipboard is read a second time for the insert.
                if (!TextUtils.isEmpty(getClipboardText(context))) {
                    if (editText.hasSelection()) {
                        editText.getText().delete(
                                editText.getSelectionStart(),
                                editText.getSelectionEnd()
                        );
                    }
                    editText.getText().insert(
                            editText.getSelectionStart(),
                            getClipboardText(context)
                    );
                }
                break;
            case R.id.cursor_to_left:
                // Cursor steps start from the selection start and are clamped to the range 0 to
                // text length, so any selection collapses. Example: with the cursor at position 0,
                // left stays at 0.
                editText.setSelection(Math.max(0, editText.getSelectionStart() - 1));
                break;
            case R.id.cursor_to_right:
                editText.setSelection(Math.min(editText.getText().length(), editText.getSelectionStart() + 1));
                break;
            default: break;
        }
    }
}
