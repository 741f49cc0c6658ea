/*
 * Enumerates event kinds; it declares a single constant.
 */
package com.weather.chanel.pandevaccu.forecast.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED
}
