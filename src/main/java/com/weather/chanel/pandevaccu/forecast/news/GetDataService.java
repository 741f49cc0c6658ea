/*
 * Runs as a background job that loads weather for the first saved address, saves it, refreshes
 * widgets and then shows the weather news dialog over other apps, with an optional banner ad. The
 * weather comes from a stored entry at most 15 minutes old or from a network request. onHandleWork
 * hands the work to the main looper, so loadNews, the request callbacks, the ad listener and the
 * dialog all run on the main thread and share the address, entity, dialog and ad fields. The
 * service is the dialog's dismiss listener: dismissing unbinds the dialog's views and stops the
 * service, and each failure path also stops it.
 */
package com.weather.chanel.pandevaccu.forecast.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.app.JobIntentService;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.pandevaccu.forecast.AppConfig;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.network.RequestCallback;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.network.WeatherRequester;
import com.weather.chanel.pandevaccu.forecast.util.AdHelper;
import com.weather.chanel.pandevaccu.forecast.util.GsonUtils;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.util.List;

public class GetDataService extends JobIntentService implements RequestCallback, DialogInterface.OnDismissListener {
    /**
     * Set to the service itself in onCreate; onSuccess returns early while it is still null.
     */
    private Context context;
    private AdView adView;

    /**
     * The banner is created only with ads enabled and a network connection. It loads on its own
     * schedule, so its listener acts on whichever dialog exists when loading ends.
     */
    private void loadAd() {
        if (!AppConfig.adsEnabled || !UtilsLib.isNetworkConnect(context))
            return;
        adView = AdHelper.createWeatherNewsBanner(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // With no ad, the background returns to the content height alone (0 extra dp).
                if (weatherNewsDialog != null)
                    weatherNewsDialog.adjustBackgroundHeight(0);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // adView is assigned when createWeatherNewsBanner returns, so it is set by the
                // time this callback runs.
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                    if (weatherNewsDialog != null)
                        weatherNewsDialog.showAd(adView);
                }
            }
        });
    }

    /**
     * The dialog now on screen; null before the first show and after onDismiss.
     */
    private WeatherNewsDialog weatherNewsDialog;

    private void showWeatherNews() {
        DebugLog.loge("showWeatherNews");

        // Stops a second dialog from opening if onSuccess runs again while one is still showing.
        if (weatherNewsDialog != null && weatherNewsDialog.isShowing())
            return;

        weatherNewsDialog = new WeatherNewsDialog();
        weatherNewsDialog.show(context, this);
        // This covers the order where the banner finished before the dialog existed. adView is
        // null when ads are off or offline, and showAd ignores null.
        weatherNewsDialog.showAd(adView);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself is the Context used for storage, ads, widgets and the overlay dialog.
        context = this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (weatherNewsDialog != null) {
            // Views are unbound only after dismissal, so no handler touches cleared fields.
            weatherNewsDialog.unbind();
            weatherNewsDialog = null;
        }
        // The service lives on after onHandleWork returns and ends here, once the dialog is gone.
        stopSelf();
    }

    private WeatherEntity weatherEntity;
    private Address address;

    /** The work thread has no message loop; the dialog and WeatherRequester need the main one. */
    @Override
    protected void onHandleWork(Intent intent) {
        // onHandleWork returns right after posting; the rest of the work goes on in the callbacks
        // on the main thread.
        new Handler(Looper.getMainLooper()).post(this::loadNews);
    }

    private void loadNews() {
        // Only the first address is used, matching what the dialog later reads back from storage.
        List<Address> addresses = ApplicationModules.getAddressList(context);

        // With no saved address there is nothing to show, so the service stops without a request.
        if (addresses == null || addresses.isEmpty())
            stopSelf();

        else {
            try {
                address = addresses.get(0);
                // The stored entry is looked up by the address id, the same key that onSuccess
                // saves under.
                weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));

                // Cached data at most 15 minutes old is reused instead of requesting again
                if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() <= 900000L) {
                    // The cached entity is turned back into JSON so it takes the same onSuccess
                    // path as a network reply. It keeps its own updated time there, so the entry
                    // still expires 15 minutes after it was fetched.
                    Gson gson = new Gson();
                    String weatherJson = gson.toJson(weatherEntity);
                    onSuccess(RequestType.WEATHER_REQUEST, weatherJson, "");
                } else {
                    // The reply comes back to this service through onSuccess or onError.
                    weatherRequest = new WeatherRequester(RequestType.WEATHER_REQUEST, this);
                    weatherRequest.getWeatherData(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0l);
                }
            } catch (Exception e) {
                // Any failure here, such as an address without geometry, stops the service and
                // skips the ad.
                e.printStackTrace();
                stopSelf();
                return;
            }
            // The ad is requested only once the weather load has started without an exception.
            loadAd();
        }
    }

    private WeatherRequester weatherRequest;

    @Override
    public void onSuccess(RequestType requestType, String response, String query) {
        if (context == null)
            return;

        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            if (response != null && !response.isEmpty()) {
                try {
                    // This local entity shadows the field; only the stored copy is read later.
                    WeatherEntity weatherEntity = GsonUtils.fromJson(response, WeatherEntity.class);
                    if (weatherEntity != null) {
                        weatherEntity.setAddressFormatted(address.getFormatted_address());
                        // Only a network reply, which has no updated time yet, is stamped now.
                        if (weatherEntity.getUpdatedTime() <= 0)
                            weatherEntity.setUpdatedTime(System.currentTimeMillis());
                        if (address != null) {
                            // Saving comes before showWeatherNews because the dialog reads its
                            // data back from storage, not from this object.
                            ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherEntity);
                        }

                        new Thread(() -> WeatherUtils.updateWidgets(context)).run();
                    }

                    // The dialog opens even when parsing gives null. In that case it shows
                    // whatever entry is already stored, or dismisses itself if there is none.
                    showWeatherNews();
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String response) {
        // A failed request ends the job with no dialog and no stored change.
        stopSelf();
    }
}
