/*
 * Keeps a custom ongoing temperature notification up to date through a chain of asynchronous
 * steps. onHandleIntent calls loadWeather, which picks an address and starts CachedWeatherTask to
 * read stored weather for its "lat,lng" key and draw it. While the device is online a network
 * request then follows, and its reply goes to WeatherFetchTask, which parses it, saves it and
 * draws again. The steps pass state through the address, formattedAddress and currentWeather
 * fields. updateNotification is the only method that posts id 1122; loadWeather also cancels it
 * when no address is found.
 */
package com.weather.chanel.pandevaccu.forecast.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.util.NotificationChecker;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.Currently;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.RequestCallback;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.network.WeatherRequester;

import java.lang.reflect.Type;
import java.util.List;

/**
 * IntentService that posts the ongoing temperature notification, id 1122, from cached weather for
 * the current location or the first saved address, and again once data 15 minutes old is fetched.
 */
public class NotificationService extends IntentService implements Response.ErrorListener, RequestCallback {

    /**
     * Written by both tasks and read by updateNotification; while it is null nothing is drawn.
     */
    private WeatherEntity currentWeather;
    /**
     * Cleared and chosen again by each loadWeather call; WeatherFetchTask reads it to build the
     * cache key.
     */
    private Address address = new Address();
    /**
     * Used both as the notification's address text and as the channel's name.
     */
    private String formattedAddress;

    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * The latest parse task; a new reply cancels it before starting another.
     */
    private WeatherFetchTask weatherTask;

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * With KEY_CURRENT_LOCATION set, it uses the stored current-location Address object; otherwise
     * it uses the first entry of the saved list. An address without a location leaves the existing
     * notification untouched and starts no task.
     */
    public void loadWeather() {
        boolean currentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();

        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else {
            List<Address> addresses = Preference.getAddressList(this);
            if (addresses != null && addresses.size() > 0) {
                address =  addresses.get(0);
            }
        }

        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1122);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            synchronized (this) {
                // Same "lat,lng" format LockScreen uses when it saves weather, so both read and
                // write the same entry.
                String key = lat + "," + lng;
                // The string argument is not read by the task.
                new CachedWeatherTask(NotificationService.this, key, lat, lng).execute("");
            }
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NotificationService", "onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("NotificationService", "onHandleIntent");

