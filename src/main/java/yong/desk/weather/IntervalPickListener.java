package yong.desk.weather;

import yong.desk.weather.view.IntervalListener;

/**
 * Hands the interval checked in the picker dialog to the update screen.
 */
class IntervalPickListener implements IntervalListener {
	private final AutoUpdateActivity activity;

	IntervalPickListener(AutoUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIntervalSelected(int interval) {
		activity.onIntervalChosen(interval);
	}
}
