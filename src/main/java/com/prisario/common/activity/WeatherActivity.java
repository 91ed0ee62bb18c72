/*
 * Shows the stored city's current weather and a daily forecast list. It also shows a card linking
 * to the store page of another weather app, but only while that app is not installed. onInitView
 * reads the chosen units, sets up the list and calls loadWeatherData; that task's first step fills
 * cityName and currentWeather, and its result step stores the forecasts and calls bindWeather. The
 * header and the list rows both format values with temperatureUnit, windSpeedUnit and
 * pressureUnit, so loadUnits has to run before any binding. EventBus events reload the units or
 * the data, a package receiver re-checks the card, and onDestroy releases the WeatherData objects
 * and unregisters both.
 */
package com.prisario.common.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import event.AnimationEvent;

import com.prisario.browser.activity.base.WebBaseActivity;
import com.lb.library.AndroidUtil;

import fast.explorer.web.browser.R;

import task.BackgroundTask;
import task.ProgressCallback;
import task.TaskResultCallback;
import task.TaskRunner;

import app.weather.WeatherDatabase;
import app.weather.WeatherPrefs;
import app.weather.text.WeatherUtils;

import app.weather.entity.CityInfo;
import app.weather.data.WeatherData;

import app.prefs.BrowserHelper;
import app.prefs.UnitConverter;

import app.dialog2.PermissionDialogs;
import app.dialog3.DialogHelper;

import util.TimeFormatter;

import theme.ThemeManager;

import util.DebugConfig;
import util.DensityUtils;
import utils.DrawableUtils;
import util.ViewBackgroundUtils;
import util.WindowStyler;

