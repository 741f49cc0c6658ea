/*
 * A latitude and longitude pair set only through the constructor; the class has no setters to
 * change it later.
 */
package com.weather.chanel.pandevaccu.forecast.models.location;

import java.io.Serializable;

public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
