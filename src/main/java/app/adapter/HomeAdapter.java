/*
 * Feeds the browser home page list: each position gets a view type from
 * BrowserHelper.getHomeItemViewType, onCreateItemHolder turns that number into one of six holder
 * classes, and onBindItemHolder casts the holder back by the same number and fills it. Only the
 * page item holder (type 3) reads a HomePageItem when bound. The add, app wall and games tiles
 * draw only from theme state, while the weather and weather ad tiles take their data from this
 * adapter's own fields. Every holder keeps the listener the adapter held when the holder was
 * created, so setListener has to run before the list creates its holders. moveItem reorders by
 * swapping item contents rather than list entries.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.base.BaseAdapter2;
import app.base.BaseViewHolder;
import listener.ItemClickListener;
import config.AppConfig;
import app.prefs.AppPrefs;
import app.dialog2.AppHelper;
import app.dialog2.DisplayMode;
import image.ImageLoader;
import com.prisario.browser.entity.HomePageItem;
import app.prefs.BrowserHelper;
import theme.ThemeManager;
import com.prisario.appwall.GiftEntity;
import fast.explorer.web.browser.R;

import java.util.List;

public class HomeAdapter extends BaseAdapter2<HomePageItem, BaseViewHolder> {
    private ItemClickListener listener;
    /**
     * Passed whole to the weather ad tile on every bind; only its first entry is used, and null or
     * empty leaves the tile's image and name as they were.
     */
    private List<GiftEntity> gifts;
    /**
     * City name and temperature for the weather tile; if either is empty the tile falls back to
     * its default label and an empty description.
     */
    private String weatherTitle, weatherTemperature;

    public HomeAdapter(Context context) {
        super(context);
    }

    /**
     * Exchanges only the id, title and url of the two items; the objects themselves stay in their
     * list slots, so any other state they carry does not move with them.
     */
    private void swapItems(HomePageItem item1, HomePageItem item2) {
        long firstId = item1.getId();
        String firstTitle = item1.getTitle();
        String firstUrl = item1.getUrl();
        item1.setId(item2.getId());
        item1.setTitle(item2.getTitle());
        item1.setUrl(item2.getUrl());
        item2.setId(firstId);
        item2.setTitle(firstTitle);
        item2.setUrl(firstUrl);
    }

    @Override
    public void onBindItemHolder(BaseViewHolder holder, int position) {
        // The case numbers must match the mapping in onCreateItemHolder or the casts below fail;
        // type 3 has no branch there and gets its PageViewHolder through the fallback. A view type
        // outside 0 to 5 also gets a PageViewHolder but falls through this switch without being
        // bound.
        switch (holder.getItemViewType()) {
            case 3:
                PageViewHolder pageViewHolder = (PageViewHolder) holder;
                pageViewHolder.bind(getItem(position));
                break;
            case 4:
                AddViewHolder addViewHolder = (AddViewHolder) holder;
                addViewHolder.bind();
                break;
            case 0:
                AppWallViewHolder appWallViewHolder = (AppWallViewHolder) holder;
                appWallViewHolder.bind();
                break;
            case 2:
                GamesAdViewHolder gamesAdViewHolder = (GamesAdViewHolder) holder;
                gamesAdViewHolder.bind();
                break;
            case 1:
                WeatherAdViewHolder weatherAdViewHolder = (WeatherAdViewHolder) holder;
                weatherAdViewHolder.bindWeatherAd(gifts);
                break;
            case 5:
                WeatherViewHolder weatherViewHolder = (WeatherViewHolder) holder;
                weatherViewHolder.bindWeather(weatherTitle, weatherTemperature);
                break;
        }
    }

    @Override
    public BaseViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        // Each holder is handed the listener field as it is at this moment; holders created before
        // setListener keep the earlier value.
        if (viewType == 0) {
            return new AppWallViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_appwall, parent, false), listener);
        } else if (viewType == 1) {
            return new WeatherAdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_weather_ad, parent, false), listener);
        } else if (viewType == 2) {
            return new GamesAdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_games_ad, parent, false), listener);
        } else if (viewType == 5) {
            return new WeatherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_weather, parent, false), listener);
        } else if (viewType == 4) {
            return new AddViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_add, parent, false), listener);
        }
        // any other view type is shown as a page item
        return new PageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_page, parent, false), listener);
    }

    @Override
    public int getItemType(int position) {
        // The view type is decided outside this class from the adapter, the position and the item
        // at that position.
        return BrowserHelper.getHomeItemViewType(this, position, getItem(position));
    }

    // Moves an item by swapping its contents with each neighbour on the way.
    public void moveItem(int fromPosition, int toPosition) {
        // Adapter positions include headers and footers, so the range check works on data indexes;
        // e.g. with one header, fromPosition 1 and toPosition 4 give from 0 and to 3 among the
        // real items.
        int realItemCount = getItemCount() - getHeaderCount() - getFooterCount();
        int from = fromPosition - getHeaderCount();
        int to = toPosition - getHeaderCount();
        // Moving onto itself or outside the real items returns without any notification.
        if (from == to || from < 0 || from >= realItemCount || to < 0 || to >= realItemCount) {
            return;
        }
        // Each step swaps the moving contents one slot along: from 0 to 3 swaps slots 0/1, then
        // 1/2, then 2/3, so the first item's data lands in slot 3 and the three items in between
        // shift up by one, which is what notifyItemMoved then reports.
        if (from < to) {
            while (from < to) {
                swapItems(getItems().get(from), getItems().get(++from));
            }
        } else {
            while (from > to) {
                swapItems(getItems().get(from), getItems().get(--from));
            }
        }
        // Uses the original adapter positions, not the data indexes, because the RecyclerView
        // counts header rows.
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a saved page as an icon loaded through ImageLoader from the item, plus the item's
     * title.
     */
    public static class PageViewHolder extends BaseViewHolder {
        private final ImageView icon;
        private final TextView title;

        public PageViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            BrowserHelper.applyRippleEffect(itemView.getContext(), itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            // The stored preference is a percentage that defaults to the configured text size;
            // e.g. 120 becomes a scale of 1.2.
            applyTextSize(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize) / (float) 100);
        }

        /**
         * The theme is reapplied on every bind because holders are recycled; a null item leaves
         * the icon and title the holder last showed.
         */
        void bind(HomePageItem homeItem) {
            ThemeManager.getInstance().applyTheme(itemView);
            if (homeItem != null) {
                ImageLoader.loadIcon(icon, homeItem);
                title.setText(homeItem.getTitle());
            }
        }

        public void applyTextSize(float fontScale) {
            // The 14 sp base is scaled and then truncated to a whole number: a scale of 1.2 gives
            // 16.8, which is set as 16 sp.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * fontScale));
        }
    }

    /**
     * Tile for adding a new page; its bind takes no item and only adjusts theme and icon
     * background.
     */
    public static class AddViewHolder extends BaseViewHolder {
        private final AppCompatImageView icon;
        private final TextView title;

        public AddViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            BrowserHelper.applyRippleEffect(itemView.getContext(), itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            applyTextSize(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize) / (float) 100);
        }

        void bind() {
            ThemeManager.getInstance().applyTheme(itemView);
            int mode = DisplayMode.getMode();
            // In display modes other than 0, 2, 3 and 4 the icon background is left as the layout
            // or an earlier bind set it.
            if (mode == 0 || mode == 2 || mode == 3 || mode == 4) {
                icon.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.home_page_add_night_bg : R.drawable.home_page_add_day_bg);
            }
        }

        public void applyTextSize(float fontScale) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * fontScale));
        }
    }

    /**
     * Fixed app wall tile whose ad label background follows day or night mode on each bind.
     */
    public static class AppWallViewHolder extends BaseViewHolder {
        private final TextView name;
        private final TextView adLabel;

        public AppWallViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            BrowserHelper.applyRippleEffect(itemView.getContext(), itemView);
            name = itemView.findViewById(R.id.appwall_item_name);
            adLabel = itemView.findViewById(R.id.appwall_item_ad);
            applyTextSize(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize) / (float) 100);
        }

        void bind() {
            ThemeManager.getInstance().applyTheme(itemView);
            adLabel.setBackgroundResource(ThemeManager.getInstance().isNightMode() ? R.drawable.home_page_ad_bg_night : R.drawable.home_page_ad_bg_day);
        }

        public void applyTextSize(float fontScale) {
            // Only the name is scaled; the ad label keeps its layout size.
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * fontScale));
        }
    }

    public static class WeatherAdViewHolder extends BaseViewHolder {
        private final AppCompatImageView image;
        private final TextView name;
        private final TextView adLabel;

        public WeatherAdViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            BrowserHelper.applyRippleEffect(itemView.getContext(), itemView);
            image = itemView.findViewById(R.id.weather_ad_item_image);
            name = itemView.findViewById(R.id.weather_ad_item_name);
            adLabel = itemView.findViewById(R.id.weather_ad_item_ad);
            applyTextSize(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize) / (float) 100);
        }

        @SuppressLint("SetTextI18n")
        void bindWeatherAd(List<GiftEntity> gifts) {
            ThemeManager.getInstance().applyTheme(itemView);
            // The label background is set before the empty check, so it updates even when there
            // are no gifts.
            adLabel.setBackgroundResource(AppHelper.getHomeAdBackground());
            if (gifts == null || gifts.size() == 0) {
                return;
            }
            // Only the first gift's icon is shown; the fallback drawable passed with it is picked
            // by night mode.
            ImageLoader.display(image, gifts.get(0).getIconUrl(), ThemeManager.getInstance().isNightMode() ? R.drawable.ic_web_night : R.drawable.ic_web_day);
            name.setText("Weather");
        }

        public void applyTextSize(float fontScale) {
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * fontScale));
        }
    }

    public static class GamesAdViewHolder extends BaseViewHolder {
        private final TextView name;
        private final TextView adLabel;

        public GamesAdViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            BrowserHelper.applyRippleEffect(itemView.getContext(), itemView);
            name = itemView.findViewById(R.id.games_ad_item_name);
            adLabel = itemView.findViewById(R.id.games_ad_item_ad);
            applyTextSize(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize) / (float) 100);
        }

        /**
         * Like the weather ad tile but with no data: a bind only reapplies the theme and the ad
         * label background.
         */
        void bind() {
            ThemeManager.getInstance().applyTheme(itemView);
            adLabel.setBackgroundResource(AppHelper.getHomeAdBackground());
        }

        public void applyTextSize(float fontScale) {
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * fontScale));
        }
    }

    public static class WeatherViewHolder extends BaseViewHolder {
        private final AppCompatImageView icon;
        private final TextView title;
        private final TextView description;

        public WeatherViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            BrowserHelper.applyRippleEffect(itemView.getContext(), itemView);
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.item_title);
            description = itemView.findViewById(R.id.item_des);
            applyTextSize(AppPrefs.getInstance().getInt("prisario_text_size_change", AppConfig.getInstance().getConfig().textSize) / (float) 100);
        }

        @SuppressLint("SetTextI18n")
        void bindWeather(String cityName, String temperature) {
            ThemeManager.getInstance().applyTheme(itemView);
            // Missing data shows the icon, the default weather string and an empty description, so
            // a recycled holder does not keep an earlier city.
            if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(temperature)) {
                icon.setVisibility(View.VISIBLE);
                title.setText(R.string.home_page_weather);
                description.setText("");
                return;
            }
            icon.setVisibility(View.GONE);
            title.setText(cityName);
            // The bold sans-serif face is set only on this branch and is not reset by the empty
            // branch above.
            description.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            // e.g. a temperature of "21" is shown as "21°".
            description.setText(temperature + "°");
        }

        public void applyTextSize(float fontScale) {
            // Only the title is scaled; the description keeps its layout size.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * fontScale));
        }
    }
}
