/*
 * Grid of saved cities, with a toolbar to switch between normal and edit mode and to reload
 * cities. loadCities copies names from CityManager into cityNames, which CityAdapter displays.
 * normalMode, the menu icon and the adapter's edit mode are switched together, whether by the menu
 * item or by Back.
 */
package yong.desk.weather;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.Toolbar.OnMenuItemClickListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lb.library.AndroidUtil;
import com.weather.common.CityManager;
import com.weather.common.WeatherSettings;

import desk.weather.res.values.MenuIconRes;
import desk.weather.res.values.MenuRes;
import desk.weather.res.values.R;

import java.util.ArrayList;

import yong.desk.weather.adapter.CityAdapter;
import yong.desk.weather.util.AppUtil;

public class CityListActivity extends BaseActivity implements OnMenuItemClickListener {

	ArrayList cityNames;
	CityAdapter adapter;
	private int currentIndex;
	private GridView cityGrid;
	private CityManager cityManager;
	int cityCount;
	private WeatherSettings weatherSettings;
	boolean normalMode;
	private Toolbar toolbar;
	private CityLoadTask loadTask;

	public CityListActivity() {
		cityNames = new ArrayList();
		normalMode = true;
	}

	final void loadCities() {
		weatherSettings = new WeatherSettings(this);
		// The selected index is reset to -1 whenever the list loads.
		weatherSettings.setSelectedIndex(-1);
		cityManager = CityManager.getInstance(this);
		cityCount = CityManager.getCityCount();
		cityNames.clear();
		// Names are fetched by position from 0 to cityCount - 1; zero cities leaves the list
		// empty.
		for (int i = 0; i < cityCount; i++)
			cityNames.add(CityManager.getCityName(i));
	}

	public final void removeCity(int index) {
		// Stores index as the current city in the settings, then has CityManager refresh.
		weatherSettings.setCurrentIndex(index);
		CityManager.getInstance(this).refresh();
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuitem) {
		int i = menuitem.getItemId();
		if (i == R.id.change_mode) {
			if (normalMode) {
				normalMode = false;
				menuitem.setIcon(MenuIconRes.editingIcon);
				adapter.setEditMode(true);
			} else {
				normalMode = true;
				menuitem.setIcon(MenuIconRes.normalIcon);
				adapter.setEditMode(false);
			}
			adapter.notifyDataSetChanged();
		} else if (i == R.id.refresh_city) {

			cityCount = CityManager.getCityCount();
			// The load task only runs when at least one city exists.
			if (cityCount != 0) {
				loadTask = new CityLoadTask(this);
				loadTask.execute(new Void[0]);
			}
		}
		return false;
	}

	public void onBackPressed() {
		// In edit mode, Back only returns to normal mode and keeps the screen open.
		if (!normalMode) {
			normalMode = true;
			toolbar.getMenu().findItem(R.id.change_mode).setIcon(MenuIconRes.normalIcon);
			adapter.setEditMode(false);
			adapter.notifyDataSetChanged();
			return;
		}

		CityManager.getInstance(this);
		// With no cities left, Back opens the launcher package's launch intent instead of simply
		// returning.
		if (CityManager.getCityCount() == 0) {
			startActivity(getPackageManager().getLaunchIntentForPackage(AppUtil.getLauncherPackage()));
			AndroidUtil.end(this);
			return;
		}

		if (adapter.isChanged()) {
			// Result code 0xff is set only when the adapter reports a change.
			setResult(0xff);
		}
		AndroidUtil.end(this);
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		Log.e("CityListActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		ActivityUtil.setupLayout((ViewGroup) findViewById(R.id.city_list_layout));
		loadCities();

		toolbar = (Toolbar) findViewById(R.id.city_list_toolbar);
		toolbar.setNavigationOnClickListener(new CityToolbarListener(this));
		toolbar.inflateMenu(MenuRes.cityList);
		toolbar.setOnMenuItemClickListener(this);
		currentIndex = WeatherSettings.getCurrentIndex();

		cityGrid = (GridView) findViewById(R.id.city_grid_view);

		adapter = new CityAdapter(this, cityNames, currentIndex);
		cityGrid.setAdapter(adapter);
		cityGrid.setOnItemClickListener(new CityItemClickListener(this));

		applyStatusBarPadding();
	}

	protected void onDestroy() {
		// An unfinished load task may still be showing its dialog, so the dialog is dismissed
		// rather than left on the destroyed activity's window.
		if (loadTask != null && loadTask.finished == false) {
			if (loadTask.dialog != null && loadTask.dialog.isShowing()) {
				loadTask.dialog.dismiss();
			}
		}
		super.onDestroy();

	}
}
