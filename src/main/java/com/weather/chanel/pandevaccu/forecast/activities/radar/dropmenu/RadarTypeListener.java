package com.weather.chanel.pandevaccu.forecast.activities.radar.dropmenu;

import com.weather.chanel.pandevaccu.forecast.models.radar.RadarType;

/**
 * Called when a radar type row in the drop menu is tapped.
 */
public interface RadarTypeListener {

    void onRadarTypeSelected(RadarType radarType);
}
