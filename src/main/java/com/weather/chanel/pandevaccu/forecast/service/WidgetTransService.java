/*
 * Runs the widget weather refresh as JobIntentService work queued under job id 103230, with its
 * own Handler and tasks, apart from WidgetService. An intent's Address goes through refreshWeather
 * to either location detection or a LocationWeatherTask. That task fetches through
 * WeatherRequester only when the stored data for the coordinates is missing or at least 30 minutes
 * old. onSuccess passes responses to RequestTask, which saves weather or builds a current-location
 * address. onError falls back to WeatherFetchTask, which redraws from stored data. Message 22
 * redraws the widgets every 30 minutes until the service is destroyed or its work is stopped.
 */
package com.weather.chanel.pandevaccu.forecast.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.util.PermissionHelper;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.models.LocationNetwork;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.models.location.Location;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.LocationDetector;
import com.weather.chanel.pandevaccu.forecast.network.RequestCallback;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.network.WeatherRequester;
import com.weather.chanel.pandevaccu.forecast.widgets.WidgetStateCache;

public class WidgetTransService extends JobIntentService implements RequestCallback, Handler.Callback {
    /**
     * Created in onCreate with this service passed in. LocationWeatherTask uses it only when a
     * fetch is needed.
     */
    private WeatherRequester weatherFetcher;
    private LocationDetector locationHelper;
    /** The "lat,lng" key of the weather request last sent; its errors are reported without it. */
    private String requestKey;

    /**
     * Latest task of each kind. Only weatherTask is cancelled before a replacement starts.
     */
    private RequestTask requestTask;
    LocationWeatherTask locationTask = null;
    WeatherFetchTask weatherTask = null;
    private Context context;
    private Handler handler;

    @Override
    public boolean onStopCurrentWork() {
        cancelRefresh();
        return true;
    }

