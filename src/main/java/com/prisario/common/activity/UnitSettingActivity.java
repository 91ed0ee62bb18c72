/*
 * Shows the weather units for temperature, wind speed and pressure, and lets the user change each
 * through a single-choice dialog. Each unit is stored in WeatherPrefs as an index into one of the
 * public label arrays. refreshUnits reads the index back, wraps it with a modulo and shows the
 * matching label. Tapping a row opens showUnitPicker with the cached index. Confirming stores the
 * new index and refreshes only that key, which also posts an AnimationEvent (300, 301 or 302) on
 * the EventBus.
 */
package com.prisario.common.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import app.dialog3.DialogHelper;
import app.prefs.BrowserHelper;
import app.weather.WeatherPrefs;

import event.AnimationEvent;

import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import java.util.concurrent.atomic.AtomicInteger;

import theme.ThemeManager;

import org.greenrobot.eventbus.EventBus;

public class UnitSettingActivity extends WebBaseActivity implements View.OnClickListener {
    public static final String[] TEMPERATURE_UNITS = new String[]{"℃", "℉"};
    public static final String[] WIND_SPEED_UNITS = new String[]{"km/h", "miles/h", "m/s"};
    public static final String[] PRESSURE_UNITS = new String[]{"mbar", "atm", "kPa", "mmHg"};
    /**
     * Cached indexes from WeatherPrefs; each serves as the first selection when its picker opens.
     */
    private int temperatureUnit;
    private int windSpeedUnit;
    private int pressureUnit;
    private TextView temperatureText, windSpeedText, pressureText;
    private Toolbar toolbar;

    /**
     * A null key refreshes all three labels and posts no events, as at startup. A named key
     * refreshes only that unit and posts its event, and any other key does nothing. The text views
     * must already be assigned by initView.
     */
    private void refreshUnits(String key) {
        if (key == null || key.equals("temperature_unit")) {
            temperatureUnit = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
            // The modulo keeps a stored index inside the array: pressure index 5 gives 5 % 4 = 1
            // and shows "atm".
            temperatureText.setText(TEMPERATURE_UNITS[temperatureUnit % TEMPERATURE_UNITS.length]);
            if (key != null) {
                EventBus.getDefault().post(new AnimationEvent(300));
            }
        }

        if (key == null || key.equals("wind_speed_unit")) {
            windSpeedUnit = WeatherPrefs.getInstance().getInt("wind_speed_unit", 0);
            windSpeedText.setText(WIND_SPEED_UNITS[windSpeedUnit % WIND_SPEED_UNITS.length]);
            if (key != null) {
                EventBus.getDefault().post(new AnimationEvent(301));
            }
        }

        if (key == null || key.equals("pressure_unit")) {
            pressureUnit = WeatherPrefs.getInstance().getInt("pressure_unit", 0);
            pressureText.setText(PRESSURE_UNITS[pressureUnit % PRESSURE_UNITS.length]);
            if (key != null) {
                EventBus.getDefault().post(new AnimationEvent(302));
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showUnitPicker(final String key, int title, final String[] units, int index) {
        final DialogHelper.DialogBuilder dialogBuilder = BrowserHelper.buildThemedDialog(this);
        dialogBuilder.title = getString(title);
        final LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // The anonymous listeners can only capture effectively final locals, so this mutable
        // holder carries the choice. It starts at the current index.
        final AtomicInteger checkedUnit =new AtomicInteger(index);
        for (int i = 0; i < units.length; i++) {
            final View view = getLayoutInflater().inflate(R.layout.item_check_box, null);
            ThemeManager.getInstance().applyTheme(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works as a radio group: the tapped row is checked and its child index
                    // recorded, and every other row is unchecked.
                    for (int index = 0; index < container.getChildCount(); index++) {
                        final View child = container.getChildAt(index);
                        AppCompatCheckBox check = child.findViewById(R.id.check_box);
                        if (child == v) {
                            check.setChecked(true);
                            checkedUnit.set(index);
                        } else {
                            check.setChecked(false);
                        }
                    }
                }
            });
            AppCompatCheckBox check = view.findViewById(R.id.check_box);
            // Uses the same modulo as refreshUnits, so a stored index past the end still checks a
            // valid row.
            check.setChecked(i == (checkedUnit.get() % units.length));
            TextView text = view.findViewById(R.id.text);
            text.setText(units[i]);
            container.addView(view);
        }
        dialogBuilder.contentView = container;
        dialogBuilder.negativeText = getString(R.string.cancel);
        dialogBuilder.positiveText = getString(R.string.confirm);
        // Only the positive button saves; cancelling leaves the preference and the labels
        // untouched.
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stored already wrapped into range, then refreshUnits reads it back so the cached
                // field and the label match what was saved.
                WeatherPrefs.getInstance().putInt(key, checkedUnit.get() % units.length);
                refreshUnits(key);
            }
        };
        DialogHelper.showDialog(this, dialogBuilder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather_unit_setting;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // A null key loads every label without posting animation events.
        refreshUnits(null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> UnitSettingActivity.this.onBackPressed());
        findViewById(R.id.temperature).setOnClickListener(this);
        findViewById(R.id.wind_speed).setOnClickListener(this);
        findViewById(R.id.air_pressure).setOnClickListener(this);

        temperatureText = findViewById(R.id.temperature_unit);
        windSpeedText = findViewById(R.id.wind_speed_unit);
        pressureText = findViewById(R.id.air_pressure_unit);
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    public void onClick(View v) {
        // Each row hands its own key, title, label array and cached index to the same picker.
        switch (v.getId()) {
            case R.id.temperature:
                showUnitPicker("temperature_unit", R.string.temperature, TEMPERATURE_UNITS, temperatureUnit);
                break;
            case R.id.wind_speed:
                showUnitPicker("wind_speed_unit", R.string.wind_speed, WIND_SPEED_UNITS, windSpeedUnit);
                break;
            case R.id.air_pressure:
                showUnitPicker("pressure_unit", R.string.air_pressure, PRESSURE_UNITS, pressureUnit);
                break;
            default:
                break;
        }
    }
}
