/*
 * Screen callbacks for the radar presenter: settings and address updates, together with overlay
 * type selection.
 */
package com.weather.chanel.pandevaccu.forecast.activities.radar;

import com.weather.chanel.pandevaccu.forecast.base.MvpView;
import com.weather.chanel.pandevaccu.forecast.models.AppSettings;

public interface RadarView extends MvpView, RadarTypeListener {
    void onSettingsChanged(AppSettings settings);

    void onAddressChanged(String addressName);
}
