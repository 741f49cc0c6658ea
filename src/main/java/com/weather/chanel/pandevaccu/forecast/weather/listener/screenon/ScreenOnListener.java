package com.weather.chanel.pandevaccu.forecast.weather.listener.screenon;

/**
 * Told through AdHolder.screenOnNotifier when the screen turns on.
 */
public interface ScreenOnListener {
    void onScreenOn();
}
