package com.weather.chanel.pandevaccu.forecast.weather;

/**
 * Told when the weather shown by a screen has changed.
 */
public interface WeatherStateListener {
    void onWeatherStateChanged();
}
