/*
 * Settings screen for automatic weather updates: an on/off switch, an update interval chosen from
 * a dialog, and start and end times chosen with a time picker. AutoUpdatClick fills pickedHour,
 * pickedMinute and pickTarget and opens the picker. applyPickedTime later reads those fields to
 * format the time and store it through WeatherSettings. onCreate fills the texts from the stored
 * settings and shows the time rows only while auto update is on.
 */
package yong.desk.weather;

import android.app.AlertDialog;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.TimeFormatter;
import com.weather.common.WeatherSettings;
import desk.weather.res.values.R;
import app.dialog.NightTimePickerDialog;
import app.dialog.NightTimePickerDialog.TimeSetListener;
import yong.desk.weather.util.SwitchUtil;
import yong.desk.weather.view.IntervalView;

public class AutoUpdateActivity extends BaseActivity {

	private TextView updateIntervalText;
	TextView startTimeText;
	TextView endTimeText;
	private SwitchCompat autoUpdateSwitch;

	private AlertDialog dialog;
	WeatherSettings weatherSettings;

	LinearLayout timeLayout;

	boolean autoUpdateEnabled;
	int pickTarget;
	int pickedHour;
	int pickedMinute;
	private TimeSetListener timeSetListener = new AutoUpdateTimeListener(this);// TimePickerDialog

	/**
	 * Zero-pads values below 10 to two characters: 7 gives "07", while 12 stays "12".
	 */
	static String padTwoDigits(int digit) {
		return digit < 10 ? "0" + String.valueOf(digit) : String.valueOf(digit);
	}

	private void showTimePicker() {
		NightTimePickerDialog picker = new NightTimePickerDialog(this);
		picker.setTimeSetListener(timeSetListener);
		// The picker takes a time as minutes since midnight: 8:30 becomes 8 * 60 + 30 = 510.
		picker.setTime(pickedHour * 60 + pickedMinute);
		picker.show();
	}

	// Shows the picked time and stores it as start (target 0) or end time
	static void applyPickedTime(AutoUpdateActivity activity) {
		String time = padTwoDigits(activity.pickedHour) + ":" + padTwoDigits(activity.pickedMinute);
		// pickTarget 0 means the start time; any other value updates the end time.
		if (activity.pickTarget == 0) {
			activity.startTimeText.setText(time);
			activity.weatherSettings.setStartTime(time);
			return;
		}
		activity.endTimeText.setText(time);
		activity.weatherSettings.setEndTime(time);
	}

	public void AutoUpdatClick(View view) {
		int id;
		id = view.getId();
		if (id == R.id.auto_update_interval_button) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.interval_selector, null);
			IntervalView intevalview = ((IntervalView) layout.findViewById(R.id.interval));

			intevalview.setListener(new IntervalPickListener(this));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			// Kept in a field so onIntervalChosen can dismiss it, which means onIntervalChosen
			// must only run after this dialog exists.
			dialog = builder.create();
			dialog.setCancelable(true);
			dialog.show();
		} else if (id == R.id.start_time_button) {

			// Field 0 of the stored time goes to pickedHour and field 1 to pickedMinute, so the
			// picker opens on the saved value.
			pickedHour = TimeFormatter.getTimeField(WeatherSettings.getStartTime(), 0);
			pickedMinute = TimeFormatter.getTimeField(WeatherSettings.getStartTime(), 1);
			showTimePicker();
			pickTarget = 0;
		} else if (id == R.id.end_time_button) {

			pickedHour = TimeFormatter.getTimeField(WeatherSettings.getEndTime(), 0);
			pickedMinute = TimeFormatter.getTimeField(WeatherSettings.getEndTime(), 1);
			showTimePicker();
			pickTarget = 1;

		}
	}

	public final void onIntervalChosen(int interval) {
		dialog.dismiss();
		updateIntervalText.setText(interval + getResources().getString(R.string.hour));

		// The shown interval and the saved interval are the same number.
		weatherSettings.setUpdateInterval(interval);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_update_layout);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new ToolbarNavListener(this));

		weatherSettings = new WeatherSettings(this);
		autoUpdateEnabled = WeatherSettings.isAutoUpdate();
		updateIntervalText = (TextView) findViewById(R.id.auto_update_update_interval_text);
		startTimeText = (TextView) findViewById(R.id.start_time_text);
		endTimeText = (TextView) findViewById(R.id.end_time_text);
		timeLayout = (LinearLayout) findViewById(R.id.timepicker_layout);
		autoUpdateSwitch = (SwitchCompat) findViewById(R.id.auto_update_switch_widget);
		SwitchUtil.applyStyle(autoUpdateSwitch, this);
		autoUpdateSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this));

		updateIntervalText.setText(WeatherSettings.getUpdateInterval() + " " + getResources().getString(R.string.hour));
		startTimeText.setText(WeatherSettings.getStartTime());
		endTimeText.setText(WeatherSettings.getEndTime());
		// The time rows are removed from layout (GONE) while auto update is off.
		timeLayout.setVisibility(autoUpdateEnabled ? LinearLayout.VISIBLE : LinearLayout.GONE);
		autoUpdateSwitch.setChecked(autoUpdateEnabled);

		// Runs after setContentView, since it looks up the status bar spacer inside the content
		// view.
		applyStatusBarPadding();

	}
}
