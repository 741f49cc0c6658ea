package com.weather.chanel.pandevaccu.forecast.util;

import android.content.Context;

import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.GeoPlace;

/**
 * Place names found for coordinates, kept in preferences under the coordinates as the callers
 * format them ("#.####"), so a later failed lookup for the same spot can answer from here.
 */
public class PlaceRepository {

    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        PreferenceHelper.saveObjectSPR(geoPlace, key(geoPlace.latitude, geoPlace.longitude), context);
    }

    /**
     * Null when nothing was saved for these coordinates.
     */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        return (GeoPlace) PreferenceHelper.getObjectSPR(key(latitude, longitude), GeoPlace.class, context);
    }

    private static String key(String latitude, String longitude) {
        return "KEY_GEO_PLACE_" + latitude + "," + longitude;
    }
}
