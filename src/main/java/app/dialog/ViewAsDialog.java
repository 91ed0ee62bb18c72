/*
 * Shows a bottom dialog where the user picks how tabs are displayed: list, stack or grid. The
 * choice lives in viewMode, and updateViewState mirrors it onto three checkbox and icon pairs.
 * Tapping a row or a checkbox changes viewMode only inside the dialog. Done saves it under
 * "key_tab_view_as" in AppPrefs, dismisses, and then calls the ConfirmListener. Cancel, or any
 * other dismissal, saves nothing.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import fast.explorer.web.browser.R;

import app.prefs.AppPrefs;
import app.tabs.TabsFragment;
import theme.ThemeManager;

public class ViewAsDialog implements View.OnClickListener, DialogInterface.OnDismissListener,
        CompoundButton.OnCheckedChangeListener {
    private final AlertDialog dialog;
    private final Context context;
    private final Window window;
    private final ConfirmListener listener;
    private View contentView;

    private AppCompatCheckBox listCheck;
    private AppCompatCheckBox stackCheck;
    private AppCompatCheckBox gridCheck;
    private AppCompatImageView listIcon;
    private AppCompatImageView stackIcon;
    private AppCompatImageView gridIcon;
    // 0 = list, 1 = stack, 2 = grid
    private int viewMode;

    public ViewAsDialog(Context context, ConfirmListener listener) {
        this.context = context;
        this.listener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(createView());
        this.dialog = builder.create();
        this.dialog.setOnDismissListener(this);
        this.window = dialog.getWindow();
        if (this.window != null) {
            this.window.setDimAmount(0.56F);
            this.window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.main_menu_dialog_bg_night
                    : R.drawable.main_menu_dialog_bg_day);
            this.window.setWindowAnimations(R.style.WindowBottomAnimation);
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_tab_view_as, null);
        setupViews(contentView);
        applySkin();
        return contentView;
    }

    private void setupViews(View rootView) {
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        rootView.findViewById(R.id.done).setOnClickListener(this);
        rootView.findViewById(R.id.list_layout).setOnClickListener(this);
        rootView.findViewById(R.id.stack_layout).setOnClickListener(this);
        rootView.findViewById(R.id.gird_layout).setOnClickListener(this);
        listCheck = rootView.findViewById(R.id.view_as_check_list);
        listCheck.setOnCheckedChangeListener(this);
        stackCheck = rootView.findViewById(R.id.view_as_check_stack);
        stackCheck.setOnCheckedChangeListener(this);
        gridCheck = rootView.findViewById(R.id.view_as_check_gird);
        gridCheck.setOnCheckedChangeListener(this);
        listIcon = rootView.findViewById(R.id.view_as_image_list);
        stackIcon = rootView.findViewById(R.id.view_as_image_stack);
        gridIcon = rootView.findViewById(R.id.view_as_image_gird);
        // Uses the saved preference if present; otherwise falls back to
        // TabsFragment.rememberedViewMode.
        viewMode = AppPrefs.getInstance().getInt("key_tab_view_as", TabsFragment.rememberedViewMode);
        updateViewState();
    }

    /**
     * Exactly one checkbox ends up checked and one icon shows its selected drawable. A viewMode
     * outside 0 to 2 would leave all three unchecked.
     */
    private void updateViewState() {
        listCheck.setChecked(viewMode == 0);
        listIcon.setImageResource(viewMode == 0 ? R.drawable.list_selected : R.drawable.list_unselected);
        stackCheck.setChecked(viewMode == 1);
        stackIcon.setImageResource(viewMode == 1 ? R.drawable.stack_selected : R.drawable.stack_unselected);
        gridCheck.setChecked(viewMode == 2);
        gridIcon.setImageResource(viewMode == 2 ? R.drawable.gird_selected : R.drawable.gird_unselected);
    }

    public void applySkin() {
        ThemeManager.getInstance().applyTheme(contentView);
    }

    public void updateWindowLayout(Configuration newConfig) {
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The landscape case differs from portrait only in the end-aligned gravity, the fixed
            // width and the 3.5% bottom margin; both orientations wrap their height.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_land_width);
                layoutParams.verticalMargin = 0.035f;
            } else {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.verticalMargin = 0F;
            }
            window.setAttributes(layoutParams);
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            // Here the layout is set before show(), from the configuration current at that moment;
            // later rotations only take effect if the owner calls updateWindowLayout.
            updateWindowLayout(context.getResources().getConfiguration());
            dialog.show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes made while the box is not pressed, such as the setChecked calls from
        // updateViewState during setup, so programmatic updates do not feed back into viewMode.
        if (!buttonView.isPressed()) return;
        int id = buttonView.getId();
        // A tap that unchecks the already selected box still maps to the same mode, and
        // updateViewState re-checks it, so the current choice cannot be cleared.
        if (id == R.id.view_as_check_list) {
            viewMode = 0;
        } else if (id == R.id.view_as_check_stack) {
            viewMode = 1;
        } else if (id == R.id.view_as_check_gird) {
            viewMode = 2;
        } else {
            return;
        }
        updateViewState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.list_layout) {
            viewMode = 0;
        } else if (id == R.id.stack_layout) {
            viewMode = 1;
        } else if (id == R.id.gird_layout) {
            viewMode = 2;
        } else if (id == R.id.cancel) {
            dialog.dismiss();
            return;
        } else if (id == R.id.done) {
            // The preference is written before the listener runs, so onConfirm can read the new
            // mode back from AppPrefs.
            AppPrefs.getInstance().putInt("key_tab_view_as", viewMode);
            dialog.dismiss();
            this.listener.onConfirm();
            return;
        } else return;
        // Reached only for the three row layouts; cancel and done return early because the dialog
        // is closing.
        updateViewState();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
