/*
 * Clears the web cache when its settings row is clicked and confirms with a short toast.
 */
package www.ijoysoft.browser.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import fast.explorer.web.browser.R;

/**
 * Clears the web cache now.
 */
class CacheClickListener implements View.OnClickListener {
	private final BaseSettingsActivity activity;

	CacheClickListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The cache belongs to the app rather than to one view, so a fresh WebView can clear it;
		// true removes disk files too.
		new WebView(activity).clearCache(true);
		Toast.makeText(activity, R.string.clear_exit_cache, Toast.LENGTH_SHORT).show();
	}
}
