/*
 * Finds the device's position, turns it into a named city and requests weather for it, reporting
 * the outcome through a LocationCallback. startLocating resets four status fields and starts GPS
 * and network location updates, each guarded by a delayed timeout message on timeoutHandler. A
 * GPS, network or IP fix goes through handleLocation, which writes coordinates into the shared
 * CityInfo and calls resolveCity to geocode a city name in a BackgroundTask. A resolved city is
 * passed to WeatherRequests, and a WeatherResultEvent arriving on the EventBus is saved to
 * WeatherDatabase before the callback fires. When both providers are unavailable or time out,
 * geocoding fails or the IP lookup fails, the city saved in WeatherDatabase is used instead, and
 * onFailed is called if none is saved; release undoes the EventBus and receiver registrations made
 * in the constructor.
 */
package app.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import app.weather.WeatherDatabase;

import util.DebugConfig;

import event.IpLocationEvent;
import event.LocateEvent;
import event.WeatherResultEvent;

import app.weather.text.WeatherUtils;

import app.weather.entity.CityInfo;
import app.weather.data.WeatherData;

import f6.WeatherStrings;

import task.BackgroundTask;
import task.ProgressCallback;
import task.TaskResultCallback;
import task.TaskRunner;

import util.ClipboardUtil;

import app.weather2.WeatherCache;
import app.weather2.WeatherRequests;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The status fields and the location object are shared by the location listeners, the timeout
 * handler, the broadcast receiver and the task callbacks.
 */
public class LocationResolver {
    private static final String TAG = "WeatherLog";

    /** 初始化、不执行任何操作. */
    private static final int STATUS_IDLE = 0;
    /** 首选定位方式处于可用状态正在执行首选定位、未得到任何反馈 */
    private static final int STATUS_RUNNING = 1;
    /** 定位方式不可用或已超时 */
    private static final int STATUS_UNAVAILABLE = 2;
    /** 已取得定位结果 */
    private static final int STATUS_LOCATED = 3;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * May be null; each call site checks it before use.
     */
    private final LocationCallback callback;

    private BroadcastReceiver wifiReceiver;

    /**
     * Together with nulling wifiReceiver, this stops a second release from calling
     * unregisterReceiver again, which throws for a receiver that is not registered.
     */
    private boolean receiverRegistered;

    /**
     * The single CityInfo that fixes, IP results and the saved city are written into; it is also
     * the object handed to the geocoding task and to fetchWeather, so its contents at call time
     * decide what is looked up.
     */
    private final CityInfo location;

    /** 当前的 GPS 状态. */
    private int gpsStatus;
    /** 当前的 网络 状态. */
    private int networkStatus;
    /** 城市解析状态：0=未开始 1=解析中 2=成功 3=失败 */
    private int cityStatus;
    /** 天气获取状态：0=未开始 1=请求中 2=成功 3=失败 */
    private int locateStatus;

