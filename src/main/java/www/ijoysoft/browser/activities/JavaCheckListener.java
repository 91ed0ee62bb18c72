/*
 * Stores the JavaScript switch under KEY_JAVASCRIPT each time it flips; isJavaScriptEnabled reads
 * it back and takes the app config's default until the switch is first set.
 */
package www.ijoysoft.browser.activities;

import android.widget.CompoundButton;

import www.ijoysoft.browser.util.AppSettings;

/**
 * JavaScript on or off.
 */
class JavaCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final BaseSettingsActivity activity;

	JavaCheckListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		AppSettings.setEnabled(AppSettings.KEY_JAVASCRIPT, isChecked);
	}
}
