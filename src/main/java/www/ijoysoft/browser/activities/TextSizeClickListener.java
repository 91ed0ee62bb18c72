/*
 * On a click, opens a single-choice dialog of the five text sizes; a pick stores that size's zoom
 * and updates the screen's size label.
 */
package www.ijoysoft.browser.activities;

import android.app.AlertDialog;
import android.view.View;

import fast.explorer.web.browser.R;
import www.ijoysoft.browser.util.AppSettings;

/**
 * Picks one of the five text sizes.
 */
class TextSizeClickListener implements View.OnClickListener {
	private final BaseSettingsActivity activity;

	TextSizeClickListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The order, largest to smallest, must match AppSettings.TEXT_SIZES, because the position
		// picked here is the step passed to setTextSize.
		String[] sizes = {activity.getString(R.string.set_largest), activity.getString(R.string.set_large),
				activity.getString(R.string.set_normal), activity.getString(R.string.set_small), activity.getString(R.string.set_smallest)};
		// When the stored zoom is none of the five, getTextSize gives -1 and no item starts
		// checked.
		new AlertDialog.Builder(activity).setSingleChoiceItems(sizes, AppSettings.getTextSize(), (dialog, which) -> {
			AppSettings.setTextSize(which);
			activity.setTextSizeLabel(which);
			dialog.dismiss();
		}).show();
	}
}