import ads.InterstitialAds;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class WeatherActivity extends WebBaseActivity implements View.OnClickListener {
    private AppCompatImageView giftIcon;
    private TextView giftTitle;
    private TextView giftDescription;
    private Toolbar toolbar;
    /**
     * Set by the first step of loadWeatherData; stays null until a load finds a city.
     */
    private String cityName;
    /**
     * Assigned by each load even when the lookup returns null, so a failed reload can replace an
     * earlier value.
     */
    private WeatherData currentWeather;
    /**
     * Set only when a load returns a non-empty list; the adapter holds this same list object after
     * bindWeather.
     */
    private List<WeatherData> forecasts;
    private AppCompatImageView currentWeatherIcon;
    private TextView currentTempText;
    private TextView currentTempCircle;
    private TextView currentPhraseText;
    private TextView currentTempRangeText;
    private TextView windSpeedText;
    private TextView rainChanceText;
    private TextView humidityText;
    private TextView pressureText;
    private WeatherAdapter adapter;
    private RecyclerView forecastList;
    /**
     * Unit labels filled by loadUnits and read at bind time by both bindWeather and
     * WeatherHolder.bind.
     */
    private String temperatureUnit;
    private String windSpeedUnit;
    private String pressureUnit;
    private ViewGroup bannerLayout;
    private View locationView;
    private ViewGroup giftLayout;
    /**
     * Guards unregisterReceiver in onDestroy, which throws for a receiver that was never
     * registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Any package added, removed or replaced reruns updateGiftVisibility, so the card hides or
     * reappears as the promoted app is installed or uninstalled.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGiftVisibility();
        }
    };

    /**
     * Stored indexes are wrapped with modulo, so an index past the end still maps to an entry: for
     * an array of three units, index 4 gives entry 1. A missing preference defaults to index 0.
     */
    private void loadUnits() {
        int temperatureUnitIndex = WeatherPrefs.getInstance().getInt("temperature_unit", 0);
        temperatureUnit = UnitSettingActivity.TEMPERATURE_UNITS[temperatureUnitIndex % UnitSettingActivity.TEMPERATURE_UNITS.length];
        int windSpeedUnitIndex = WeatherPrefs.getInstance().getInt("wind_speed_unit", 0);
        windSpeedUnit = UnitSettingActivity.WIND_SPEED_UNITS[windSpeedUnitIndex % UnitSettingActivity.WIND_SPEED_UNITS.length];
        int pressureUnitIndex = WeatherPrefs.getInstance().getInt("pressure_unit", 0);
        pressureUnit = UnitSettingActivity.PRESSURE_UNITS[pressureUnitIndex % UnitSettingActivity.PRESSURE_UNITS.length];
    }

    private void loadWeatherData() {
        TaskRunner.with(this).background(new BackgroundTask<WeatherActivity, Void, Void, List<WeatherData>>() {
            @Override
            public List<WeatherData> doInBackground(WeatherActivity weatherActivity, ProgressCallback<Void> progressCallback, Void... voidArr) {
                CityInfo city = WeatherDatabase.getInstance().getCity();
                // A missing city becomes an empty name, which ends the step with null before any
                // weather lookup.
                weatherActivity.cityName = city == null ? "" : city.getCityName();
                if (TextUtils.isEmpty(weatherActivity.cityName)) {
                    return null;
                }
                weatherActivity.currentWeather = WeatherDatabase.getInstance().getCurrentWeather();
                if (weatherActivity.currentWeather == null) {
                    return null;
                }
                return WeatherDatabase.getInstance().getWeatherList();
            }
        }).onResult(new TaskResultCallback<WeatherActivity, List<WeatherData>>() {
            @Override
            public void onResult(WeatherActivity weatherActivity, List<WeatherData> list) {
                // Null means no city or no current weather, and an empty list means no forecast;
                // in both cases nothing is bound and forecasts keeps its previous value.
                if (list == null || list.size() == 0) {
                    DebugConfig.log("DebugLog", "天气数据有缺失");
                    return;
                }
                weatherActivity.forecasts = list;
                weatherActivity.bindWeather();
            }
        }).execute(new Void[0]);
    }

    /**
     * Fills the promotion card; the description starts with a marker that createSpannableText
     * draws as an icon.
     */
    @SuppressLint({"SetTextI18n"})
    private void showGiftCard() {
        styleInstallButton();
        giftTitle.setText("Weather Forecast");
        giftDescription.setText(createSpannableText(this, "[image] " + "Best Accurate, Real time, Daily Live weather forecast & Radar."));
        giftIcon.setImageResource(R.drawable.ic_weather_ad);
    }

    // Colors views by their tag, recursing into plain view groups.
    private static void applyThemeColors(View view, int color, int grayColor) {
        // Tags decide the result: "gray" TextViews get grayColor, other TextViews get color,
        // "icon" images are tinted with color, and "line" and "foreground" views get fixed
        // backgrounds, the "foreground" one depending on night mode.
        String tag = (String) view.getTag();
        // "invalid" only skips this view's own coloring; its children are still visited below.
        if (!"invalid".equals(tag)) {
            if (view instanceof TextView) {
                if ("gray".equals(tag)) {
                    ((TextView) view).setTextColor(grayColor);
                } else {
                    ((TextView) view).setTextColor(color);
                }
            }
            if ("icon".equals(tag) && (view instanceof AppCompatImageView)) {
                ((AppCompatImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            if ("line".equals(tag)) {
                view.setBackgroundColor(452984831);
            }
            if ("foreground".equals(tag)) {
                view.setBackgroundColor(ThemeManager.getInstance().isNightMode() ? -2145969375 : 0);
            }
        }
        // Children of RecyclerView and AdapterView are not visited; list rows are colored by
        // WeatherHolder when they are created.
        if ((view instanceof ViewGroup) && !(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyThemeColors(viewGroup.getChildAt(i), color, grayColor);
            }
        }
    }

    private void styleInstallButton() {
        // The button gets a rounded background built from the theme color, and a store icon sized
        // to the text height plus 2sp; for example, 42px text plus 6px gives a 48px square.
        TextView button = findViewById(R.id.gift_item_install);
        ViewBackgroundUtils.setBackground(button, DrawableUtils.createRoundedDrawable(getResources().getColor(R.color.theme_color_default), 872415231, DensityUtils.dp2px(this, 100.0f)));
        int size = (int) button.getTextSize() + DensityUtils.sp2px(this, 2.0f);
        Drawable googleIcon = getResources().getDrawable(R.drawable.gift_display_google);
        googleIcon.setBounds(0, 0, size, size);
        button.setCompoundDrawables(googleIcon, null, null, null);
    }

    /**
     * Requires currentWeather to be set and forecasts to hold at least one entry. The first
     * forecast entry supplies the range, wind, rain chance, humidity and pressure, and the whole
     * list goes to the adapter. weatherCode must parse as an int, or Integer.parseInt throws.
     */
    @SuppressLint({"SetTextI18n"})
    private void bindWeather() {
        toolbar.setTitle(cityName);
        currentWeatherIcon.setImageResource(WeatherUtils.getIconRes(Integer.parseInt(currentWeather.getValue("weatherCode")), WeatherUtils.isDaytime(currentWeather)));
        currentTempText.setText(UnitConverter.formatTemperature(currentWeather.getValue("tempC"), temperatureUnit, false));
        currentTempCircle.setText("°");
        // Reset to 14sp before layout, so a rebind after a phrase that was shrunk to 12sp is
        // measured again at the normal size.
        currentPhraseText.setTextSize(14.0f);
        currentPhraseText.setText(WeatherUtils.getWeatherText(this, Integer.parseInt(currentWeather.getValue("weatherCode"))));
        // Runs on the next layout pass only. It picks 12sp when the phrase wraps to more than one
        // line at 14sp, and 14sp otherwise.
        currentPhraseText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once; the setTextSize below triggers another
                // layout that would call it again.
                currentPhraseText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (currentPhraseText.getLineCount() > 1) {
                    currentPhraseText.setTextSize(12.0f);
                } else {
                    currentPhraseText.setTextSize(14.0f);
                }
            }
        });
        // Entry 0 feeds the header, and the adapter also shows it as the first row.
        WeatherData weatherData = forecasts.get(0);
        currentTempRangeText.setText(UnitConverter.convertTemperatureWithUnit(weatherData.getValue("maxtempC"), weatherData.getValue("mintempC"), "/", temperatureUnit));
        windSpeedText.setText(UnitConverter.convertSpeed(weatherData.getValue("windspeedKmph"), windSpeedUnit));
        rainChanceText.setText(String.format(getString(R.string.percent_str), weatherData.getValue("chanceofrain")));
        humidityText.setText(String.format(getString(R.string.percent_str), weatherData.getValue("humidity")));
        pressureText.setText(UnitConverter.convertPressure(weatherData.getValue("pressure"), pressureUnit));
        adapter.setItems(forecasts);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        // Units are loaded before the adapter exists and before any data can arrive, because
        // binding reads them. forecastList must already be found by initView.
        loadUnits();
        forecastList.setHasFixedSize(true);
        forecastList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new WeatherAdapter(this);
        forecastList.setAdapter(adapter);
        // The load finishes later; until then the views keep their layout defaults.
        loadWeatherData();
        updateGiftVisibility();
        bannerLayout.setVisibility(View.VISIBLE);
        // The location prompt is visible only while location permission is missing.
        locationView.setVisibility(PermissionDialogs.hasLocationPermission(this) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initView(Bundle bundle) {
        // Finds every view the later steps use; onInitView, bindWeather and onClick rely on these
        // fields being set.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.unit_setting).setOnClickListener(this);
        locationView = findViewById(R.id.location);
        locationView.setOnClickListener(this);
        giftLayout = findViewById(R.id.gift_item_layout);
        giftLayout.setOnClickListener(this);
        giftIcon = findViewById(R.id.gift_item_icon);
        giftTitle = findViewById(R.id.gift_item_title);
        giftDescription = findViewById(R.id.gift_item_des);

        currentWeatherIcon = findViewById(R.id.current_weather_icon);
        currentTempText = findViewById(R.id.current_weather_temp);
        currentTempCircle = findViewById(R.id.current_weather_temp_circle);
        currentPhraseText = findViewById(R.id.current_weather_phrase);
        currentTempRangeText = findViewById(R.id.current_weather_temp_range);
        windSpeedText = findViewById(R.id.today_weather_windspeed);
        rainChanceText = findViewById(R.id.today_weather_chanceofrain);
        humidityText = findViewById(R.id.today_weather_humidity);
        pressureText = findViewById(R.id.today_weather_pressure);

        forecastList = findViewById(R.id.recycler_view);
        bannerLayout = findViewById(R.id.weather_activity_banner_2_layout);
        WindowStyler.setTranslucent(this, true, 0);
        WindowStyler.setStatusBarColor(this, 0, true);
    }

    @Override
    protected boolean redirectIfNeeded(Bundle savedInstanceState) {
        // EventBus and the package receiver are registered here, before the base class runs;
        // onDestroy undoes both, checking isRegistered and receiverRegistered first.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        receiverRegistered = true;
        return super.redirectIfNeeded(savedInstanceState);
    }

    @Override
    public void onThemeChanged() {
        WindowStyler.setLightStatusBar(this, false);
        // Night mode picks a different main color and gray; the toolbar is tinted with the same
        // main color.
        int color = ThemeManager.getInstance().isNightMode() ? -6378051 : -1;
        applyThemeColors(contentView, color, ThemeManager.getInstance().isNightMode() ? 872415231 : -1962934273);
        ThemeManager.getInstance().tintToolbar(toolbar, color);
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // Only request 3050 is handled; a denial shows the dialog from
        // createLocationDialogBuilder.
        if (i == 3050) {
            DialogHelper.showDialog(this, PermissionDialogs.createLocationDialogBuilder(this));
        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // A grant hides the location prompt and posts AnimationEvent 104, the same steps as
        // onActivityResult and a location click with permission.
        if (i == 3050) {
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new AnimationEvent(104));
        }
    }

    // Replaces the "[image]" marker with the rocket icon.
    public CharSequence createSpannableText(Context context, String text) {
        try {
            SpannableString spannableString = new SpannableString(text);
            // The marker is found by text, so a description without it is returned with no span.
            int imageIndex = text.indexOf("[image]");
            if (imageIndex != -1) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.gift_display_rocket);
                int size = DensityUtils.dp2px(context, 16.0f);
                // The icon is 16dp wide and keeps its aspect ratio; for example, a 24x32 drawable
                // at 48px width gets a 64px height.
                drawable.setBounds(0, 0, size, (int) ((((float) drawable.getIntrinsicHeight()) / ((float) drawable.getIntrinsicWidth())) * ((float) size)));
                // The span covers the seven characters of "[image]", so those characters are drawn
                // as the icon; flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                spannableString.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), imageIndex, imageIndex + 7, 33);
            }
            return spannableString;
        } catch (Exception e) {
            // Any failure, such as a drawable that cannot be loaded, yields empty text instead of
            // ending the activity.
            return "";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 3051 the permission is checked directly; resultCode is not consulted.
        if (requestCode == 3051 && PermissionDialogs.hasLocationPermission(this)) {
            locationView.setVisibility(View.GONE);
            EventBus.getDefault().post(new AnimationEvent(104));
        }
    }

    @Override
    public void onBackPressed() {
        // The exit ad is shown first, and the activity ends only from its callback.
        InterstitialAds.showExitAd(this, new Runnable() {
            @Override
            public void run() {
                AndroidUtil.end(WeatherActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gift_item_layout:
            case R.id.weather_activity_banner_1_layout: {
                // Both promotion views open the store listing of the promoted package.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "weather.forecast.live.weather");
                startActivity(new Intent("android.intent.action.VIEW", uri));
                break;
            }
            case R.id.location:
                // With permission already granted the event is posted at once; otherwise a
                // permission request is started.
                if (PermissionDialogs.hasLocationPermission(this)) {
                    EventBus.getDefault().post(new AnimationEvent(104));
                    return;
                } else {
                    PermissionDialogs.requestLocationPermission(this);
                    return;
                }
            case R.id.unit_setting:
                startActivity(new Intent(this, UnitSettingActivity.class));
                return;
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Each WeatherData is released before the list is cleared; because the adapter holds the
        // same list, it also becomes empty.
        if (currentWeather != null) {
            currentWeather.release();
        }
        if (forecasts != null && forecasts.size() != 0) {
            for (WeatherData weatherData : forecasts) {
                if (weatherData != null) {
                    weatherData.release();
                }
            }
            forecasts.clear();
        }
        if (packageReceiver != null && receiverRegistered) {
            unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(AnimationEvent animationEvent) {
        // Types 300, 301 and 302 reload units and rebind only when both fields are set, since
        // bindWeather dereferences them; 300 also notifies the adapter. Type 400 reruns the load,
        // and other types are ignored.
        switch (animationEvent.getType()) {
            case 300:
                loadUnits();
                if (currentWeather == null || forecasts == null) {
                    return;
                }
                bindWeather();
                adapter.notifyDataSetChanged();
                return;
            case 301:
            case 302:
                loadUnits();
                if (currentWeather == null || forecasts == null) {
                    return;
                }
                bindWeather();
                return;
            case 400:
                loadWeatherData();
                return;
            default:
                return;
        }
    }

    /**
     * Called from onInitView and from the package receiver; each call either hides the card or
     * shows it and refills it with the same content.
     */
    public void updateGiftVisibility() {
        if (BrowserHelper.isAppInstalled(this, "weather.forecast.live.weather")) {
            giftLayout.setVisibility(View.GONE);
            return;
        }
        giftLayout.setVisibility(View.VISIBLE);
        showGiftCard();
    }

    /**
     * Holds the forecast list by reference; setItems swaps in a new list and redraws every row.
     */
    private class WeatherAdapter extends RecyclerView.Adapter<WeatherHolder> {
        private List<WeatherData> items = new ArrayList();
        private AppCompatActivity activity;

        WeatherAdapter(AppCompatActivity appCompatActivity) {
            activity = appCompatActivity;
        }

        @Override
        public void onBindViewHolder(WeatherHolder weatherHolder, int i) {
            weatherHolder.bind(items.get(i));
        }

        @Override
        public WeatherHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new WeatherHolder(activity.getLayoutInflater().inflate(R.layout.item_weather, viewGroup, false));
        }

        void setItems(List<WeatherData> list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The last entry is never shown: 8 entries give 7 rows, 1 gives 0, and an empty list
            // gives 0 instead of -1.
            return items.size() == 0 ? 0 : items.size() - 1;
        }
    }

    private class WeatherHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private AppCompatImageView iconView;
        private TextView maxTempText;
        private TextView minTempText;

        WeatherHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.weather_date);
            iconView = view.findViewById(R.id.weather_icon);
            maxTempText = view.findViewById(R.id.weather_max_temp);
            minTempText = view.findViewById(R.id.weather_min_temp);
            // Each row is colored once when it is created, using its own night color rather than
            // the header's.
            applyThemeColors(view, ThemeManager.getInstance().isNightMode() ? -1711276033 : -1, ThemeManager.getInstance().isNightMode() ? 872415231 : -1962934273);
        }

        /**
         * temperatureUnit is read at bind time, so rows rebound after loadUnits show the new unit.
         * The icon call passes true where the header passes WeatherUtils.isDaytime.
         */
        public void bind(WeatherData weatherData) {
            dateText.setText(TimeFormatter.formatDate(weatherData.getValue("date")));
            iconView.setImageResource(WeatherUtils.getIconRes(Integer.parseInt(weatherData.getValue("weatherCode")), true));
            maxTempText.setText(UnitConverter.formatTemperature(weatherData.getValue("maxtempC"), temperatureUnit, false));
            minTempText.setText(UnitConverter.formatTemperature(weatherData.getValue("mintempC"), temperatureUnit, false));
        }
    }
}
