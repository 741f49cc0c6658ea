/*
 * Pairs a minimum and maximum temperature, both set by the constructor and kept as public ints.
 */
package com.weather.chanel.pandevaccu.forecast.models.radar;

public class RadarModel {
    public int minTemperature = 0;
    public int maxTemperature = 0;

    public RadarModel(int minTemperature,int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
