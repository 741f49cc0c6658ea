/*
 * Callback that receives the radar overlay type the user chose.
 */
package com.weather.chanel.pandevaccu.forecast.activities.radar;

import com.weather.chanel.pandevaccu.forecast.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
