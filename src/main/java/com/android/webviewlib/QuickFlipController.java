package com.android.webviewlib;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.prefs.AppPrefs;
import config.AppConfig;
import fast.explorer.web.browser.R;
import util.DensityUtils;

/**
 * The quick page flip buttons over a web page: a page-up and a page-down button at the left or
 * right edge of the screen, as the quick flip setting says ("prisario_quick_page_flip_enable",
 * "prisario_quick_page_flip_index": 2 left, 3 right; 1 flips with the volume keys and shows no
 * buttons). The buttons are added to the given FrameLayout, which lies over the page.
 */
public class QuickFlipController implements View.OnClickListener {
    private static final int MODE_LEFT = 2;
    private static final int MODE_RIGHT = 3;

    public interface FlipListener {
        /** The page-up button was pressed. */
        void onFlipForward();

        /** The page-down button was pressed. */
        void onFlipBack();
    }

    private final ViewGroup parent;
    private LinearLayout buttons;
    private ImageView upButton;
    private FlipListener listener;

    public QuickFlipController(ViewGroup parent) {
        this.parent = parent;
    }

    public void setFlipListener(FlipListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the buttons on the side the setting names, or hides them when the setting shows none.
     */
    public void show() {
        AppConfig.Config defaults = AppConfig.getInstance().getConfig();
        boolean enabled = AppPrefs.getInstance().getBoolean("prisario_quick_page_flip_enable", defaults.quickPageFlipEnabled);
        int mode = AppPrefs.getInstance().getInt("prisario_quick_page_flip_index", defaults.quickPageFlipIndex);
        if (!enabled || (mode != MODE_LEFT && mode != MODE_RIGHT)) {
            hide();
            return;
        }
        if (buttons == null) {
            createButtons();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttons.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL | (mode == MODE_LEFT ? Gravity.START : Gravity.END);
        buttons.setLayoutParams(params);
        buttons.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (buttons != null) {
            buttons.setVisibility(View.GONE);
        }
    }

    private void createButtons() {
        Context context = parent.getContext();
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        upButton = createButton(context, android.R.drawable.arrow_up_float, R.string.quick_flip_up);
        buttons.addView(upButton);
        buttons.addView(createButton(context, android.R.drawable.arrow_down_float, R.string.quick_flip_down));
        int margin = DensityUtils.dp2px(context, 8);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        parent.addView(buttons, params);
    }

    private ImageView createButton(Context context, int icon, int description) {
        int size = DensityUtils.dp2px(context, 40);
        int padding = DensityUtils.dp2px(context, 10);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0x66000000);
        ImageView button = new ImageView(context);
        button.setImageResource(icon);
        button.setBackground(background);
        button.setPadding(padding, padding, padding, padding);
        button.setContentDescription(context.getString(description));
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.topMargin = padding;
        button.setLayoutParams(params);
        return button;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == upButton) {
            listener.onFlipForward();
        } else {
            listener.onFlipBack();
        }
    }
}
