package yong.desk.weather.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import fast.explorer.web.browser.R;

/**
 * Tints a switch in the desk weather colours: the accent when on, grey when off.
 */
public class SwitchUtil {
	public static void applyStyle(SwitchCompat view, Context context) {
		int[][] states = {{android.R.attr.state_checked}, {}};
		int on = ContextCompat.getColor(context, R.color.weather_chart_high);
		view.setThumbTintList(new ColorStateList(states, new int[]{on, Color.LTGRAY}));
		view.setTrackTintList(new ColorStateList(states, new int[]{on & 0x80FFFFFF, Color.GRAY}));
	}
}
