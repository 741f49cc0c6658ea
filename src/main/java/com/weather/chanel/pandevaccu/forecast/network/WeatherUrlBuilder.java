package com.weather.chanel.pandevaccu.forecast.network;

import android.net.Uri;

/**
 * Service addresses. Each base address is read on every call from a system property
 * (forecast.baseUrl, iplocation.baseUrl, geocode.baseUrl, placesearch.baseUrl), so a run can point them at its own servers.
 */
public class WeatherUrlBuilder {

    private static String base(String property) {
        return System.getProperty(property, "http://localhost:8080");
    }

    public static String buildForecastUrl(double latitude, double longitude) {
        return base("forecast.baseUrl") + "/forecast/" + latitude + "," + longitude;
    }

    /**
     * time is in unix seconds.
     */
    public static String buildTimedForecastUrl(double latitude, double longitude, long time) {
        return buildForecastUrl(latitude, longitude) + "," + time;
    }

    /**
     * Answers the key for the IP lookup as plain text.
     */
    public static String buildCurrentIpUrl() {
        return base("iplocation.baseUrl") + "/key";
    }

    public static String buildIpFindUrl(String apiKey) {
        return base("iplocation.baseUrl") + "/json?key=" + Uri.encode(apiKey);
    }

    public static String buildLatLngGeocodeUrl(double latitude, double longitude) {
        return base("geocode.baseUrl") + "/geocode/json?latlng=" + latitude + "," + longitude;
    }

    /**
     * Places whose name matches, answered in the shape of models.search.SearchAddress.
     */
    public static String buildPlaceSearchUrl(String name) {
        return base("placesearch.baseUrl") + "/search?q=" + Uri.encode(name);
    }
}
