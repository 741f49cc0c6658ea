package com.weather.chanel.pandevaccu.forecast.weather.listener.daychange;

/**
 * Told through AdHolder.dayChangeNotifier when the date changes.
 */
public interface DayChangeListener {
    void onDayChanged();
}
