/*
 * Runs the home-page weather card: it binds the card's views from the activity, fills them from
 * live results (onWeatherLoaded) or from the weather database (refreshWeather), and sends taps to
 * the weather screen or to a locate-or-add-city flow. A LocationResolver is built with this card
 * as its callback, and its failure callback falls back to cached data. The needsReveal flag links
 * refreshWeather and setLoadingState: it is set when nothing cached could be shown, so the next
 * time details appear they fade and slide in once. The activity's resume and pause calls start and
 * release the resolver, and refresh or refreshIfStale restart it.
 */
package app.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.AddCityActivity;
import com.prisario.common.activity.WeatherActivity;

import app.dialog2.PermissionDialogs;
import app.dialog3.DialogHelper;
import app.gift.GiftDisplayDialog;
import app.location.LocationResolver;
import app.prefs.BrowserHelper;
import app.prefs.UnitConverter;
import app.weather.WeatherDatabase;
import app.weather.WeatherPrefs;
import app.weather.text.WeatherUtils;

import app.prefs.AppPrefs;

import event.AnimationEvent;
import util.ClipboardUtil;
import app.weather.entity.CityInfo;
import app.weather.data.WeatherData;
import theme.ThemeManager;
import app.util.ColorUtils;
import org.greenrobot.eventbus.EventBus;
import ads.InterstitialAds;

import fast.explorer.web.browser.R;

/**
 * Weather card on the home page.
 * Shows temperature, conditions and city; tapping the card opens the weather screen.
 */
public class WeatherCard implements View.OnClickListener, LocationResolver.LocationCallback {

  /**
   * Owning activity, used for view lookup, dialogs and intents, and read for weatherSlideOffset,
   * wallpaperHeight and giftEntities.
   */
  private MainActivity activity;

  private LinearLayout weatherLayout;
  private View detailView;
  private AppCompatImageView noNetworkIcon;
  private TextView temperatureText;
  private TextView phraseText;
  private TextView cityText;
  private ImageView cityIcon;
  private AppCompatImageView weatherImage;
  /**
   * Created in the constructor with this card as callback; openWeather and refreshWeather query
   * its state through isIdle, isFailed and isGpsEnabled.
   */
  private LocationResolver weatherManager;
  /**
   * True after refreshWeather found no cached data; the next setLoadingState(View.VISIBLE) that
   * finds the details hidden animates them in and clears it.
   */
  private boolean needsReveal = false;

  public WeatherCard(MainActivity activity) {
    super();
    this.activity = activity;
    // The resolver is built before the views are bound, so the activity's content layout must
    // already hold these ids; a missing id makes findViewById return null and initViews throw on
    // setOnClickListener.
    weatherManager = new LocationResolver(activity, this);
    initViews();
  }

  private void initViews() {
    weatherLayout = activity.findViewById(R.id.home_weather_layout);
    detailView = activity.findViewById(R.id.home_weather_detail);
    // The detail area and the weather image share this listener, and both lead to openWeather.
    detailView.setOnClickListener(this);
    noNetworkIcon = activity.findViewById(R.id.home_weather_no_network_icon);
    temperatureText = activity.findViewById(R.id.home_weather_temperature);
    phraseText = activity.findViewById(R.id.home_weather_phrase);
    cityText = activity.findViewById(R.id.home_weather_city);
    cityIcon = activity.findViewById(R.id.home_weather_city_icon);
    weatherImage = activity.findViewById(R.id.home_weather_image);
    weatherImage.setOnClickListener(this);
  }

