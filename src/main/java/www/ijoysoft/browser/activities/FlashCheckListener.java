/*
 * Stores the plug-in switch under KEY_FLASH each time it flips; getFlashMode turns the stored
 * value into 1 for on and 0 for off, and gives on until the switch is first set.
 */
package www.ijoysoft.browser.activities;

import android.widget.CompoundButton;

import www.ijoysoft.browser.util.AppSettings;

/**
 * Plug-ins (Flash) on or off.
 */
class FlashCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final BaseSettingsActivity activity;

	FlashCheckListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		AppSettings.setEnabled(AppSettings.KEY_FLASH, isChecked);
	}
}
