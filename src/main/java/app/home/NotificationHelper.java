package app.home;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.prefs.AppPrefs;
import app.prefs.UnitConverter;

import app.weather.WeatherDatabase;

import app.weather.model.CityInfo;
import app.weather.model.WeatherData;

import app.weather.text.WeatherUtils;

import com.prisario.browser.activity.MainActivity;

import fast.explorer.web.browser.R;

public class NotificationHelper {
    private Context context;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private RemoteViews buildRemoteViews(Context context2, CityInfo cityInfo, WeatherData weatherData) {
        RemoteViews remoteViews;
        int settingId;
        // Type 0 selects the weather layout; any other value selects the search layout.
        if (AppPrefs.getInstance().getInt("prisario_notification_type", 0) == 0) {
            remoteViews = new RemoteViews(context2.getPackageName(), R.layout.notification_weather);
            // Null arguments fall back to the stored city and weather. If either is still missing,
            // the placeholder view is shown and opens the same target.
            if (cityInfo == null) {
                cityInfo = WeatherDatabase.getInstance().getCity();
            }
            if (weatherData == null) {
                weatherData = WeatherDatabase.getInstance().getCurrentWeather();
            }
            if (cityInfo == null || weatherData == null) {
                remoteViews.setViewVisibility(R.id.weather, 8);
                remoteViews.setViewVisibility(R.id.no_weather, 0);
                remoteViews.setOnClickPendingIntent(R.id.no_weather, buildPendingIntent(context2, 101, "weather_type"));
            } else {
                remoteViews.setViewVisibility(R.id.weather, 0);
                remoteViews.setViewVisibility(R.id.no_weather, 8);
                remoteViews.setTextViewText(R.id.temperature, UnitConverter.formatTemperatureForSetting(weatherData.getField("tempC"), true));
                // A weatherCode that is not an integer throws NumberFormatException here.
                remoteViews.setTextViewText(R.id.phrase, WeatherUtils.getWeatherText(this.context, Integer.parseInt(weatherData.getField("weatherCode"))));
                remoteViews.setTextViewText(R.id.city, cityInfo.getName());
                remoteViews.setOnClickPendingIntent(R.id.weather, buildPendingIntent(context2, 101, "weather_type"));
            }
            remoteViews.setOnClickPendingIntent(R.id.search, buildPendingIntent(context2, 102, "hotspot"));
            settingId = 103;
        } else {
            remoteViews = new RemoteViews(context2.getPackageName(), R.layout.notification_search);
            remoteViews.setOnClickPendingIntent(R.id.search_icon, buildPendingIntent(context2, 104, "text_type"));
            remoteViews.setOnClickPendingIntent(R.id.search, buildPendingIntent(context2, 105, "hotspot"));
            remoteViews.setOnClickPendingIntent(R.id.search_mic, buildPendingIntent(context2, 106, "voice_type"));
            settingId = 107;
        }
        // Each layout passes its own request code for the settings button.
        remoteViews.setOnClickPendingIntent(R.id.setting, buildPendingIntent(context2, settingId, "setting"));
        return remoteViews;
    }

    /**
     * Request codes are distinct per target because FLAG_UPDATE_CURRENT would otherwise overwrite
     * the search-type extra of matching pending intents.
     */
    private PendingIntent buildPendingIntent(Context context2, int requestCode, String extra) {
        Intent intent = new Intent(context2, MainActivity.class);
        intent.putExtra("key_search_type", extra);
        return PendingIntent.getActivity(context2, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancelNotification() {
        // Id 1 matches the id used in showNotification.
        notificationManager.cancel(1);
    }

    public void dismiss() {
        cancelNotification();
    }

    public void showDefaultNotification() {
        // Both arguments null make buildRemoteViews read from WeatherDatabase.
        showNotification(null, null);
    }

    public void showNotification(CityInfo cityInfo, WeatherData weatherData) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id again does not reset the user's settings for
            // it.
            NotificationChannel channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, "1");
        } else {
            builder = new NotificationCompat.Builder(context, "default");
        }
        builder.setContent(buildRemoteViews(context, cityInfo, weatherData));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(1);
        }
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setDefaults(4);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification));
        builder.setContentIntent(buildPendingIntent(context, 100, "text_type"));
        Notification notification = builder.build();
        notification.flags |= 32;
        notificationManager.notify(1, notification);
    }
}