  /** Returns whether GPS is enabled; otherwise shows a dialog leading to the location settings. */
  private boolean ensureGpsEnabled() {
    // On false the caller stops, and the user can only go on by enabling GPS in settings and
    // tapping again.
    if (!weatherManager.isGpsEnabled()) {
      DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
      builder.title = activity.getString(R.string.gps_settings);
      builder.message = activity.getString(R.string.gps_settings_describe);
      builder.negativeText = activity.getString(R.string.cancel);
      builder.positiveText = activity.getString(R.string.settings);
      builder.positiveListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          Intent gpsSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          // The activity receives the settings result under request code 204.
          activity.startActivityForResult(gpsSettings, 204);
        }
      };
      DialogHelper.showDialog(activity, builder);
      return false;
    }
    return true;
  }

  /**
   * Alpha 1 puts each view at rest and alpha 0 shifts it down by the full weatherSlideOffset; with
   * an offset of 40px, alpha 0.5 gives 20px. The overshoot interpolator can push alpha past 1
   * briefly, which makes the translation slightly negative before it settles.
   */
  private void applyFade(float alpha) {
    temperatureText.setAlpha(alpha);
    temperatureText.setTranslationY((1 - alpha) * activity.weatherSlideOffset);
    phraseText.setAlpha(alpha);
    phraseText.setTranslationY((1 - alpha) * activity.weatherSlideOffset);
    cityText.setAlpha(alpha);
    cityText.setTranslationY((1 - alpha) * activity.weatherSlideOffset);
    weatherImage.setAlpha(alpha);
    weatherImage.setTranslationY((1 - alpha) * activity.weatherSlideOffset);
  }

  /** Shows the weather details (animated if a reveal is pending) or the no-network icon. */
  private void setLoadingState(int state) {
    // Any value other than View.VISIBLE takes the else branch and shows the no-network icon.
    if (state == View.VISIBLE) {
      if (noNetworkIcon.getVisibility() != View.GONE) {
        noNetworkIcon.setVisibility(View.GONE);
      }
      // Details are changed only when they are hidden, so repeated calls while visible leave them
      // and any running animation alone.
      if (temperatureText.getVisibility() == View.GONE) {
        if (needsReveal) {
          ValueAnimator showAnim = ValueAnimator.ofFloat(0f, 1f);
          showAnim.setDuration(300);
          showAnim.setInterpolator(new OvershootInterpolator());
          showAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              float alpha = (float) animation.getAnimatedValue();
              applyFade(alpha);
            }
          });
          showAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
              setDetailVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
          });
          showAnim.start();
          // Cleared right after start so the reveal runs only once per failure.
          needsReveal = false;
        } else {
          setDetailVisibility(View.VISIBLE);
        }

      }
    } else {
      noNetworkIcon.setVisibility(View.VISIBLE);
      setDetailVisibility(View.GONE);
    }
  }

  /**
   * cityText is left out here; callers set it on its own because error states use it for the retry
   * prompt.
   */
  private void setDetailVisibility(int visibility) {
    temperatureText.setVisibility(visibility);
    phraseText.setVisibility(visibility);
    cityIcon.setVisibility(visibility);
    weatherImage.setVisibility(visibility);
  }

  /** Runs the action directly, or through the gift dialog when gifts are available and ads are not disabled. */
  private void runAfterGiftAd(Runnable action) {
    try {
      if (!InterstitialAds.getInstance().isAdFree() && activity.giftEntities != null
          && activity.giftEntities.size() != 0) {
        // Only the first gift entity is shown, and the action is handed to the gift dialog instead
        // of being run here.
        GiftDisplayDialog.showGift(activity, activity.giftEntities.get(0), action);
        return;
      }
      action.run();
    } catch (Exception e) {
      // ignored
    }
  }

  @Override
  public void onWeatherLoaded(final CityInfo cityInfo, final WeatherData currentWeather, final WeatherData todayWeather) {
    // Clears the clickable background that refreshWeather sets for its error states.
    detailView.setBackgroundColor(Color.TRANSPARENT);
    // If any of the three values is null, only the background changes and the card keeps what it
    // showed before.
    if (cityInfo != null && currentWeather != null && todayWeather != null) {
      setLoadingState(View.VISIBLE);
      // The stored tempC value goes through the temperature-unit formatter and a degree sign is
      // appended.
      temperatureText.setText(UnitConverter.formatTemperatureForSetting(currentWeather.getValue("tempC"), false) + "\u00b0");
      // weatherCode is parsed as an int, so a non-numeric value throws NumberFormatException here.
      phraseText.setText(WeatherUtils.getWeatherText(activity, Integer.parseInt(currentWeather.getValue("weatherCode"))));
      cityText.setVisibility(View.GONE);
      cityIcon.setVisibility(View.VISIBLE);
      // The icon depends on the weather code and on whether today's data counts as daytime.
      weatherImage.setImageResource(WeatherUtils.getIconRes(Integer.parseInt(currentWeather.getValue("weatherCode")), WeatherUtils.isDaytime(todayWeather)));
      WeatherPrefs.getInstance().getInt("temperature_unit", 0);
      // A notification is posted only when the notification switch is on and its type is 0.
      if (AppPrefs.getInstance().getBoolean("prisario_notification_on_off", false)) {
        if (AppPrefs.getInstance().getInt("prisario_notification_type", 0) == 0) {
          activity.showNotification(cityInfo, currentWeather);
        }
      }
      EventBus.getDefault().post(new AnimationEvent(400));
    }
  }

  @Override
  public void onFailed() {
    // When locating fails, the card shows whatever the database holds, or an error state.
    refreshWeather();
  }

  public void refreshWeather() {
    final CityInfo cityInfo = WeatherDatabase.getInstance().getCity();
    final WeatherData currentWeather = WeatherDatabase.getInstance().getCurrentWeather();
    final WeatherData todayWeather = WeatherDatabase.getInstance().getWeatherByDate(BrowserHelper.getCurrentDateString());
    // Only the city and current weather are required here, so todayWeather may be null when it
    // reaches isDaytime.
    if (cityInfo != null && currentWeather != null) {
      // Cleared so cached data appears at once, without the reveal animation.
      needsReveal = false;
      setLoadingState(View.VISIBLE);
      WeatherPrefs.getInstance().getInt("temperature_unit", 0);
      temperatureText.setText(UnitConverter.formatTemperatureForSetting(currentWeather.getValue("tempC"), false) + "\u00b0");
      phraseText.setText(WeatherUtils.getWeatherText(activity, Integer.parseInt(currentWeather.getValue("weatherCode"))));
      cityText.setVisibility(View.GONE);
      cityIcon.setVisibility(View.VISIBLE);
      weatherImage.setImageResource(WeatherUtils.getIconRes(Integer.parseInt(currentWeather.getValue("weatherCode")), WeatherUtils.isDaytime(todayWeather)));
      // The records are released only after every view has read from them.
      currentWeather.release();
      if (todayWeather != null) {
        todayWeather.release();
      }
    } else {
      // Nothing is cached: details are hidden and the no-network icon shown before a message is
      // chosen.
      setLoadingState(View.GONE);
      int netType = ClipboardUtil.getNetworkType(activity);
      // A network type of -1 shows the connection-error text with a retry prompt. The phrase text
      // is re-shown at the city text size, while the no-network icon stays visible.
      if (netType == -1) {
        detailView.setBackgroundResource(R.drawable.btn_click_bg_weather);
        phraseText.setVisibility(View.VISIBLE);
        cityText.setVisibility(View.VISIBLE);
        cityIcon.setVisibility(View.GONE);
        phraseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.home_weather_city_size));
        phraseText.setText(R.string.network_connection_exception);
        cityText.setText(R.string.tap_to_retry);
      } else {
        // With a network the icon is hidden, and the load-failed prompt appears only if the
        // resolver reports failure; otherwise the card stays blank.
        noNetworkIcon.setVisibility(View.GONE);
        if (weatherManager.isFailed()) {
          detailView.setBackgroundResource(R.drawable.btn_click_bg_weather);
          phraseText.setVisibility(View.VISIBLE);
          cityText.setVisibility(View.VISIBLE);
          cityIcon.setVisibility(View.GONE);
          phraseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.home_weather_city_size));
          phraseText.setText(R.string.load_weather_failed);
          cityText.setText(R.string.tap_to_retry);
        }
      }
      // The next successful display will animate in.
      needsReveal = true;
    }
  }

  public void onPause() {
    // The field is always set by the constructor, and onResume calls startLocating on the same
    // instance to resume it.
    if (weatherManager != null) {
      weatherManager.release();
    }
  }

  public void updateTextColors() {
    // Night mode uses partly transparent white; the no-network icon is tinted and the city icon
    // colour-filtered to match the text.
    int textColor = ThemeManager.getInstance().isNightMode() ? 0x99FFFFFF : Color.WHITE;
    ImageViewCompat.setImageTintList(noNetworkIcon,
        new ColorStateList(new int[][]{ColorUtils.DEFAULT_STATE_SET}, new int[]{textColor}));
    temperatureText.setTextColor(textColor);
    phraseText.setTextColor(textColor);
    cityText.setTextColor(textColor);
    cityIcon.setColorFilter(textColor);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.home_weather_detail:
      case R.id.home_weather_image:
        openWeather();
        break;
    }
  }

  /**
   * Opens the weather screen when weather is cached; otherwise checks network, location
   * permission and GPS before locating or adding a city.
   */
  public void openWeather() {
    Runnable action;
    // Without cached weather, a tap does nothing while the resolver is busy or the network type is
    // -1. It asks for location permission or GPS when either is missing, and a later tap is needed
    // to proceed.
    if (WeatherDatabase.getInstance().getCurrentWeather() == null) {
      if (!weatherManager.isIdle() || ClipboardUtil.getNetworkType(activity) == -1) {
        return;
      }
      if (!PermissionDialogs.hasLocationPermission(activity)) {
        PermissionDialogs.requestLocationPermission(activity);
        return;
      }
      if (!ensureGpsEnabled()) {
        return;
      }
      action = new Runnable() {

        @Override
        public void run() {
          // The stored city is checked when the action runs, which can come after the gift dialog:
          // with a city it locates through both providers, and without one it opens
          // AddCityActivity.
          if (WeatherDatabase.getInstance().getCity() != null) {
            weatherManager.requestBothProviders();
          } else {
            activity.startActivity(new Intent(activity, AddCityActivity.class));
          }
        }

      };
    } else {
      action = new Runnable() {

        @Override
        public void run() {
          activity.startActivity(new Intent(activity, WeatherActivity.class));
        }
      };
    }
    // Both paths may first pass through the gift dialog.
    runAfterGiftAd(action);
  }

  public void refreshIfStale() {
    // Unlike refresh, this restarts the resolver only when GPS is on.
    if (weatherManager.isGpsEnabled()) {
      weatherManager.restart();
    }
  }

  public void refresh() {
    weatherManager.restart();
  }

  public void updateVisibility() {
    // On the home page the card shows unless switched off in the settings, when it is hidden but
    // keeps its space. Elsewhere it is removed from layout.
    weatherLayout.setVisibility(activity.isHomePage() ? (AppPrefs.getInstance().getBoolean("key_show_weather_information", true) ? View.VISIBLE : View.INVISIBLE) : View.GONE);
  }

  /**
   * Sets the card height to the activity's wallpaper height minus the given height and a 28dp margin.
   */
  public void adjustHeight(int wallpaperHeight) {
    ViewGroup.LayoutParams lp = weatherLayout.getLayoutParams();
    // A view not yet attached to a parent may have no layout params, so full-width params are
    // created.
    if (lp == null) {
      lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    }
    // For example, a wallpaper height of 600px, an argument of 200px and 28dp at density 2 (56px)
    // give 344px; the result can be negative when the argument is large.
    lp.height = activity.wallpaperHeight - wallpaperHeight - BrowserHelper.dpToPx(activity, 28f);
    weatherLayout.setLayoutParams(lp);
  }

  public void onResume() {
    weatherManager.startLocating();
  }
}
