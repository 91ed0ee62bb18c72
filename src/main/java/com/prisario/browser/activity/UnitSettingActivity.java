/*
 * Shows the current temperature, wind speed and pressure units and lets the user pick another one
 * for each from a checkbox dialog. A tap on a row goes through onClick to showUnitDialog, which
 * gets that row's preference key, unit array and cached index. Confirming stores the chosen index
 * under the key and calls updateUnitTexts with that key, so only the matching label reloads and an
 * AnimationEvent is posted on the default EventBus. applyWindowSettings calls
 * updateUnitTexts(null) to fill all three labels without posting events, so the TextViews must be
 * bound before then.
 */
package com.prisario.browser.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.prisario.browser.activity.base.WebBaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

import app.prefs.AppPrefs;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;

import org.greenrobot.eventbus.EventBus;

import v7.BrowserSettingUtils;

import event.AnimationEvent;

public class UnitSettingActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;

    /**
     * Position in each array is the index stored in preferences, so reordering or removing entries
     * changes what already stored values mean.
     */
    public static final String[] temperatureUnits = new String[]{"℃", "℉"};
    public static final String[] windSpeedUnits = new String[]{"km/h", "miles/h", "m/s"};
    public static final String[] pressureUnits = new String[]{"mbar", "atm", "kPa", "mmHg"};

    /**
     * Last values read from preferences, used to preselect a row when a dialog opens; they stay 0
     * until the first load and are reduced with % wherever they index an array.
     */
    private int temperatureUnitIndex;
    private int windSpeedUnitIndex;
    private int pressureUnitIndex;

    private TextView temperatureUnitView;
    private TextView windSpeedUnitView;
    private TextView pressureUnitView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather_unit_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.temperature).setOnClickListener(this);
        findViewById(R.id.wind_speed).setOnClickListener(this);
        findViewById(R.id.air_pressure).setOnClickListener(this);
        temperatureUnitView = findViewById(R.id.temperature_unit);
        windSpeedUnitView = findViewById(R.id.wind_speed_unit);
        pressureUnitView = findViewById(R.id.air_pressure_unit);
    }

    /**
     * A null name reloads all three units and an unknown non-null name reloads none; only a named
     * reload posts an AnimationEvent. The stored value is taken modulo the array length, e.g. a
     * stored 5 for wind speed shows windSpeedUnits[5 % 3], which is "m/s".
     */
    private void updateUnitTexts(String name) {
        if (name == null || name.equals("temperature_unit")) {
            temperatureUnitIndex = AppPrefs.getInstance().getInt("temperature_unit", 0);
            temperatureUnitView.setText(temperatureUnits[temperatureUnitIndex % temperatureUnits.length]);
            if (name != null) {
                EventBus.getDefault().post(new AnimationEvent(300));
            }
        }
        if (name == null || name.equals("wind_speed_unit")) {
            windSpeedUnitIndex = AppPrefs.getInstance().getInt("wind_speed_unit", 0);
            windSpeedUnitView.setText(windSpeedUnits[windSpeedUnitIndex % windSpeedUnits.length]);
            if (name != null) {
                EventBus.getDefault().post(new AnimationEvent(301));
            }
        }
        if (name == null || name.equals("pressure_unit")) {
            pressureUnitIndex = AppPrefs.getInstance().getInt("pressure_unit", 0);
            pressureUnitView.setText(pressureUnits[pressureUnitIndex % pressureUnits.length]);
            if (name != null) {
                EventBus.getDefault().post(new AnimationEvent(302));
            }
        }
    }

    /**
     * Empty body without a super call, so status bar colour requests passed to this activity
     * change nothing here.
     */
    @Override
    public void setStatusBarColor(int statusBarColor) {

    }


    /**
     * Builds one inflated checkbox row per unit inside a vertical container, tracks the choice in
     * an AtomicInteger that the anonymous listeners can update, and writes the preference only
     * from the confirm button.
     */
    @SuppressLint("InflateParams")
    private void showUnitDialog(final String key, int titleRes, final String[] units, int index) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(this);
        builder.title = getString(titleRes);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // Starts at the raw cached index; comparisons reduce it with % units.length, e.g. cached 4
        // with four pressure units checks row 0.
        final AtomicInteger selected = new AtomicInteger(index);
        for (int i = 0; i < units.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.item_check_box, null);
            ThemeManager.getInstance().applyTheme(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks every row so exactly one checkbox ends up checked; the clicked row's
                    // position y matches its unit index because rows are added in array order.
                    for (int y = 0; y < container.getChildCount(); y++) {
                        View item = container.getChildAt(y);
                        AppCompatCheckBox checkBox = item.findViewById(R.id.check_box);
                        if (item == v) {
                            checkBox.setChecked(true);
                            selected.set(y);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                }
            });
            AppCompatCheckBox checkBox = view.findViewById(R.id.check_box);
            checkBox.setChecked(i == selected.get() % units.length);
            ((TextView) view.findViewById(R.id.text)).setText(units[i]);
            container.addView(view);
        }
        builder.contentView = container;
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.confirm);
        // No negative listener is set here, so cancelling leaves the preference and labels
        // untouched.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stored modulo the length, so a raw out-of-range start value that was never
                // changed is saved as a valid index.
                AppPrefs.getInstance().putInt(key, selected.get() % units.length);
                updateUnitTexts(key);
            }
        };
        DialogHelper.showDialog(this, builder);
    }

    /**
     * Loads all three labels after the base window setup; the null name means no AnimationEvent is
     * posted.
     */
    @Override
    protected void applyWindowSettings() {
        super.applyWindowSettings();
        updateUnitTexts(null);
    }

    /**
     * Applies the theme to the toolbar after the base class has updated the bars.
     */
    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbar(toolbar);
    }

    /**
     * Passes the cached index, so each dialog preselects the unit last loaded from preferences.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.temperature) {
            showUnitDialog("temperature_unit", R.string.temperature, temperatureUnits, temperatureUnitIndex);
        } else if (id == R.id.wind_speed) {
            showUnitDialog("wind_speed_unit", R.string.wind_speed, windSpeedUnits, windSpeedUnitIndex);
        } else if (id == R.id.air_pressure) {
            showUnitDialog("pressure_unit", R.string.air_pressure, pressureUnits, pressureUnitIndex);
        }
    }
}
