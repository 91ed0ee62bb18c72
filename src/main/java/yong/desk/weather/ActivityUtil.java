package yong.desk.weather;

import android.view.ViewGroup;

import theme.ThemeManager;

/**
 * Lays the app's theme colours on a screen's root layout.
 */
class ActivityUtil {
	static void setupLayout(ViewGroup layout) {
		ThemeManager.getInstance().applyTheme(layout);
	}
}
