package yong.desk.weather;

import android.view.View;

/**
 * The toolbar's back arrow of the city list: the same as the back key.
 */
class CityToolbarListener implements View.OnClickListener {
	private final CityListActivity activity;

	CityToolbarListener(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
