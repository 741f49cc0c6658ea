package com.weather.chanel.pandevaccu.forecast.weather.listener.screenoff;

/**
 * Told through AdHolder.screenOffNotifier when the screen turns off.
 */
public interface ScreenOffListener {
    void onScreenOff();
}