    public void cancelRefresh() {
        if (handler != null) {
            handler.removeMessages(22);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 22) {
            WeatherUtils.updateWidgets(context);
            if (context != null) {
                scheduleRefresh(30 * 60 * 1000);
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because handleMessage and the tasks use it as their Context.
        context = this;
        locationHelper = new LocationDetector(this);
        weatherFetcher = new WeatherRequester(this);
        // The first periodic redraw comes half an hour after creation.
        scheduleRefresh(1000 * 60 * 30);
        try {
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Stops the redraw cycle so no message 22 is left for a destroyed service.
            cancelRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Job id 103230 is used for every enqueue of this class, as JobIntentService needs. An enqueue
     * failure is printed and the intent is dropped.
     */
    public static void startWork(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, WidgetTransService.class, 103230, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        try {
            String addressId;
            Bundle extras = intent.getExtras();
            if (extras.containsKey("WIDGET_REFRESH")) {
                Address address = (Address) extras.getSerializable("ADDRESS_ENTITY");
                if (address == null) {
                    addressId = extras.getString("ADDRESS_ENTITY_ID");
                    address = WeatherUtils.getAddressById(context, addressId);
                }
                if (address != null) {
                    DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                    refreshWeather(address);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Reached from onHandleWork and from RequestTask's background thread. There is no effect
     * without network, with a null address, or while the screen is off.
     */
    public void refreshWeather(Address address) {
        if (!UtilsLib.isNetworkConnect(context)) {
            return;
        }
        if (address == null) {
            return;
        }
        DebugLog.logd("address_id: " + address.getFormatted_address());
        boolean interactive = true;
        try {
            PowerManager pwm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Devices from API 21 report isInteractive; older ones fall back to isScreenOn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                interactive = pwm.isInteractive();
            } else {
                interactive = pwm.isScreenOn();
            }
        } catch (Exception e) {
            // screen state unknown; keep treating it as interactive
        }
        if (!interactive) {
            return;
        }

        // With no coordinates for the current location, detection starts, and LocationService is
        // queued only with location permission.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            locationHelper.detectLocation(context);
            if (PermissionHelper.getInstance().hasLocationPermissions(context)) {
                Intent intentService = new Intent(context, LocationService.class);
                LocationService.enqueueWork(context, intentService);
            }
        } else {
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();
            // Each address gets its own location task; an earlier one for another address runs on.
            // The key is the doubles joined by a comma, e.g. 21.0 and 105.8 give "21.0,105.8".
            String datakey = lat + "," + lon;
            locationTask = new LocationWeatherTask(this, datakey, lat, lon);
            locationTask.execute("");
        }
    }

    @Override
    public void onSuccess(RequestType type, String data, String addressId) {
        // Each response is processed by its own RequestTask; an earlier one still saves its data.
        this.requestTask = new RequestTask(type, this, data, addressId);
        this.requestTask.execute("");
    }

    /**
     * Returns null for malformed input. RequestTask's try block then catches the failure when it
     * reads the city.
     */
    private LocationNetwork parseLocationNetwork(String data) {
        LocationNetwork location = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            location = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            location = null;
            e.printStackTrace();
        }
        return location;
    }

    @Override
    public void onError(RequestType type, int error, String addressId) {
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
            }
            weatherTask = new WeatherFetchTask(this, requestKey);
            weatherTask.execute("");
        }
    }

    // message 22 triggers the periodic widget refresh
    public void scheduleRefresh(long delay) {
        // Created lazily, bound to this service as the Handler.Callback.
        if (handler == null) {
            handler = new Handler(this);
        }
        // Clearing message 22 first leaves only one queued, so repeated calls reset the delay
        // rather than add redraws.
        handler.removeMessages(22);
        Message message = new Message();
        message.what = 22;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Fallback for a failed weather request: it reads stored data for the key and redraws.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String addressId;

        public WeatherFetchTask(Context context, String addressId) {
            this.context = context;
            this.addressId = addressId;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            return ApplicationModules.getInstance()
                    .getWeatherData(context, addressId);
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            // When nothing is stored, the key is added to refreshingWidgets and then passed to
            // clearWidgetRefreshing. The widgets are redrawn in both cases.
            if (result == null) {
                WidgetStateCache.refreshingWidgets.add(addressId);
            }
            WidgetStateCache.clearWidgetRefreshing(addressId);
            WeatherUtils.updateWidgets(WidgetTransService.this.context);
        }
    }

    /**
     * Handles one successful response in the background, then redraws the widgets once
     * doInBackground has returned.
     */
    private class RequestTask extends AsyncTask<String, Void, Boolean> {
        private RequestType requestType;
        private String response;
        private String addressId;
        private Context context;
        private WeatherEntity weather = null;

        RequestTask(RequestType type, Context c, String response, String addressId) {
            super();
            this.requestType = type;
            this.response = response;
            this.addressId = addressId;
            this.context = c;
        }

        @Override
        protected Boolean doInBackground(String... data) {
            if (requestType.equals(RequestType.WEATHER_REQUEST)) {
                // Unparseable weather is dropped with no save and no change to the refreshing
                // state.
                weather = WeatherUtils.parseWeather(response);
                if (weather != null) {
                    weather.setUpdatedTime(System.currentTimeMillis());
                    // A null addressId skips the save, but null still reaches the two cache calls
                    // below.
                    if (addressId != null) {
                        ApplicationModules.getInstance()
                                .saveWeatherData(WidgetTransService.this.context, addressId, weather);
                    }
                    WidgetStateCache.clearWidgetRefreshing(addressId);
                    if (WidgetStateCache.refreshingWidgets.contains(addressId)) {
                        WidgetStateCache.refreshingWidgets.remove(addressId);
                    }
                }
            } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                // For an IP lookup, a current-location Address is named city and country joined by
                // a comma, e.g. "City,Country".
                LocationNetwork locationNetwork = parseLocationNetwork(response);
                final Address curAddress = new Address();
                curAddress.isCurrentAddress = true;
                try {
                    curAddress.setFormatted_address(locationNetwork.getCity() + ','
                            + locationNetwork.getCountry());
                    curAddress.setGeometry(
                            new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                    PreferenceHelper.saveObjectSPR(curAddress, "KEY_OBJECT_ADDRESS", context);
                    // Reached only when the address fields and the object save succeeded.
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                } catch (Exception e) {
                    // If the failure comes before setGeometry, geometry stays null, so
                    // refreshWeather below starts location detection instead of a weather fetch.
                    curAddress.setFormatted_address(context.getString(R.string.txt_advertisement));
                }
                refreshWeather(curAddress);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Redrawn once the new data is saved.
            WeatherUtils.updateWidgets(context);
        }
    }

    /**
     * Loads stored weather for "lat,lng" off the main thread; onPostExecute chooses between a
     * redraw and a fetch.
     */
    private class LocationWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private String addressId;
        double lat;
        double lng;
        /**
         * Keeps the loaded entity, the same object doInBackground returns.
         */
        WeatherEntity weather;

        public LocationWeatherTask(Context context, String addressId, double lat, double lng) {
            this.context = context;
            this.addressId = addressId;
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            weather = ApplicationModules.getInstance().getWeatherData(context, addressId);
            return weather;
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            // Coordinates with either value exactly 0 stop here, with nothing fetched or redrawn.
            if (lat == 0 || lng == 0) {
                return;
            }
            if (result != null) {
                // Fresh means updated less than 1,800,000 ms ago. For example, 20 minutes
                // (1,200,000 ms) skips the fetch, while 45 minutes (2,700,000 ms) fetches.
                if ((System.currentTimeMillis() - result.getUpdatedTime()) < 30 * 60 * 1000) {
                    // Data newer than 30 minutes; just return that.
                    WidgetStateCache
                            .clearWidgetRefreshing(WeatherUtils.buildLocationKey(lat, lng));
                    // The Handler uses the looper of the thread running onPostExecute, and the
                    // redraw is posted one second later.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.updateWidgets(WidgetTransService.this.context);
                        }
                    }, 1000);
                    return;
                }
            }
            // Data is older than 30 minutes, or no data exists, so refresh
            requestKey = lat + "," + lng;
            weatherFetcher.setExtraData(requestKey);
            weatherFetcher.getWeatherDataIfStale30(lat, lng, 0);
            return;
        }

    }
}
