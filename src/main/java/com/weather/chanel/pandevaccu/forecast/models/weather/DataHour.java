package com.weather.chanel.pandevaccu.forecast.models.weather;

/**
 * One hour of hourly.data; it carries the same fields as the current conditions.
 */
public class DataHour extends Currently {
}
