/*
 * Lists cities for the weather screen in one of two styles, chosen by the type given to the
 * constructor. Type 1 uses the popular-city layout with WeatherUtils formatting; any other value
 * uses the search layout with a name, region and country line. Tapping a row requests weather for
 * that city and then ends the activity.
 */
package app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;

import fast.explorer.web.browser.R;

import app.weather.entity.CityInfo;
import app.weather.text.WeatherUtils;
import app.weather2.WeatherRequests;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {

    private Activity activity;
    private int type;
    private List<CityInfo> cities = new ArrayList<>();

    public CityAdapter(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void clear() {
        this.cities.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {
        CityInfo cityInfo = cities.get(position);
        // For example, name Paris, region Ile-de-France and country France give "Paris,
        // Ile-de-France (France)"; an empty region or country is left out along with its
        // separator.
        if (type == 1) {
            holder.textView.setText(WeatherUtils.formatLocation(cityInfo));
        } else {
            StringBuilder sb = new StringBuilder(cityInfo.getCityName());
            if (!TextUtils.isEmpty(cityInfo.getRegion())) {
                sb.append(", ").append(cityInfo.getRegion());
            }
            if (!TextUtils.isEmpty(cityInfo.getCountry())) {
                sb.append(" " + "(").append(cityInfo.getCountry()).append(")");
            }
            holder.textView.setText(sb.toString());
        }
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (type == 1) {
            return new CityHolder(activity.getLayoutInflater().inflate(R.layout.item_city_popular, parent, false));
        } else {
            return new CityHolder(activity.getLayoutInflater().inflate(R.layout.item_city_search, parent, false));
        }
    }

    class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        CityHolder(View itemView) {
            super(itemView);
            ThemeManager.getInstance().applyTheme(itemView);
            textView = itemView.findViewById(R.id.item_city_text);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row that is being removed or is not yet laid out reports NO_POSITION, and the tap
            // is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            WeatherRequests.fetchWeather(cities.get(position), false);
            AndroidUtil.end(activity);

        }
    }

    /**
     * Clears the adapter's current list and then keeps the caller's list itself, so a later
     * clear() also empties the caller's list.
     */
    public void setItems(List<CityInfo> cities) {
        this.cities.clear();
        this.cities = cities;
        notifyDataSetChanged();
    }
}
