/*
 * Gets one position fix through Play services fused location, turns it into an address string and
 * saves it as the current-location address. onHandleWork connects the client, onConnected asks for
 * a single high-accuracy fix, and onLocationChanged stores it and starts
 * FetchAddressIntentService. Its reply reaches LocationResultReceiver, whose AddressResultTask
 * either saves the address or falls back to an online geocode request handled by
 * ReverseGeocodeTask. Saved addresses and most failures end in the same location broadcast. A
 * provider-change receiver reconnects when GPS turns on and re-resolves the last fix otherwise.
 */
package com.weather.chanel.pandevaccu.forecast.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.GeoPlace;
import com.weather.chanel.pandevaccu.forecast.models.address.AddressLocation;
import com.weather.chanel.pandevaccu.forecast.models.address.Components;
import com.weather.chanel.pandevaccu.forecast.models.address.CurrentLocation;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.location.Geometry;
import com.weather.chanel.pandevaccu.forecast.network.RequestCallback;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.network.VolleyRequester;
import com.weather.chanel.pandevaccu.forecast.network.WeatherUrlBuilder;
import com.weather.chanel.pandevaccu.forecast.util.PlaceRepository;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationService extends JobIntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationSource.OnLocationChangedListener, LocationListener, RequestCallback, Response.ErrorListener {
  /**
   * The latest fix. It is null until the first one arrives, so refetchAddress and
   * AddressResultTask do nothing before then.
   */
  protected Location lastLocation;
  /**
   * Set when an address lookup starts and cleared when its reply is handled. While it is still
   * set, onConnected starts the lookup again.
   */
  protected boolean fetchPending = false;
  private GoogleApiClient apiClient;
  private Context appContext;
  /**
   * Created in onCreate with a Handler on the main thread, so FetchAddressIntentService replies
   * arrive there.
   */
  private LocationResultReceiver resultReceiver;
  /**
   * One task of each kind is kept. A newer reply cancels the older task before starting its own.
   */
  private AddressResultTask resultTask;
  private ReverseGeocodeTask addressTask;
  private PreferenceHelper preferences = new PreferenceHelper();

  /**
   * Registered in onCreate for provider changes and unregistered in onDestroy.
   */
  BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (isGpsEnabled()) {
        connectApiClient();
      } else {
        // With GPS off no new fix is requested, and the address for the last known fix is looked
        // up again.
        refetchAddress();
      }
    }
  };

  private void connectApiClient() {
    // Disconnects first, so connect starts a new connection and onConnected runs again.
    disconnectApiClient();
    if (apiClient == null) {
      buildApiClient();
    }
    if (apiClient != null) {
      apiClient.connect();
    } else {
      // With no client, for example when Play services is unavailable, only the broadcast is sent
      // and no address is saved.
      broadcastLocationChange();
    }
  }

  private void disconnectApiClient() {
    if (apiClient != null && apiClient.isConnected()) {
      apiClient.disconnect();
    }
  }

  private void refetchAddress() {
    if (lastLocation != null) {
      fetchAddress();
    }
  }

  private void scheduleNotificationService() {
    Intent intent = new Intent(this, NotificationService.class);
    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    // Request code 0 with FLAG_CANCEL_CURRENT replaces earlier pending intents. An alarm set with
    // a matching PendingIntent replaces the earlier one, so repeated calls keep a single schedule.
    PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // Repeats every half hour starting now with RTC_WAKEUP, and the startService below also runs
    // it once right away.
    am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
    startService(new Intent(this, NotificationService.class));
  }

  private void broadcastLocationChange() {
    // Carries no extras, so the same broadcast is sent both when an address was saved and when a
    // step failed.
    Intent intent = new Intent("com.droidteam.weather.location.service");
    sendBroadcast(intent);
  }

  /**
   * The client is built only when Play services reports SUCCESS; otherwise apiClient stays null
   * and connectApiClient only broadcasts the failure.
   */
  protected synchronized void buildApiClient() {
    try {
      int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);
      if (availability == ConnectionResult.SUCCESS) {
        apiClient = new GoogleApiClient.Builder(appContext).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
      }
    } catch (Exception e) {
      broadcastLocationChange();
    }
  }

  /**
   * Runs after each saved address. It refreshes widgets and, when ongoing notifications are
   * enabled, schedules the notification service.
   */
  public void onAddressResolved() {
    WeatherUtils.updateWidgets(this);
    boolean isNotificationOngoing = preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
    if (isNotificationOngoing) {
      scheduleNotificationService();
    }
  }

  public void fetchAddress() {
    // Marked before starting, so a reconnect before the reply arrives retries the lookup.
    fetchPending = true;
    startAddressService();
  }

  public boolean isGpsEnabled() {
    try {
      // Any exception, including a missing LocationManager, is treated as GPS disabled.
      LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
      // getting GPS status
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception err) {
      return false;
    }
  }

  /**
   * Passes the shared receiver and the current lastLocation. A failure to start sends the
   * broadcast instead.
   */
  protected void startAddressService() {
    try {
      Intent intent = new Intent(this, FetchAddressIntentService.class);
      intent.putExtra("com.weather.chanel.pandevaccu.forecast.RECEIVER", resultReceiver);
      intent.putExtra("com.weather.chanel.pandevaccu.forecast.LOCATION_DATA_EXTRA", lastLocation);

      appContext.startService(intent);
    } catch (Exception err) {
      broadcastLocationChange();
    }
  }

  @Override public void onConnected(Bundle bundle) {
    if (appContext == null) {
      return;
    }
    // Exceptions anywhere in this block are swallowed without a broadcast.
    try {
      if (hasLocationPermission(appContext)) {
        // High accuracy with a 10 s interval and a 1 s fastest interval. setNumUpdates(1) makes
        // the fused provider stop after the first fix.
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(10000);
        request.setFastestInterval(1000);
        request.setNumUpdates(1);

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
      } else {
        DebugLog.loge("Location permission not granted");
        broadcastLocationChange();
      }
      // A lookup left pending is restarted with the current lastLocation, which may predate the
      // fix just requested.
      if (fetchPending) {
        fetchAddress();
      }
    } catch (Exception e) {
    }
  }

  @Override public void onConnectionFailed(ConnectionResult connectionResult) {
    disconnectApiClient();
    broadcastLocationChange();
  }

  /**
   * Reconnects on suspension and relies on onConnected to request a fix again.
   */
  @Override public void onConnectionSuspended(int i) {
    apiClient.connect();
  }

  @Override public void onCreate() {
    super.onCreate();
    // The service itself serves as the context for Play services, permissions and startService.
    appContext = this;
    resultReceiver = new LocationResultReceiver(new Handler());
    // The client is built here, but onHandleWork is what connects it.
    buildApiClient();
    registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
  }

  @Override public void onDestroy() {
    unregisterReceiver(gpsReceiver);
    disconnectApiClient();
    super.onDestroy();
  }

  @Override public void onErrorResponse(VolleyError error) {
    broadcastLocationChange();
  }

  @Override public void onLocationChanged(Location location) {
    if (location != null) {
      lastLocation = location;
      fetchAddress();
    }
  }

  public static void enqueueWork(Context context, Intent work) {
    try {
      // All enqueued work for this class shares job id 104654. Failures are only printed.
      JobIntentService.enqueueWork(context, LocationService.class, 104654, work);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each work item only starts a connection. The fix and address arrive later through the
   * callbacks.
   */
  @Override protected void onHandleWork(Intent intent) {
    connectApiClient();
  }

  /**
   * Both the fine and the coarse location permission must be granted.
   */
  @TargetApi(Build.VERSION_CODES.M)
  public boolean hasLocationPermission(Context context) {
    int permissionLevelFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    int permissionLevelCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    return permissionLevelFine == PackageManager.PERMISSION_GRANTED && permissionLevelCoarse == PackageManager.PERMISSION_GRANTED;
  }

  private void requestAddressFromLatLng(double latitude, double longitude) {
    try {
      if (WeatherUtils.isNetworkConnected(this)) {
        // The request is tagged ADDRESS_DETAILS so its reply is routed to onSuccess or onError.
        // Exceptions here are swallowed.
        new VolleyRequester().requestTyped(WeatherUrlBuilder.buildLatLngGeocodeUrl(latitude, longitude), "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
      } else {
        broadcastLocationChange();
      }
    } catch (Exception e) {
    }
  }

  @Override public void onSuccess(RequestType requestType, String response, String tag) {
    // A null or empty reply is ignored without a broadcast.
    if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
      if (addressTask != null) {
        addressTask.cancel(true);
        addressTask = null;
      }
      addressTask = new ReverseGeocodeTask(this, response);
      addressTask.execute("");
    }
  }

  /**
   * Builds "region, country" from the first-level administrative area and the country in component
   * order, e.g. "Hanoi" then "Vietnam" gives "Hanoi, Vietnam". Null input gives "", and an
   * exception falls back to the result's formatted address.
   */
  private String formatAddress(AddressLocation addressLocation) {
    if (addressLocation == null) {
      return "";
    }

    try {
      StringBuilder stringBuilder = new StringBuilder();
      ArrayList<Components> components = addressLocation.address_components;
      for (int i = 0; i < components.size(); i++) {
        if (components.get(i).types.contains("administrative_area_level_1")) {
          stringBuilder.append(components.get(i).long_name);
        }
        if (components.get(i).types.contains("country")) {
          stringBuilder.append(", ");
          stringBuilder.append(components.get(i).long_name);
        }
      }
      return stringBuilder.toString().trim();
    } catch (Exception err) {
      DebugLog.loge(err);
      return addressLocation.getFormatted_address();
    }
  }

  @Override public void onError(RequestType requestType, int statusCode, String errorMessage) {
    if (requestType == RequestType.ADDRESS_DETAILS) {
      broadcastLocationChange();
    }
  }

  private CurrentLocation parseAddressJson(String json) {
    try {
      Gson gson = new Gson();
      // Parses to a JsonObject first and then maps it to CurrentLocation. Malformed JSON returns
      // null.
      JsonObject object = gson.fromJson(json, JsonObject.class);
      return gson.fromJson(object, new TypeToken<CurrentLocation>() {
      }.getType());
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Parses the online geocode reply off the main thread and saves the first result as the
   * current-location address.
   */
  private class ReverseGeocodeTask extends AsyncTask<String, Void, Boolean> {
    Context context;
    private String responseJson;

    ReverseGeocodeTask(Context context, String responseJson) {
      this.responseJson = responseJson;
      this.context = context;
    }

    @Override protected Boolean doInBackground(String... args) {
      CurrentLocation addressResponse = parseAddressJson(responseJson);
      // A reply that cannot be parsed or has no results ends with the broadcast and nothing saved.
      if (addressResponse == null || addressResponse.getResults().isEmpty()) {
        broadcastLocationChange();
        return false;
      }
      try {
        // Only the first result is used. The long form is its formatted address and the short form
        // is the region and country text.
        String fullAddress = addressResponse.getResults().get(0).getFormatted_address();
        String addressFormatted = formatAddress(addressResponse.getResults().get(0));

        // When full addresses are turned off, the short form is saved as the address name.
        if (!WeatherUtils.isFullAddress(context)) {
          fullAddress = addressFormatted;
        }
        Address address = new Address();
        // The coordinates come from lastLocation, not from the geocode reply.
        Geometry geometry = new Geometry(new com.weather.chanel.pandevaccu.forecast.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
        address.setFormatted_address(fullAddress);
        address.setGeometry(geometry);
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
        // Flags the current-location weather as needing an update after the address change.
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
        Intent intent = new Intent("com.droidteam.weather.location.service");
        sendBroadcast(intent);
        onAddressResolved();
        WeatherUtils.updateWidgets(context);

        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        GeoPlace geoPlace = new GeoPlace();
        geoPlace.latitude = decimalFormat.format(lastLocation.getLatitude());
        geoPlace.longitude = decimalFormat.format(lastLocation.getLongitude());
        geoPlace.full_address_name = fullAddress;
        geoPlace.short_address_name = addressFormatted;

        // Both forms are cached under four-decimal coordinates, the same keys
        // FetchAddressIntentService reads when the Geocoder fails. Any exception in this block is
        // swallowed, and true is still returned.
        PlaceRepository.saveGeoPlace(context, geoPlace);
      } catch (Exception err) {
      }
      return true;
    }

    @Override protected void onPostExecute(Boolean result) {
    }
  }

  /**
   * Handles a FetchAddressIntentService reply off the main thread.
   */
  private class AddressResultTask extends AsyncTask<String, Void, Boolean> {
    int resultCode;
    Bundle resultData;

    AddressResultTask(int resultCode, Bundle resultData) {
      this.resultCode = resultCode;
      this.resultData = resultData;
    }

    @Override protected Boolean doInBackground(String... args) {
      // Cleared before any branch, so onConnected will not retry this lookup.
      fetchPending = false;
      String address = resultData.getString("com.weather.chanel.pandevaccu.forecast.RESULT_DATA_KEY");
      if (lastLocation != null) {
        // Code 0 can still carry an empty string. For example, a Geocoder result with only two
        // lines gives an empty short form when full addresses are off, which leads to the online
        // lookup.
        if (resultCode == 0) {
          if (address == null || address.isEmpty()) {
            // fall back to an online address lookup
            requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
          } else {
            Address geo = new Address();
            geo.setFormatted_address(address);

            geo.setGeometry(new Geometry(new com.weather.chanel.pandevaccu.forecast.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
            // The address is saved with the coordinates of lastLocation at the time this task
            // runs.
            PreferenceHelper.saveObjectSPR(geo, "KEY_OBJECT_ADDRESS", appContext);
            PreferenceHelper.saveKeyWeatherDataCurAllChange(appContext, ApplicationModules.IS_NEED_UPDATE_CURRENT);
            Intent intent = new Intent("com.droidteam.weather.location.service");
            sendBroadcast(intent);
            onAddressResolved();
          }
        } else {
          // Code 1 comes from FetchAddressIntentService when neither the Geocoder nor the cache
          // had an address.
          DebugLog.loge("ERROR: " + address);
          requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
      }
      return true;
    }

    @Override protected void onPostExecute(Boolean result) {
    }
  }

  /**
   * Each reply cancels the AddressResultTask still held from an earlier reply and starts a new
   * one.
   */
  class LocationResultReceiver extends ResultReceiver {
    public LocationResultReceiver(Handler handler) {
      super(handler);
    }

    @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
      if (resultTask != null) {
        resultTask.cancel(true);
        resultTask = null;
      }
      resultTask = new AddressResultTask(resultCode, resultData);
      resultTask.execute("");
    }
  }
}
