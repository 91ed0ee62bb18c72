package yong.desk.weather;

import android.os.AsyncTask;

/**
 * The refresh of a DropLayout: runs its listener off the main thread, then hides the header again.
 */
class RefreshTask extends AsyncTask<Void, Void, Void> {
	private final DropLayout layout;

	RefreshTask(DropLayout layout, byte unused) {
		this.layout = layout;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (layout.refreshListener != null) {
			layout.refreshListener.onRefresh();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		layout.reset();
	}
}
