/*
 * Serializable bundle of user preferences: boolean switches for time format, temperature,
 * distance, lock screen and notifications, plus three int unit choices.
 */
package com.weather.chanel.pandevaccu.forecast.models;

import java.io.Serializable;

public class Settings implements Serializable{
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

    public int precipitationUnit = 0;
    public int windSpeedUnit = 0;
    /**
     * Unlike the other unit fields, pressureUnit starts at 1 rather than 0.
     */
    public int pressureUnit = 1;
}
