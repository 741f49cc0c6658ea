/*
 * Serializable container for one location's forecast: timezone and offset, a formatted address,
 * the current, hourly and daily blocks, flags, coordinates and the time of the last update. Each
 * member is a private field with a plain getter and setter, with no checks or conversion.
 */
package com.weather.chanel.pandevaccu.forecast.models.weather;

import java.io.Serializable;

public class WeatherEntity implements Serializable{

    private String timezone;
    private String addressFormatted;
    /**
     * The offset is kept as text; nothing here parses it.
     */
    private String offset;

    private Currently currently;
    private Flags flags;
    private Hourly hourly;
    private Daily daily;
    /**
     * Coordinates are strings starting empty rather than null, unlike the other text fields.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Zero until set; if passed as updatedTime to WeatherRequester.getWeatherData, a value of 0
     * skips its staleness check and sends a request.
     */
    private long updatedTime = 0;

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Daily getDaily() {
        return daily;
    }

    public Flags getFlags() {
        return flags;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOffset() {
        return offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public void setDaily(Daily daily) {
        this.daily = daily;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    public void setHourly(Hourly hourly) {
        this.hourly = hourly;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
