/*
 * Refreshes a weather notification for one saved place when the intent's HOUR_OF_DAY matches the
 * current hour. refreshWeather picks an address and posts a notification from cached weather. When
 * that cache is missing or at least 15 minutes old and a network is connected, it also requests
 * fresh weather. onSuccess passes the reply to FetchWeatherTask, which parses and caches it in the
 * background and then posts the notification again on the main thread. The address,
 * formattedAddress and weather fields carry state between these steps, and the post and the cancel
 * both use notification id 1100.
 */
package com.weather.chanel.pandevaccu.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.Currently;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.RequestCallback;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.network.WeatherRequester;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback {
  /**
   * At most one parse task is kept. Each new success cancels the previous one before starting
   * another.
   */
  private FetchWeatherTask fetchTask;
  /**
   * Used as both the notification title and the channel name. refreshWeather sets it before any
   * notification is built.
   */
  private String formattedAddress;
  /**
   * Holds the weather being shown. refreshWeather sets it from the cache and FetchWeatherTask sets
   * it from a parsed reply. showWeatherNotification reads whatever value it holds at that moment.
   */
  private WeatherEntity weather;

  /**
   * The place being reported. It is reset to null on each refresh, and FetchWeatherTask later
   * reads its coordinates to build the cache key.
   */
  private Address address = new Address();
  private PreferenceHelper preferences = new PreferenceHelper();

  public AlarmService() {
    super("AlarmService");
  }

  /**
   * Refresh runs only when HOUR_OF_DAY equals the current hour. For example, HOUR_OF_DAY 6
   * refreshes at 06:08 but not at 07:08. Intents without extras or without the key do nothing.
   */
  @Override protected void onHandleIntent(Intent intent) {
    if (intent != null && intent.getExtras() != null) {
      if (intent.getExtras().containsKey("HOUR_OF_DAY")) {
        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        // The current time formatted with "HH" gives 0 to 23, the same range the HOUR_OF_DAY extra
        // is compared in.
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        if (hour == currentHour) {
          refreshWeather();
        }
      }
    }
  }

  private void refreshWeather() {
    // When the current-location preference is on, the address saved under KEY_OBJECT_ADDRESS is
    // used. Otherwise the first entry of the saved address list is used.
    boolean isUseLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
    Type type = new TypeToken<Address>() {
    }.getType();
    // Cleared first so an address from an earlier run is never reused when neither source yields
    // one.
    address = null;
    if (isUseLocation) {
      address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
    } else {
      List<Address> listAddress = Preference.getAddressList(this);
      if (listAddress != null && listAddress.size() != 0) {
        address = listAddress.get(0);
      }
    }

    // With no address, the notification posted earlier under id 1100 is removed.
    if (address == null) {
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      notificationManager.cancel(1100);
    }

    // An address that lacks geometry or a location neither posts, requests nor cancels anything.
    if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
      formattedAddress = address.getFormatted_address();
      double latitude = address.getGeometry().getLocation().getLat();
      double longitude = address.getGeometry().getLocation().getLng();
      // The key is "lat,lng" built from the doubles, e.g. 21.0 and 105.8 give "21.0,105.8".
      // FetchWeatherTask saves under the same format, so cache reads and writes match.
      String coordinates = latitude + "," + longitude;
      WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(this, coordinates);
      // This runs before the freshness check, so the cached weather is posted whether or not a
      // request follows. It posts nothing while there is no cached weather.
      weather = entity;
      showWeatherNotification();
      // 15 * 60 * 1000 = 900000 ms. Data updated 10 minutes ago gives 600000 < 900000, so the
      // method returns without a request. At 20 minutes, or with no cached entity, it falls
      // through to the network check.
      if (entity != null && System.currentTimeMillis() - entity.getUpdatedTime() < 15 * 60 * 1000) {
        DebugLog.loge("\nUse data in DB" +
            " - Data updated: " + UtilsLib.getDateTime(entity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
        return;
      }
      // Without a connection the cached notification already posted is left as it is.
      if (WeatherUtils.isNetworkConnected(this)) {
        // The reply comes back through onSuccess or onError with RequestType.NOTIFI_WEATHER.
        new WeatherRequester(RequestType.NOTIFI_WEATHER, this).getWeatherData(latitude, longitude, 0);
      }
    }
  }

  private void showWeatherNotification() {
    Intent intentWeather = new Intent(this, MainActivity.class);
    intentWeather.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Nothing is posted while weather is null, for example when the cache is empty or a reply
    // failed to parse.
    if (weather != null) {
      Currently current = weather.getCurrently();
      // Celsius is the default: the raw temperature goes through WeatherUtils.toCelsius and is
      // rounded to a whole number.
      String text = Math.round(WeatherUtils.toCelsius(current.getTemperature())) + "°C" + " (" + WeatherUtils.translateSummary(current.getSummary(), this) + ")";
      // The preference is stored as a string. Boolean.parseBoolean is true only for "true" in any
      // case, so a missing or other value keeps Celsius. The Fahrenheit text rounds the raw
      // temperature with no conversion.
      if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
        text = Math.round(current.getTemperature()) + "°F" + " (" + WeatherUtils.translateSummary(current.getSummary(), this) + ")";
      }
      int icon = WeatherUtils.getIconResource(current.getIcon());
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      Notification.Builder builder;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String channelId = "com.weather.chanel.pandevaccu.forecast_Notification_weather_1.63.245";
        NotificationChannel mChannel = new NotificationChannel(channelId, formattedAddress, NotificationManager.IMPORTANCE_LOW);

        try {
          // Every other channel of the app is deleted, so only this one channel id remains.
          for (NotificationChannel notificationChannel : notificationManager.getNotificationChannels()) {
            if (!channelId.equals(notificationChannel.getId())) {
              notificationManager.deleteNotificationChannel(notificationChannel.getId());
            }
          }
        } catch (Exception e) {
          // A failure while listing or deleting channels is printed, and the channel is still
          // created below.
          e.printStackTrace();
        }
        builder = new Notification.Builder(this, channelId);
        notificationManager.createNotificationChannel(mChannel);
      } else {
        builder = new Notification.Builder(this);
      }

      // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
      // FLAG_IMMUTABLE is needed on newer Android versions, which reject pending intents without a
      // mutability flag.
      Notification.Builder mBuilder = builder.setContentIntent(PendingIntent.getActivity(this, 0, intentWeather, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)).setContentTitle(this.formattedAddress).setContentText(text)
          .setDefaults(Notification.DEFAULT_ALL).setSmallIcon(icon);

      // Every post uses this id, so each one replaces the last, and the cancel in refreshWeather
      // removes it.
      int notifyID = 1100;
      notificationManager.notify(notifyID, mBuilder.build());
    }
  }

  /**
   * Only NOTIFI_WEATHER replies are handled. A cancelled AsyncTask skips onPostExecute, so a
   * superseded task posts no notification.
   */
  @Override public void onSuccess(RequestType requestType, String response, String extra) {
    if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
      if (fetchTask != null) {
        fetchTask.cancel(true);
        fetchTask = null;
      }
      fetchTask = new FetchWeatherTask(this, response);
      fetchTask.execute("");
    }
  }

  /**
   * Request errors are ignored, and the notification already posted from the cache stays in place.
   */
  @Override public void onError(RequestType requestType, int statusCode, String errorMessage) {

  }

  /**
   * Volley errors are likewise ignored.
   */
  @Override public void onErrorResponse(VolleyError error) {

  }

  /**
   * Parses and caches a weather reply off the main thread, then reposts the notification from
   * onPostExecute on the main thread.
   */
  private class FetchWeatherTask extends AsyncTask<String, Void, Boolean> {
    Context context;
    String response;

    FetchWeatherTask(Context context, String response) {
      this.response = response;
      this.context = context;
    }

    @Override protected Boolean doInBackground(String... args) {
      // Overwrites the shared weather field. A reply that parses to null leaves weather null, so
      // onPostExecute then posts nothing.
      weather = WeatherUtils.parseWeather(response);
      if (weather != null) {
        // Stamps the save time, so a refresh within the next 15 minutes serves this entry from the
        // cache.
        weather.setUpdatedTime(System.currentTimeMillis());
        if (address != null) {
          weather.setAddressFormatted(address.getFormatted_address());
          try {
            // Built the same "lat,lng" way as in refreshWeather. An exception here, such as from
            // missing geometry, only skips saving.
            String coordinates = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
            ApplicationModules.getInstance().saveWeatherData(context, coordinates, weather);
          } catch (Exception err) {
            err.printStackTrace();
          }
        }
      }
      // The result is not used, so true is returned whether or not parsing succeeded.
      return true;
    }

    @Override protected void onPostExecute(Boolean result) {
      showWeatherNotification();
    }
  }
}
