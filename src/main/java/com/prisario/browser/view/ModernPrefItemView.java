/*
 * A preference row inflated from a layout and configured by its XML attributes: title, summary
 * with a fallback, optional icon, an enabled flag, a corner style, and a type that selects an
 * arrow, a switch or a check box as the trailing control. The constructor wires all child views
 * and sets a rounded ripple background. Later calls change texts and check state, and isChecked
 * and setChecked act on whichever control the type selected.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import fast.explorer.web.browser.R;

import util.DensityUtils;
import util.ViewBackgroundUtils;

import u6.StackLabelStyleable;

import app.prefs.ThemeDrawables;

public class ModernPrefItemView extends FrameLayout {

    private ImageView arrowView;
    private SwitchCompat switchView;
    private AppCompatCheckBox checkBox;
    private TextView summaryView;
    private TextView tipsView;
    private TextView titleView;

    /**
     * Summary from the attribute at index 3; when it is null, fallbackSummary from index 4 is
     * shown instead.
     */
    private String summaryText;
    private String fallbackSummary;
    /**
     * 0 shows the arrow, 1 the switch, 2 the check box; -1 (unset) or any other value shows none
     * of them.
     */
    private int type;
    private CheckedChangedListener checkedListener;
    private float cornerRadius;

    public ModernPrefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.modern_pref_list_item, this);

        TypedArray typedArray = getResources().obtainAttributes(attrs, StackLabelStyleable.MODERN_PREF_ITEM_VIEW_ATTRS);
        String title = typedArray.getString(5);
        fallbackSummary = typedArray.getString(4);
        summaryText = typedArray.getString(3);
        type = typedArray.getInt(6, -1);
        int corner = typedArray.getInt(0, -1);
        int iconResId = typedArray.getResourceId(2, 0);
        boolean enabled = typedArray.getBoolean(1, true);
        typedArray.recycle();

        cornerRadius = DensityUtils.dpToPx(context, 16);

        AppCompatImageView iconView = findViewById(R.id.icon);
        View titleLayout = findViewById(R.id.titleLayout);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(GONE);
        }
        // Without an icon the title moves 8 dp further from the start edge; with one, its padding
        // stays as inflated.
        titleLayout.setPaddingRelative(titleLayout.getPaddingStart() + (iconResId == 0 ? DensityUtils.dp2px(context, 8) : 0),
                titleLayout.getPaddingTop(), titleLayout.getPaddingEnd(), titleLayout.getPaddingBottom());

        arrowView = findViewById(R.id.checkbox_arrow);
        switchView = findViewById(R.id.checkbox_switch);
        checkBox = findViewById(R.id.checkbox);

        // The enabled attribute only makes the switch clickable and focusable or not; the other
        // controls are left as inflated.
        switchView.setClickable(enabled);
        switchView.setFocusable(enabled);
        summaryView = findViewById(R.id.summary);
        tipsView = findViewById(R.id.tips);

        arrowView.setVisibility(type == 0 ? VISIBLE : GONE);
        switchView.setVisibility(type == 1 ? VISIBLE : GONE);
        checkBox.setVisibility(type == 2 ? VISIBLE : GONE);

        if (switchView.getVisibility() == VISIBLE) {
            ThemeDrawables.tintSwitch(switchView);
        }

        titleView = findViewById(R.id.title);
        if (title != null) {
            titleView.setText(title);
        }
        // If both summaries are null the summary view is hidden; a later setSummery call shows it
        // again.
        if (summaryText != null || fallbackSummary != null) {
            setSummery(summaryText != null ? summaryText : fallbackSummary);
        } else {
            summaryView.setVisibility(GONE);
        }

        // Corner 0 rounds the top corners, 2 the bottom, 3 all four; any other value, including
        // the default -1, keeps square corners.
        if (corner == 0) {
            ViewBackgroundUtils.setBackground(this, createRippleBackground(true, false));
        } else if (corner == 2) {
            ViewBackgroundUtils.setBackground(this, createRippleBackground(false, true));
        } else if (corner == 3) {
            ViewBackgroundUtils.setBackground(this, createRippleBackground(true, true));
        } else {
            ViewBackgroundUtils.setBackground(this, createRippleBackground(false, false));
        }
    }

    private Drawable createRippleBackground(boolean start, boolean end) {
        // Eight values as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // start sets the top two corners and end the bottom two.
        float[] radius = new float[8];
        if (start) {
            radius[0] = cornerRadius;
            radius[1] = cornerRadius;
            radius[2] = cornerRadius;
            radius[3] = cornerRadius;
        }
        if (end) {
            radius[4] = cornerRadius;
            radius[5] = cornerRadius;
            radius[6] = cornerRadius;
            radius[7] = cornerRadius;
        }

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadii(radius);
        // Transparent content leaves only the ripple visible.
        shape.setColor(Color.TRANSPARENT);

        RoundRectShape rr = new RoundRectShape(radius, null, null);
        // The mask confines the ripple to the same rounded outline.
        ShapeDrawable mask = new ShapeDrawable(rr);
        return new RippleDrawable(ColorStateList.valueOf(0x80cccccc), shape, mask);
    }

    /**
     * Types other than 1 and 2 always report false.
     */
    public boolean isChecked() {
        if (type == 1) {
            return switchView.isChecked();
        } else if (type == 2) {
            return checkBox.isChecked();
        }
        return false;
    }

    public TextView getTipsView() {
        return tipsView;
    }

    /**
     * Works for any type: a nonzero id shows the arrow even when the type hid it, and 0 hides it.
     */
    public void setArrowIcon(int resId) {
        if (arrowView != null) {
            if (resId != 0) {
                arrowView.setImageResource(resId);
                arrowView.setVisibility(VISIBLE);
            } else {
                arrowView.setVisibility(GONE);
            }
        }
    }

    /**
     * Ignored for types other than 1 and 2.
     */
    public void setChecked(boolean isChecked) {
        if (type == 1) {
            switchView.setChecked(isChecked);
        } else if (type == 2) {
            checkBox.setChecked(isChecked);
        }
    }

    public void setCheckedChangedListener(CheckedChangedListener listener) {
        // The wrapper reads this field at callback time, so replacing the listener takes effect
        // without rewiring, and null silences it.
        this.checkedListener = listener;
        if (switchView != null) {
            // Only switch changes are forwarded; check box changes do not reach the listener.
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged2(ModernPrefItemView.this, buttonView, isChecked);
                    }
                }
            });
        }
    }

    /**
     * Always makes the summary visible, undoing setSummeryVisible(false).
     */
    public void setSummery(String text) {
        summaryView.setText(text);
        summaryView.setVisibility(VISIBLE);
    }

    public void setSummeryVisible(boolean visible) {
        summaryView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Like setSummery, this makes the tips view visible.
     */
    public void setTips(String text) {
        tipsView.setText(text);
        tipsView.setVisibility(VISIBLE);
    }

    public void setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setSummery(int resId) {
        // Resolves the string resource and delegates, so it also makes the summary visible.
        setSummery(getResources().getString(resId));
    }

    public void setTips(int resId) {
        setTips(getResources().getString(resId));
    }

    public interface CheckedChangedListener {
        void onCheckedChanged2(View view, CompoundButton compoundButton, boolean isChecked);
    }
}
