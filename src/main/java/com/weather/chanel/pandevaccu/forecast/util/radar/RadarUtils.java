package com.weather.chanel.pandevaccu.forecast.util.radar;

import android.content.Context;
import android.net.Uri;

import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;

/**
 * The radar map's layers: the app's layer id, the map page's overlay name and the title. An
 * unknown or empty id (nothing stored yet) means the default layer.
 */
public class RadarUtils {

    public static final String DEFAULT_TYPE = "rain";

    /** {layer id, overlay, title}; the first row is the default. */
    static final String[][] LAYERS = {
            {"rain", "rain", "Rain"},
            {"wind", "wind", "Wind"},
            {"temperature", "temp", "Temperature"},
            {"clouds", "clouds", "Clouds"},
            {"pressure", "pressure", "Pressure"},
            {"humidity", "rh", "Humidity"},
    };

    private static String[] layer(String type) {
        for (String[] layer : LAYERS) {
            if (layer[0].equalsIgnoreCase(type)) {
                return layer;
            }
        }
        return LAYERS[0];
    }

    public static String getOverlay(String type) {
        return layer(type)[1];
    }

    public static String getTitle(Context context, String type) {
        return layer(type)[2];
    }

    /**
     * The map page's start parameters after the overlay: zoom, level and the wind and temperature
     * units of the settings.
     */
    public static String getUrlParams(Context context, String type) {
        return "&zoom=5&level=surface&metricWind=" + Uri.encode(getMetric(context, "wind"))
                + "&metricTemp=" + Uri.encode(getMetric(context, "temperature"));
    }

    /**
     * The unit the layer's overlay shows, by the unit settings; "" for layers without one.
     */
    public static String getMetric(Context context, String type) {
        switch (layer(type)[0]) {
            case "temperature":
                return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "°F" : "°C";
            case "wind":
                int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                return windUnit == 1 ? "mph" : windUnit == 2 ? "m/s" : "km/h";
            case "rain":
                return PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0) == 0 ? "mm" : "in";
            case "pressure":
                return PreferenceHelper.getIntSPR("key_pressure_unit", context, 1) == 0 ? "mmHg" : "hPa";
            default:
                return "";
        }
    }
}
