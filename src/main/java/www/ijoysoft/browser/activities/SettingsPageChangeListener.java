/*
 * Keeps the two settings tabs in step with the pager. When a page is selected, that tab's
 * underline and label take the mark colour and the other tab's are cleared. Position 0 is the
 * normal tab, and any other position is the senior tab.
 */
package www.ijoysoft.browser.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fast.explorer.web.browser.R;
import www.ijoysoft.browser.util.AppSettings;

/**
 * Marks the tab of the page shown (underline and text in the theme colour) and unmarks the other.
 */
class SettingsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private final BaseSettingsActivity activity;

	SettingsPageChangeListener(BaseSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Position 0 marks the normal pair and clears the senior pair; position 1 does the
		// reverse.
		mark(position == 0 ? activity.normalLine : activity.seniorLine, position == 0 ? activity.normalText : activity.seniorText);
		unmark(position == 0 ? activity.seniorLine : activity.normalLine, position == 0 ? activity.seniorText : activity.normalText);
	}

	private void mark(View line, TextView text) {
		if (AppSettings.isNightMode()) {
			// At night the mark is the fixed night style colour instead of the theme colour.
			line.setBackgroundResource(R.color.style_night);
			text.setTextColor(activity.getResources().getColor(R.color.style_night));
		} else {
			AppSettings.applyThemeColor(line);
			AppSettings.applyThemeTextColor(activity, text);
		}
	}

	private void unmark(View line, TextView text) {
		line.setBackgroundResource(R.color.transle);
		// An unmarked label is grey by day and the night font colour at night; its underline gets
		// the transle colour.
		text.setTextColor(AppSettings.isNightMode() ? activity.getResources().getColor(R.color.font_color_night) : Color.parseColor("#999999"));
	}
}