        loadWeather();

    }

    /**
     * The setting is stored as a string. Boolean.parseBoolean returns true only for "true" in any
     * letter case, so a missing value means 24-hour time.
     */
    public boolean isTwelveHourFormat() {
        String isTwelve = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this);
        return Boolean.parseBoolean(isTwelve);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        boolean isOnGoing = preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (!isOnGoing) {

            NotificationManagerCompat.from(this).cancel(1122);

            return;
        }


        if (currentWeather == null) {
            return;
        }
        Currently currently = currentWeather.getCurrently();
        String temperature;
        int currentTemp = 0;
        // Stored as a string like the time format; only a value of "true" selects Fahrenheit.
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        if (isFahrenheit) {
            currentTemp = (int) Math.round(currently.getTemperature());
            // The label is built from the real rounded value before any remapping below, so the
            // text shows the true sign.
            temperature = currentTemp + "°F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // Negative readings are shifted to a positive index for the icon lookup, for example
            // -5°F becomes 145. The range -130 to -1 maps to 141 to 270.
            if (-130 <= currentTemp && currentTemp <= -1) {
                currentTemp = 140 - currentTemp;
            }
        } else {
            currentTemp = (int) Math.round(WeatherUtils.toCelsius(currently.getTemperature()));
            temperature = currentTemp + "°C ("
                    + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // Same idea for Celsius: -60 to -1 maps to 61 to 120, so -3 becomes 63.
            if (-60 <= currentTemp && currentTemp <= -1) {
                currentTemp = 60 - currentTemp;
            }
        }


        RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
                R.layout.custom_layout_notification);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE satisfies Android 12 and later, which require a mutability flag on every
        // PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "";
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "com.weather.chanel.pandevaccu.forecast_Notification_weather_1.63.245";
            Log.d("ChannelID",  channelId);
            // Only the current channel is kept; any other channel is removed.
            try {
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                for (NotificationChannel notificationChannel : notificationChannels) {
                    if (!channelId.equals(notificationChannel.getId())) {
                        notificationManager.deleteNotificationChannel(notificationChannel.getId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Low importance, and the name follows the current address; creating a channel that
            // already exists again can update its name.
            NotificationChannel noti = new NotificationChannel(channelId, formattedAddress, NotificationManager.IMPORTANCE_LOW);

            builder = new Notification.Builder(this, channelId);
            notificationManager.createNotificationChannel(noti);

        } else {
            // Before API 26 notifications have no channel.
            builder = new Notification.Builder(this);
        }
        if (isFahrenheit) {
            builder.setSmallIcon(NotificationChecker.getFahrenheitIcon(currentTemp));
        } else {
            builder.setSmallIcon(NotificationChecker.getCelsiusIcon(currentTemp));
        }

        // Formats as 24-hour "HH:mm", or as "hh:mm a" with the 12-hour setting, for example "02:05
        // PM".
        String systemTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");

        if (isTwelveHourFormat()) {
            systemTime = UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "hh:mm a");
        }
        remoteViews.setTextViewText(R.id.tv_temperature_second, temperature);
        remoteViews.setTextViewText(R.id.tv_address_second, formattedAddress);
        remoteViews.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getIconResource(currently.getIcon()));
        remoteViews.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getIconResource(currently.getIcon()));
        remoteViews.setTextViewText(R.id.tv_time_system, systemTime);

        builder.setAutoCancel(true);
        builder.setContentIntent(intent);
        builder.setContent(remoteViews);
        // Ongoing together with FLAG_NO_CLEAR keeps the notification from being swiped away or
        // removed by clear-all.
        builder.setOngoing(true);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1122, notification);
    }


    /**
     * Reads cached weather off the main thread into currentWeather, which updateNotification then
     * reads in onPostExecute; data 15 minutes old or more is then fetched again.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {
        private String key;
        private Context context;
        private double lat, lng;

        public CachedWeatherTask(Context context, String key, double lat, double lng) {
            this.context = context;
            this.key = key;
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            // Sets the shared field from the background thread and also returns it, so
            // onPostExecute and updateNotification see the same value.
            currentWeather = ApplicationModules.getInstance().getWeatherData(context, key);
            return currentWeather;
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            Log.d("NotificationService", "onPostExecute ");
            // Only a cached entry is drawn; with no cache the method goes straight to the network
            // request.
            if (weatherEntity != null) {
                Log.d("NotificationService", "onPostExecute" + 2);

                try {
                    updateNotification();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long currentTime = System.currentTimeMillis();
                String timeLast = UtilsLib.getDateTime(Long.valueOf(currentTime), "dd-MM-yyyy HH:mm:ss");
                String timeUpdate = UtilsLib.getDateTime(Long.valueOf(weatherEntity.getUpdatedTime()), "dd-MM-yyyy HH:mm:ss");
                // Age in milliseconds; 900000 ms is 15 × 60 × 1000. The check below only decides
                // whether to log.
                long expired=(currentTime - weatherEntity.getUpdatedTime());
                // Cached data younger than 15 minutes
                if (expired < 900000L) {
                    DebugLog.loge("\n" + timeLast + " Use data in DB - Data updated: " + timeUpdate);
                }
            }
            // The request is sent whenever the device is online, whatever the cache age. It passes
            // the cached update time, or 0 when nothing is cached.
            if (WeatherUtils.isNetworkConnected(context)) {
                new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER, NotificationService.this)
                        .getWeatherData(lat, lng, weatherEntity == null ? 0 : weatherEntity.getUpdatedTime());
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, String response, String requestData) {
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }

            weatherTask = new WeatherFetchTask(this, response);
            weatherTask.execute("");
        }


    }


    /**
     * Parses a raw response and caches it under the current address's key, then shows it.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        private String response;
        private Context context;
        private WeatherEntity weather = null;

        WeatherFetchTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            // Parsing and saving run off the main thread. The result always returns true, and
            // onPostExecute checks the weather field instead.
            weather = WeatherUtils.parseWeather(response);
            Log.d("NotificationService", "doInBackground " + weather);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    try {
                        // Same key format that loadWeather reads, so the next run finds this entry
                        // in the cache.
                        String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, key, weather);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            if (weather != null) {
                // Sets the shared field before redrawing, because updateNotification reads only
                // currentWeather.
                currentWeather = weather;
                updateNotification();
            }
        }
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

}
