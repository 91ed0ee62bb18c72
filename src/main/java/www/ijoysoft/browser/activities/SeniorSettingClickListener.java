package www.ijoysoft.browser.activities;

import android.view.View;

/**
 * The senior tab: shows the senior settings page.
 */
class SeniorSettingClickListener implements View.OnClickListener {
	private final BaseSettingsActivity activity;

	SeniorSettingClickListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(1);
	}
}
