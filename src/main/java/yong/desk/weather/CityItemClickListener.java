package yong.desk.weather;

import android.view.View;
import android.widget.AdapterView;

import com.lb.library.AndroidUtil;

import com.weather.common.CityManager;

/**
 * A tap on a city of the list: while editing it deletes that city; otherwise it becomes the
 * city shown and the list closes.
 */
class CityItemClickListener implements AdapterView.OnItemClickListener {
	private final CityListActivity activity;

	CityItemClickListener(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!activity.normalMode) {
			CityManager.deleteCity(position);
			activity.adapter.remove(position);
			return;
		}
		activity.removeCity(position);
		activity.setResult(0xff);
		AndroidUtil.end(activity);
	}
}
