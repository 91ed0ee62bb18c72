/*
 * Stores the save-password switch under KEY_SAVE_PASSWORD each time it flips;
 * isSavePasswordEnabled reads it back and takes the app config's default until the switch is first
 * set.
 */
package www.ijoysoft.browser.activities;

import android.widget.CompoundButton;

import www.ijoysoft.browser.util.AppSettings;

/**
 * Offer to save passwords, or not.
 */
class SavePasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final BaseSettingsActivity activity;

	SavePasswordCheckListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		AppSettings.setEnabled(AppSettings.KEY_SAVE_PASSWORD, isChecked);
	}
}
