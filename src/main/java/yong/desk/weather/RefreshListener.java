package yong.desk.weather;

/**
 * Told by DropLayout's refresh, on a background thread, to do the refresh the user pulled for.
 */
public interface RefreshListener {
	void onRefresh();
}
