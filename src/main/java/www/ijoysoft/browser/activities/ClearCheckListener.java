/*
 * Stores the clear-on-exit switch under KEY_CLEAR each time it flips; isClearEnabled reads it back
 * and gives false until the switch is first set.
 */
package www.ijoysoft.browser.activities;

import android.widget.CompoundButton;

import www.ijoysoft.browser.util.AppSettings;

/**
 * Clear the cache on exit, or not.
 */
class ClearCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final BaseSettingsActivity activity;

	ClearCheckListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		AppSettings.setEnabled(AppSettings.KEY_CLEAR, isChecked);
	}
}