    public LocationResolver(Context context, LocationCallback callback) {
        this.wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isNetAvailable = ClipboardUtil.getNetworkType(LocationResolver.this.context) != -1;
                // Value 2 here is STATUS_UNAVAILABLE: once the network provider was found
                // unavailable or timed out, any Wi-Fi or connectivity broadcast with a network
                // present restarts network location; other states are left alone.
                if (isNetAvailable && LocationResolver.this.networkStatus == 2) {
                   LocationResolver.this.requestNetworkLocation();
                }
            }
        };
        // The receiver above reads context only when a broadcast arrives, which is after this
        // assignment.
        this.context = context;
        this.callback = callback;
        // Subscribes the three onEvent methods.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this.wifiReceiver, filter);
        this.receiverRegistered = true;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.location = new CityInfo();
        resetState();
    }

    /**
     * Values 2 and 3 differ by field: for gpsStatus and networkStatus 2 is unavailable and 3
     * located, while for cityStatus and locateStatus 2 is success and 3 failure, which is why
     * those two are compared with literals.
     */
    private void resetState() {
        this.location.clear();
        this.gpsStatus = STATUS_IDLE;
        this.networkStatus = STATUS_IDLE;
        this.cityStatus = STATUS_IDLE;
        this.locateStatus = STATUS_IDLE;
    }

    // ---- GPS 定位 ----

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                dispatchLocation("gps", location.getLatitude(), location.getLongitude());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    // ---- 网络定位 ----

    private final LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                dispatchLocation("network", location.getLatitude(), location.getLongitude());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Coordinates are kept as strings in CityInfo, matching the string coordinates that IP results
     * carry.
     */
    private void dispatchLocation(String provider, double lat, double lng) {
        handleLocation(provider, String.valueOf(lat), String.valueOf(lng));
    }

    /**
     * GPS outranks network: a GPS fix stops both providers and overwrites any network coordinates,
     * while a network fix after a GPS fix keeps the GPS coordinates and only calls resolveCity.
     */
    private void handleLocation(String provider, String lat, String lng) {
        if ("gps".equals(provider)) {
            this.gpsStatus = STATUS_LOCATED;
            // Without removing both messages a pending timeout could later turn LOCATED into
            // UNAVAILABLE and, with network also unavailable, start the saved-city fallback.
            timeoutHandler.removeMessages(0);
            timeoutHandler.removeMessages(1);
            if (locationManager != null) {
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);
            }
        }
        if ("network".equals(provider)) {
            this.networkStatus = STATUS_LOCATED;
            timeoutHandler.removeMessages(1);
            if (locationManager != null) {
                locationManager.removeUpdates(networkListener);
            }
            // GPS 已有结果时不使用网络定位的坐标
            if (gpsStatus == STATUS_LOCATED) {
                resolveCity();
                return;
            }
        }
        // An IP fix changes no provider state and falls through to store its coordinates like the
        // others.
        if ("ip".equals(provider)) {
            // IP 定位结果无需额外处理
        }
        // With a GPS fix after a network fix, for example, the network coordinates are cleared
        // here and the GPS ones geocoded.
        location.clear();
        location.setLatitude(lat);
        location.setLongitude(lng);
        {
            // A fix that lands while the city is being geocoded only resets cityStatus to 0;
            // the running task's onResult sees 0 and geocodes again with these new coordinates.
            int currentCityStatus = cityStatus;
            if (currentCityStatus == STATUS_RUNNING) {
                DebugConfig.log(TAG, "城市信息正在获取 直接重置经纬度 等加载完成时再判断是否重新再次加载");
                this.cityStatus = STATUS_IDLE;
                return;
            }
            // A city already resolved from earlier coordinates is dropped so the new
            // coordinates are geocoded, instead of requesting weather for the old city.
            if (currentCityStatus == 2) {
                DebugConfig.log(TAG, "Gps定位成功 重置状态再次获取城市信息");
                this.cityStatus = STATUS_IDLE;
            }
        }
        resolveCity();
    }

    // ---- 公開 API ----
    public void restart() {
        // Same as startLocating, so all statuses and coordinates are discarded.
        startLocating();
    }

    /**
     * Does not reset state: a running provider is left alone, a located one just triggers
     * resolveCity, and there is no cached fallback when neither starts.
     */
    public void requestBothProviders() {
        requestGpsLocation();
        requestNetworkLocation();
    }

    public void startLocating() {
        resetState();
        // After resetState both provider statuses are 0, so each call returns true only when it
        // actually requested updates.
        boolean gpsCalled = requestGpsLocation();
        boolean netCalled = requestNetworkLocation();
        if (!gpsCalled && !netCalled) {
            skipIpLocation();
        }
    }

    @Subscribe
    public void onEvent(IpLocationEvent event) {
        // A successful IP lookup is treated as a fix; a failed one goes straight to the saved
        // city.
        if (event.success == true) {
            CityInfo data = event.getCity();
            handleLocation("ip", data.getLatitude(), data.getLongitude());
        } else {
           useCachedLocation();
        }
    }

    @Subscribe
    public void onEvent(LocateEvent event) {
        startLocating();
    }

    // ---- 天气结果回调 ----

    @Subscribe
    public void onEvent(WeatherResultEvent result) {
        if (result.success) {
            // Set as soon as the success event arrives, before the save and the callback finish,
            // so isIdle reports false from here on.
            this.locateStatus = 2;
            TaskRunner.with(null).background(new BackgroundTask<Void, WeatherResultEvent, Void, WeatherResultEvent>() {
                @Override
                public WeatherResultEvent doInBackground(Void param, ProgressCallback pub, WeatherResultEvent... params) {
                    // params[0] is the event given to execute; an empty event or any exception
                    // during the saves yields null, which the result callback reports as onFailed.
                    if (!params[0].isEmpty()) {
                        try {
                            WeatherDatabase.getInstance().saveCity(params[0].getCity());
                            // Entry 0 is stored as the current weather; the result callback reads
                            // entries 0 and 1 as current and forecast.
                            WeatherDatabase.getInstance().saveCurrentWeather((WeatherData) params[0].getWeatherList().get(0));
                            WeatherDatabase.getInstance().saveWeatherList(params[0].getWeatherList());
                            WeatherCache.getInstance().putWeatherCacheTime(params[0].getCity(), System.currentTimeMillis());
                            return params[0];
                        } catch (Exception e) {
                            return null;
                        }
                    }
                    return null;
                }
            }).onResult(new TaskResultCallback<Void, WeatherResultEvent>() {
                @Override
                public void onResult(Void caller, WeatherResultEvent result) {
                    if (result != null && !result.isEmpty()) {
                        if (callback != null) {
                            callback.onWeatherLoaded(
                                    result.getCity(),
                                    (WeatherData) result.getWeatherList().get(0),
                                    (WeatherData) result.getWeatherList().get(1));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                }
            }).execute(result);
        } else {
            this.locateStatus = 3;
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    // ---- 状态查询 ----

    public boolean isIdle() {
        // True in every state except after a successful weather event, including while a request
        // is still running.
        return locateStatus != 2;
    }

    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isFailed() {
        return locateStatus == 3;
    }

    /**
     * The isRegistered and receiverRegistered checks let release run more than once; cancelling
     * timeouts and updates stops later messages or fixes from acting on the resolver.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (context != null && wifiReceiver != null && receiverRegistered) {
            context.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
            receiverRegistered = false;
        }
        timeoutHandler.removeMessages(0);
        timeoutHandler.removeMessages(1);
        if (locationManager != null) {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        }
    }

    public interface LocationCallback {
        void onWeatherLoaded(CityInfo cityInfo, WeatherData current, WeatherData forecast);

        void onFailed();
    }

    /**
     * Returns true when GPS is running or already located (resolveCity is then triggered), false
     * when it was marked unavailable.
     */
    private boolean requestGpsLocation() {

        if (gpsStatus == STATUS_RUNNING) {
            return true;
        }

        if (gpsStatus == STATUS_LOCATED) {
            resolveCity();
            return true;
        }

        // 三天内已有缓存的城市时不再使用 GPS
        if (WeatherDatabase.getInstance().getCity() != null
                && System.currentTimeMillis() - WeatherCache.getInstance().getGpsLocateTime() <= 3 * 24 * 60 * 60 * 1000L) {
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms; since saveGpsLocateTime runs before each
            // request, an attempt at time T blocks further GPS attempts until T + 259,200,000 ms
            // while a city is saved.
            this.gpsStatus = STATUS_UNAVAILABLE;
            return false;
        }

        if (!isGpsEnabled()) {
            this.gpsStatus = STATUS_UNAVAILABLE;
            return false;
        }

        if (locationManager == null || !hasLocationPermission()) {
            this.gpsStatus = STATUS_UNAVAILABLE;
            return false;
        }

        // Saved when the attempt starts, not when a fix arrives, so an attempt that times out also
        // counts toward the three days.
        WeatherCache.getInstance().saveGpsLocateTime();

        this.gpsStatus = STATUS_RUNNING;
        // Minimum 1000 ms between updates and 0 m distance; an exception is swallowed, the status
        // stays RUNNING and the 30 s timeout later marks it unavailable.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0, gpsListener);
        } catch (Exception e) {
        }
        timeoutHandler.removeMessages(0);
        // Message 0 is handled by LocationHandler as the GPS timeout.
        timeoutHandler.sendEmptyMessageDelayed(0, 30000L);
        return true;
    }

    private void  skipIpLocation() {
        DebugConfig.log(TAG, "不使用IP定位");
        useCachedLocation();
    }

    /**
     * Follows the GPS pattern, and also resolves the city when GPS already has a fix.
     */
    private boolean requestNetworkLocation() {
        if (networkStatus == STATUS_RUNNING) {
            return true;
        }
        if (gpsStatus == STATUS_LOCATED || networkStatus == STATUS_LOCATED) {
            resolveCity();
            return true;
        }
        int availableNet = ClipboardUtil.getNetworkType(context);
        // -1 is the same value the receiver treats as no network.
        if (availableNet == -1) {
            networkStatus = STATUS_UNAVAILABLE;
            return false;
        }
        if (locationManager == null || !hasLocationPermission()) {
            networkStatus = STATUS_UNAVAILABLE;
            return false;
        }
        this.networkStatus = STATUS_RUNNING;
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0, networkListener);
        } catch (Exception e) {
        }
        timeoutHandler.removeMessages(1);
        // 10 s versus 30 s for GPS: if neither provider fixes, network is marked unavailable at 10
        // s and the fallback runs when the GPS timeout fires at 30 s.
        timeoutHandler.sendEmptyMessageDelayed(1, 10000L);
        return true;
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission is enough to request both providers.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * cityStatus gates this: a running lookup is not duplicated, a resolved city goes straight to
     * requestWeather, and idle or failed starts a new lookup.
     */
    private void resolveCity() {
        if (cityStatus == STATUS_RUNNING) {
            return;
        }
        if (cityStatus == 2) {
            requestWeather();
            return;
        }
        cityStatus = STATUS_RUNNING;
        TaskRunner.with(this).background(new BackgroundTask<LocationResolver, CityInfo, Void, CityInfo>() {
            @Override
            public CityInfo doInBackground(LocationResolver caller, ProgressCallback pub, CityInfo... params) {
                // This is the shared location object passed to execute below.
                CityInfo city = params[0];
                try {
                    // An unparsable coordinate throws here before setKeyCity and lands in the
                    // catch, which only sets the default name.
                    float lat = Float.parseFloat(city.getLatitude());
                    float lng = Float.parseFloat(city.getLongitude());
                    // The key is set before geocoding, so a Geocoder failure still leaves a key
                    // alongside the default name.
                    city.setKeyCity(WeatherUtils.buildCacheKey(lat, lng));
                    Geocoder geocoder = new Geocoder(caller.context);
                    // getFromLocation blocks and can throw IOException, caught below; at most one
                    // address is requested.
                    List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                    if (addresses.size() > 0) {
                        Address address = addresses.get(0);
                        DebugConfig.log(TAG, "经纬度解析地址 = " + address.getCountryName() + "."
                                + address.getAdminArea() + "." + address.getLocality() + "."
                                + address.getSubLocality());

                        // Sub-locality is preferred, then locality, then the default name string.
                        String cityName = address.getSubLocality();
                        if (TextUtils.isEmpty(cityName)) {
                            cityName = address.getLocality();
                        }
                        if (TextUtils.isEmpty(cityName)) {
                            cityName = caller.context.getString(WeatherStrings.defaultCityName);
                        }

                        city.setCityName(cityName);
                    } else {
                        city.setCityName(caller.context.getString(WeatherStrings.defaultCityName));
                    }
                } catch (Exception e) {
                    city.setCityName(caller.context.getString(WeatherStrings.defaultCityName));
                }
                // The catch always sets a name, so a null here depends on the key being empty.
                if (TextUtils.isEmpty(city.getKeyCity()) || TextUtils.isEmpty(city.getCityName())) {
                    return null;
                }
                return city;
            }
        }).onResult(new TaskResultCallback<LocationResolver, CityInfo>() {
            @Override
            public void onResult(LocationResolver caller, CityInfo result) {
                // Status 0 here can only come from handleLocation, which changed the coordinates
                // during this lookup.
                if (caller.cityStatus == STATUS_IDLE) {
                    // 解析期间坐标已被重置，重新解析
                    resolveCity();
                } else if (result == null) {
                    // A failed lookup falls back to the saved city.
                    caller.cityStatus = 3;
                    useCachedLocation();
                } else {
                    // Later resolveCity calls now go straight to requestWeather.
                    caller.cityStatus = 2;
                    DebugConfig.log(TAG, "城市获取成功 城市 = " + caller.location.getCityName());
                    caller.requestWeather();
                }
            }
        }).execute(location);
    }

    private void requestWeather() {
        // locateStatus leaves 1 only through a WeatherResultEvent, resetState or
        // useCachedLocation, so repeated calls while waiting do nothing.
        if (locateStatus == STATUS_RUNNING) {
            return;
        }
        this.locateStatus = STATUS_RUNNING;
        WeatherRequests.fetchWeather(location, false);
    }

    /**
     * 定位全部失败时，回退到数据库中保存的城市位置信息获取天气数据。
     */
    private void useCachedLocation() {
        // Calls fetchWeather directly, without requestWeather's RUNNING guard, and leaves
        // cityStatus unchanged.
        CityInfo savedCity = WeatherDatabase.getInstance().getCity();
        if (savedCity != null) {
            location.clear();
            location.setKeyCity(savedCity.getKeyCity());
            location.setCityName(savedCity.getCityName());
            location.setLatitude(savedCity.getLatitude());
            location.setLongitude(savedCity.getLongitude());
            this.locateStatus = STATUS_RUNNING;
            WeatherRequests.fetchWeather(location, false);
        } else {
            // 3 marks the weather step as failed, which isFailed reports.
            this.locateStatus = 3;
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /** 定位超时处理：0 为 GPS 超时，1 为网络定位超时. */
    public static class LocationHandler extends Handler {
        /**
         * A weak reference, so delayed timeout messages of up to 30 s do not keep a released
         * resolver reachable; a collected resolver makes the message a no-op.
         */
        final WeakReference<LocationResolver> owner;

        /**
         * The no-argument Handler binds to the current thread's Looper; since this runs during
         * field initialization, LocationResolver must be created on a thread with a Looper.
         */
        LocationHandler(LocationResolver owner) {
            super();
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationResolver resolver = owner.get();
            if (resolver == null) {
                return;
            }
            switch (msg.what) {
            case 0:
                resolver.gpsStatus = STATUS_UNAVAILABLE;
                if (resolver.locationManager != null) {
                    resolver.locationManager.removeUpdates(resolver.gpsListener);
                }
                break;
            case 1:
                resolver.networkStatus = STATUS_UNAVAILABLE;
                if (resolver.locationManager != null) {
                    resolver.locationManager.removeUpdates(resolver.networkListener);
                }
                break;
            }
            // The fallback needs both providers unavailable; if network located and GPS then times
            // out, the statuses are 2 and 3 and nothing happens here.
            if (resolver.gpsStatus == STATUS_UNAVAILABLE && resolver.networkStatus == STATUS_UNAVAILABLE) {
                resolver.skipIpLocation();
            }
        }
    }

    /**
     * Created during field initialization, before the constructor body runs.
     */
    private final LocationHandler timeoutHandler = new LocationHandler(this);

}
