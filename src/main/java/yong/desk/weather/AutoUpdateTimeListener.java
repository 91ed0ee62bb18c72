package yong.desk.weather;

import app.dialog.NightTimePickerDialog;

/**
 * The time picked on the update-window screen (minutes of the day) becomes its start or end time.
 */
class AutoUpdateTimeListener implements NightTimePickerDialog.TimeSetListener {
	private final AutoUpdateActivity activity;

	AutoUpdateTimeListener(AutoUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(long time) {
		activity.pickedHour = (int) (time / 60);
		activity.pickedMinute = (int) (time % 60);
		AutoUpdateActivity.applyPickedTime(activity);
	}
}
