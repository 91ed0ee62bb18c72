package yong.desk.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import desk.weather.res.values.R;

/**
 * The saved cities of the desk weather app as a grid: each city's name, the shown one checked; while
 * editing each city carries a delete mark.
 */
public class CityAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> names;
	private final int currentIndex;
	private boolean editMode;
	private boolean changed;

	public CityAdapter(Context context, List<String> names, int currentIndex) {
		this.context = context;
		this.names = names;
		this.currentIndex = currentIndex;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * True once a city has been removed from the list.
	 */
	public boolean isChanged() {
		return changed;
	}

	public void remove(int position) {
		names.remove(position);
		changed = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.desk_city_item, parent, false);
		TextView name = view.findViewById(R.id.desk_city_name);
		name.setText(names.get(position));
		name.setSelected(position == currentIndex);
		view.findViewById(R.id.desk_city_delete).setVisibility(editMode ? View.VISIBLE : View.GONE);
		return view;
	}
}
