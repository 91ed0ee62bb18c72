/*
 * Stores the new-window switch under KEY_NEW_WINDOW each time it flips; isNewWindowEnabled reads
 * it back and takes the app config's default until the switch is first set.
 */
package www.ijoysoft.browser.activities;

import android.widget.CompoundButton;

import www.ijoysoft.browser.util.AppSettings;

/**
 * Pages may open new windows, or not.
 */
class WindowCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final BaseSettingsActivity activity;

	WindowCheckListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		AppSettings.setEnabled(AppSettings.KEY_NEW_WINDOW, isChecked);
	}
}
