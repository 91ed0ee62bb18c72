/*
 * Shows a themed dialog with two wheel pickers for an hour (0 to 23) and a minute (0 to 59), and
 * reports the chosen time as minutes since midnight. The constructor inflates and configures the
 * pickers first, then builds the DialogHelper around that layout. setTime splits a minute count
 * back onto the two wheels. show restyles the pickers and takes its background and title color
 * from ThemeManager, adds the title once, then shows the window and sizes it. Save passes
 * hour*60+minute to the registered TimeSetListener, if any, and dismisses.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.dialog3.DialogHelper;

import fast.explorer.web.browser.R;

import java.text.DecimalFormatSymbols;
import java.util.Formatter;
import java.util.Locale;

import theme.ThemeManager;
import util.DensityUtils;
import util.DisplayUtils;

public class NightTimePickerDialog {

    private Activity activity;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private DialogHelper.DialogBuilder builder;
    private TimeSetListener listener;
    private View dialogLayout;
    private DialogHelper dialog;
    private TextView titleView;

    public NightTimePickerDialog(Activity activity) {
        this.activity = activity;
        // initPickers must run before setupBuilder, because builder.contentView takes
        // dialogLayout, which stays null until the layout is inflated.
        initPickers();
        setupBuilder();
        dialog = new DialogHelper(this.activity, builder);
    }

    private void setupBuilder() {
        builder = DialogHelper.DialogBuilder.create(activity);
        builder.contentView = dialogLayout;
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.save);
        builder.positiveTextColor = ThemeManager.getInstance().getAccentColor();
        // Both buttons use the accent color read at construction; show does not refresh it, so a
        // later theme change leaves these colors as they were.
        builder.negativeTextColor = builder.positiveTextColor;
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Encodes the time as minutes since midnight: 22:30 gives 22*60+30 = 1350.
                    listener.onTimeSet(hourPicker.getValue() * 60 + minutePicker.getValue());
                }
                // No negative listener is set here, so only Save ever reports a value.
                dialog.dismiss();
            }
        };
    }

    /**
     * Gives the picker the range 0..maxValue with wrap-around scrolling and two-digit labels, and
     * blocks focus on its inner text field so the value cannot be typed in.
     */
    private void configurePicker(NumberPicker picker, int maxValue) {
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(true);
        picker.setFormatter(new TwoDigitFormatter());
        // Looks up the platform's internal id for the picker's text field by name; the scroll
        // listener below uses that id to toggle the field.
        int inputId = picker.getResources().getIdentifier("android:id/numberpicker_input", null, null);
        // Hide the input field while the wheel is scrolling
        NumberPicker.OnScrollListener onScrollListener = new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    view.findViewById(inputId).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(inputId).setVisibility(View.INVISIBLE);
                }
            }
        };
        picker.setOnScrollListener(onScrollListener);
    }

    @SuppressLint("InflateParams")
    private void initPickers() {
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogLayout = inflater.inflate(R.layout.dialog_auto_night_time, null);
        hourPicker = dialogLayout.findViewById(R.id.hour_time);
        minutePicker = dialogLayout.findViewById(R.id.minute_time);
        // Maximum values 23 and 59 give hours 0 to 23 and minutes 0 to 59, matching the *60
        // encoding used on Save.
        configurePicker(hourPicker, 23);
        configurePicker(minutePicker, 59);
    }

    /**
     * Runs on every show, so colors follow the current theme. setTextColor exists only from API 29
     * (Q); on older versions only the reflective paint change below recolors the wheel.
     */
    private void stylePicker(NumberPicker picker) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            picker.setTextColor(ThemeManager.getInstance().getTextColor());
        }
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            // Only the EditText child, which shows the selected value, gets the accent color and
            // the 30sp size.
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editText.setTextColor(ThemeManager.getInstance().getAccentColor());
                editText.setTextSize(30);
            }
        }
        // Recolor the wheel paint and hide the divider through NumberPicker's private fields
        final java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            pf.setAccessible(true);
            try {
                // Fields are matched by name. If a platform has neither field, the loop changes
                // nothing, and access errors are swallowed, so the picker keeps its default look.
                if (pf.getName().equals("mSelectorWheelPaint")) {
                    ((Paint) pf.get(picker)).setColor(ThemeManager.getInstance().getTextColor());
                    ((Paint) pf.get(picker)).setTextSize(DensityUtils.sp2px(activity, 30));
                } else if (pf.getName().equals("mSelectionDivider")) {
                    // Swapping in a transparent drawable hides the selection divider lines.
                    pf.set(picker, new ColorDrawable(picker.getResources().getColor(android.R.color.transparent)));
                }
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            }
        }
        // Forces a redraw so the changed paint and divider take effect.
        picker.invalidate();
    }

    /**
     * Copies the builder's title color, pixel size, text and optional typeface into a new
     * single-line TextView, and keeps it in titleView so show can recolor it later.
     */
    private void addTitle(Context context, DialogHelper.DialogBuilder builder, LinearLayout parent) {
        titleView = new TextView(context);
        titleView.setTextColor(builder.titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.titleSize);
        titleView.setText(builder.title);
        if (builder.titleTypeface != null) {
            titleView.setTypeface(builder.titleTypeface);
        }
        titleView.setSingleLine();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        params.leftMargin = params.rightMargin = DensityUtils.dp2px(context, 24);
        params.bottomMargin = DensityUtils.dp2px(context, 20);
        // Index 0 places the title above the pickers in the parent layout.
        parent.addView(titleView, 0, params);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * In landscape the width is a fixed 360dp; otherwise it is 90% of the screen width. Nothing
     * happens while the dialog has no window.
     */
    public void updateWidth(Configuration newConfig) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    DensityUtils.dp2px(activity, 360) : DisplayUtils.getScreenWidthPercent(activity, 0.9f);
            window.setAttributes(attrs);
        }
    }

    public void setTimeSetListener(TimeSetListener listener) {
        this.listener = listener;
    }

    /**
     * Inverse of the Save encoding: 1350 becomes hour 1350/60 = 22 and minute 1350%60 = 30.
     */
    public void setTime(long time) {
        int interval = (int) time;
        hourPicker.setValue(interval / 60);
        minutePicker.setValue(interval % 60);
    }

    public void show() {
        // Styling is repeated on each show so a theme change between shows is picked up.
        stylePicker(hourPicker);
        stylePicker(minutePicker);
        builder.background = ThemeManager.getInstance().isNightMode() ?
                activity.getResources().getDrawable(R.drawable.dialog_bg_night) :
                activity.getResources().getDrawable(R.drawable.dialog_bg_day);
        builder.titleColor = ThemeManager.getInstance().getTextColor();
        // The parent is looked up at show time. If the content view has no parent yet, no title is
        // added on this call.
        LinearLayout contentLayout = (LinearLayout) (builder.contentView.getParent());
        if (contentLayout != null) {
            // A null titleView means the title has not been added yet; later shows only recolor
            // it, so the title is never added twice.
            if (titleView == null) {
                builder.title = activity.getString(R.string.set_time);
                addTitle(activity, builder, contentLayout);
            } else {
                titleView.setTextColor(builder.titleColor);
            }
        }
        ThemeManager.getInstance().applyTheme(builder.contentView);
        dialog.show();
        // Width is applied after show, using the current orientation.
        updateWidth(activity.getResources().getConfiguration());
    }

    /**
     * Zero-pads picker values to two digits (7 becomes "07") using the default locale's digits.
     * One StringBuilder and one Formatter are reused for every label.
     */
    private class TwoDigitFormatter implements NumberPicker.Formatter {
        final StringBuilder mBuilder = new StringBuilder();

        final Object[] mArgs = new Object[1];
        char zeroDigit;
        java.util.Formatter mFmt;

        TwoDigitFormatter() {
            final Locale locale = Locale.getDefault();
            updateLocale(locale);
        }

        private Formatter createFormatter(Locale locale) {
            return new java.util.Formatter(mBuilder, locale);
        }

        private char zeroDigitOf(Locale locale) {
            return DecimalFormatSymbols.getInstance(locale).getZeroDigit();
        }

        private void updateLocale(Locale locale) {
            mFmt = createFormatter(locale);
            zeroDigit = zeroDigitOf(locale);
        }

        @Override
        public String format(int value) {
            // Rebuild the formatter when the locale's zero digit has changed
            final Locale currentLocale = Locale.getDefault();
            // Only the zero digit is compared, so a locale change that keeps the same zero digit
            // keeps the old formatter.
            if (zeroDigit != zeroDigitOf(currentLocale)) {
                updateLocale(currentLocale);
            }
            mArgs[0] = value;
            // The Formatter appends to mBuilder, so the builder must be cleared first; without
            // this, formatting 7 and then 8 would yield "0708".
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%02d", mArgs);
            return mFmt.toString();
        }
    }

    /**
     * Receives minutes since midnight, in the range 0 to 1439 when it is fed from the two pickers.
     */
    public interface TimeSetListener {
        void onTimeSet(long time);
    }
}
