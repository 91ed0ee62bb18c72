/*
 * Base activity for the weather screens. Before the window is created, it makes the status bar
 * see-through so content draws beneath it. applyStatusBarPadding gives a layout's status_bar_pad
 * view the status bar's height, so the content below it starts under the bar. The shown subclasses
 * call it after setContentView.
 */
package yong.desk.weather;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import util.DisplayUtils;
import com.lb.library.VersionUtil;

import desk.weather.res.values.R;

public class BaseActivity extends AppCompatActivity {
	static {
		// Lets AppCompat load vector drawables from resources for every subclass, set once when
		// the class loads.
		androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	protected final void applyStatusBarPadding() {
		View content = findViewById(android.R.id.content);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View view = content.findViewById(R.id.status_bar_pad);
			if (view != null) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// A spacer without layout params gets full-width ones before its height is set.
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
				}

				params.height = DisplayUtils.getStatusBarHeight(this);
				view.setLayoutParams(params);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// From API 22, the translucent flag is swapped for a transparent bar that the window
			// paints itself, with dark status bar icons and the layout extending behind the bar.
			if (VersionUtil.isSdkAtLeast(22)) {
				window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(Color.TRANSPARENT);
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
		}
		super.onCreate(savedInstanceState);
	}
}
