/*
 * Holds one forecast day; no constructor or setter in this class sets the fields, so the getters
 * only read values placed here from outside.
 */
package com.weather.chanel.pandevaccu.forecast.models.weather;

import java.io.Serializable;

/**
 * One day of daily.data, in the units of Currently; time, sunriseTime and sunsetTime in unix seconds.
 */
public class DataDay implements Serializable {
    private long time;
    private String icon;
    /**
     * Multiply by 1000 before building a Java Date: 1700000000 seconds is 1700000000000 ms.
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * The day's high; with temperatureMin it gives the day's range, so 68 and 50 span 18 degrees.
     */
    private double temperatureMax;
    private double temperatureMin;
    /**
     * Only the maximum feels-like temperature is kept; there is no apparent minimum.
     */
    private double apparentTemperatureMax;
    private double dewPoint;
    /**
     * A fraction, so 0.65 means 65 percent; cloudCover and precipProbability read the same way.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private int windBearing;
    private double cloudCover;
    /**
     * Kept as text rather than a number, like Currently's uvIndex.
     */
    private String uvIndex;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
