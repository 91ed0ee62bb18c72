/*
 * Removes every cookie when its settings row is clicked and confirms with a short toast.
 */
package www.ijoysoft.browser.activities;

import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import fast.explorer.web.browser.R;

/**
 * Removes every cookie now.
 */
class CookiesClickListener implements View.OnClickListener {
	private final BaseSettingsActivity activity;

	CookiesClickListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The null callback means nothing waits for the removal, which runs asynchronously, so the
		// toast can show before it ends.
		CookieManager.getInstance().removeAllCookies(null);
		Toast.makeText(activity, R.string.clear_exit_cookies, Toast.LENGTH_SHORT).show();
	}
}
