/*
 * Stores the cookie switch under KEY_COOKIES each time it flips; isCookiesEnabled reads it back
 * and takes the app config's default until the switch is first set.
 */
package www.ijoysoft.browser.activities;

import android.widget.CompoundButton;

import www.ijoysoft.browser.util.AppSettings;

/**
 * Cookies accepted, or not.
 */
class CookiesCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final BaseSettingsActivity activity;

	CookiesCheckListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		AppSettings.setEnabled(AppSettings.KEY_COOKIES, isChecked);
	}
}
