package com.weather.chanel.pandevaccu.forecast.network;

/**
 * Kind of request; WeatherRequester also puts its name into Volley tags.
 */
public enum RequestType {
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    CURRENT_LOCATION_IP,
    ADDRESS_DETAILS,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    NOTIFI_TEMP_WEATHER
}
