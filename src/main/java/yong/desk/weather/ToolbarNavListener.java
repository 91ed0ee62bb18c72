package yong.desk.weather;

import android.view.View;

/**
 * The toolbar's back arrow of the update screen.
 */
class ToolbarNavListener implements View.OnClickListener {
	private final AutoUpdateActivity activity;

	ToolbarNavListener(AutoUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
