package www.ijoysoft.browser.activities;

import android.view.View;

/**
 * The normal tab: shows the normal settings page.
 */
class NormalSettingClickListener implements View.OnClickListener {
	private final BaseSettingsActivity activity;

	NormalSettingClickListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.viewPager.setCurrentItem(0);
	}
}
