package com.weather.chanel.pandevaccu.forecast.models.weather;

import java.io.Serializable;

/**
 * One data point of the forecast: time in unix seconds, temperatures in °F, wind in mph,
 * precipitation intensity in inches per hour, pressure in hPa, humidity, cloud cover and
 * precipitation probability as fractions 0..1.
 */
public class Currently implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private int windBearing;
    private double cloudCover;
    private String uvIndex;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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

    /**
     * "rain", "snow" or "sleet"; null when nothing falls.
     */
    public String getPrecipType() {
        return precipType;
    }
}
