package www.ijoysoft.browser.activities;

import android.view.View;

/**
 * The back arrow of the settings screen.
 */
class SettingsBackListener implements View.OnClickListener {
	private final BaseSettingsActivity activity;

	SettingsBackListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
