package yong.desk.weather;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.weather.common.CityManager;


/**
 * The city list's refresh: asks the weather service again for the saved city behind a progress
 * dialog, then reloads the list.
 */
class CityLoadTask extends AsyncTask<Void, Void, Void> {
	private final CityListActivity activity;
	boolean finished;
	ProgressDialog dialog;

	CityLoadTask(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(activity, null, activity.getString(desk.weather.res.values.R.string.refreshing));
	}

	@Override
	protected Void doInBackground(Void... params) {
		CityManager.refreshWeather();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		finished = true;
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		activity.loadCities();
		activity.adapter.notifyDataSetChanged();
	}
}
