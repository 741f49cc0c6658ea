/*
 * Works out the unit settings and the place name and pushes both to the attached RadarView.
 * refresh runs loadSettings and then notifyAddress, so the view must be attached before it is
 * called.
 */
package com.weather.chanel.pandevaccu.forecast.activities.radar;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.chanel.pandevaccu.forecast.base.BasePresenter;
import com.weather.chanel.pandevaccu.forecast.models.AppSettings;
import com.weather.chanel.pandevaccu.forecast.models.WindSpeed;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

public class RadarPresenter extends BasePresenter<RadarView> {
    private Context context;
    private String address = "";
    private String temperatureUnit = "";
    private String windSpeedUnit = "";
    private AppSettings settings;

    RadarPresenter(Context context, String address, Double latitude, Double longitude) {
        this.context = context;

        this.address = address;
    }

    private void notifyAddress() {
        try {
            // A null address, from an intent without the address extra, sends no update.
            if (address != null) {
                getView().onAddressChanged(address);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void loadSettings() {
        // The temperature unit is the single letter F or C.
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }

        // Falls back to the Kmh constant's name when no unit has been saved.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);

        if (getView() != null) {
            getView().onSettingsChanged(settings);
        }
    }

    void refresh() {
        loadSettings();
        notifyAddress();
    }

    @Override
    public void detachView() {
        super.detachView();
    }
}
