/*
 * Reverse-geocodes the Location passed in the intent with the platform Geocoder. It sends one
 * address string back through the ResultReceiver from the same intent, with code 0 for an address
 * and code 1 for "No address found". On success it sends either all address lines or only the last
 * two, as WeatherUtils.isFullAddress selects. Both forms are saved through PlaceRepository under
 * coordinates rounded to four decimals. When the Geocoder yields nothing or throws, lookupAddress
 * answers from that saved data instead.
 */
package com.weather.chanel.pandevaccu.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.weather.chanel.pandevaccu.forecast.models.GeoPlace;
import com.weather.chanel.pandevaccu.forecast.util.PlaceRepository;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
  /**
   * Set from each intent before any result is sent, and read by deliverResult.
   */
  protected ResultReceiver resultReceiver;

  public FetchAddressIntentService() {
    super("FetchAddressIntentService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    Location location;
    try {
      // If reading the extra throws, the service returns without replying at all.
      location = intent.getParcelableExtra("com.weather.chanel.pandevaccu.forecast.LOCATION_DATA_EXTRA");
    } catch (Exception e) {

      return;
    }
    try {
      final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
      List<android.location.Address> addresses = null;
      // Read before geocoding, because every branch below replies through it.
      resultReceiver = intent.getParcelableExtra("com.weather.chanel.pandevaccu.forecast.RECEIVER");
      try {
        // At most one result is asked for. An IOException, such as when no geocoder backend or
        // network is available, or coordinates out of range leave addresses null, which sends the
        // lookup to the cache.
        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
      } catch (IOException ioException) {
      } catch (IllegalArgumentException illegalArgumentException) {
      }

      // "#.####" keeps up to four decimals and drops trailing zeros, e.g. 21.028511 gives
      // "21.0285" and 105.80 gives "105.8". lookupAddress uses the same pattern, so saved and
      // queried keys match.
      DecimalFormat decimalFormat = new DecimalFormat("#.####");
      if (addresses == null || addresses.size() == 0) {
        lookupAddress(location);
      } else {
        android.location.Address address = addresses.get(0);
        ArrayList<String> addressFragments = new ArrayList<String>();
        ArrayList<String> addressFragmentsShort = new ArrayList<String>();
        try {
          for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addressFragments.add(address.getAddressLine(i));
          }
        } catch (Exception err) {
        }

        // The short form is the last two lines, and only when there are more than two. For
        // example, [street, district, city, country] gives "city, country". With one or two lines
        // the short form is an empty string.
        if (addressFragments.size() > 2) {
          addressFragmentsShort.add(addressFragments.get(addressFragments.size() - 2));
          addressFragmentsShort.add(addressFragments.get(addressFragments.size() - 1));
        }
        String addressLong = TextUtils.join(", ", addressFragments);
        String addressShort = TextUtils.join(", ", addressFragmentsShort);

        // The preference only picks which form is sent. Both forms are saved below.
        if (!WeatherUtils.isFullAddress(this)) {
          deliverResult(0, addressShort);
        } else {
          deliverResult(0, addressLong);
        }
        GeoPlace geoPlace = new GeoPlace();
        geoPlace.latitude = decimalFormat.format(location.getLatitude());
        geoPlace.longitude = decimalFormat.format(location.getLongitude());
        geoPlace.full_address_name = addressLong;
        geoPlace.short_address_name = addressShort;
        PlaceRepository.saveGeoPlace(this, geoPlace);
      }
    } catch (Exception err) {
      // Any other failure falls back to the cache. If that also throws, it is swallowed and no
      // reply is sent.
      try {
        lookupAddress(location);
      } catch (Exception e) {
      }
    }
  }

  /**
   * Looks up a saved place by the rounded coordinates and sends its full or short name according
   * to the same preference.
   */
  private void lookupAddress(Location location) {
    DecimalFormat decimalFormat = new DecimalFormat("#.####");
    GeoPlace geoPlace = PlaceRepository.getGeoPlace(this, decimalFormat.format(location.getLatitude()), decimalFormat.format(location.getLongitude()));
    if (geoPlace != null) {
      if (!WeatherUtils.isFullAddress(this)) {
        deliverResult(0, geoPlace.short_address_name);
      } else {
        deliverResult(0, geoPlace.full_address_name);
      }
    } else {
      // Code 1 marks that neither the Geocoder nor the cache produced an address.
      deliverResult(1, "No address found");
    }
  }

  private void deliverResult(int resultCode, String message) {
    Bundle bundle = new Bundle();
    bundle.putString("com.weather.chanel.pandevaccu.forecast.RESULT_DATA_KEY", message);
    resultReceiver.send(resultCode, bundle);
  }
}
