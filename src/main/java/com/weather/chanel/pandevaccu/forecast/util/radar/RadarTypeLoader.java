/*
 * Each row of RadarUtils.LAYERS becomes one RadarType in the table's order, and every entry shares
 * the same idle and active icons.
 */
package com.weather.chanel.pandevaccu.forecast.util.radar;

import android.content.Context;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of the radar menu, default layer first.
 */
public class RadarTypeLoader {

    public static List<RadarType> load(Context context) {
        List<RadarType> types = new ArrayList<>();
        for (String[] layer : RadarUtils.LAYERS) {
            // getTitle finds the same row again by its id and returns the table's title text, not
            // a string resource.
            types.add(new RadarType(RadarUtils.getTitle(context, layer[0]), layer[0],
                    R.drawable.ic_radar_layer, R.drawable.ic_radar_layer_active));
        }
        return types;
    }
}
