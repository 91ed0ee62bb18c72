/*
 * On a click, opens a single-choice dialog of search engines with the stored one checked; a pick
 * is stored, shown on the screen's label, and closes the dialog.
 */
package www.ijoysoft.browser.activities;

import android.app.AlertDialog;
import android.view.View;

import www.ijoysoft.browser.util.AppSettings;

/**
 * Picks the search engine.
 */
class SearchEngineClickListener implements View.OnClickListener {
	private final BaseSettingsActivity activity;

	SearchEngineClickListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The position of a name in this array is the number that gets stored, so reordering the
		// array changes what already stored values mean.
		String[] engines = {"Google", "Bing", "Yahoo", "StartPage", "DuckDuckGo", "Baidu", "Yandex", "DuckDuckGo Lite"};
		new AlertDialog.Builder(activity).setSingleChoiceItems(engines, AppSettings.getSearchEngine(), (dialog, which) -> {
			AppSettings.setSearchEngine(which);
			activity.setSearchEngineLabel(which);
			dialog.dismiss();
		}).show();
	}
}
