package yong.desk.weather;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The auto-update switch: stores the choice and shows the update window only while it is on.
 */
class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final AutoUpdateActivity activity;

	SwitchCheckListener(AutoUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.autoUpdateEnabled = isChecked;
		activity.weatherSettings.setAutoUpdate(isChecked);
		activity.timeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
}
