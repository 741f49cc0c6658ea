package com.weather.chanel.pandevaccu.forecast.weather;

/**
 * A page that shows weather data and redraws it when a unit setting changes, through
 * AdHolder.temperatureNotifier, distanceNotifier and timeFormatNotifier.
 */
public interface WeatherDataListener {
    void updateTemperatureViews();

    void updateWindAndPrecip();

    void updateTimeLabel();

    void updateSunTimes();
}
