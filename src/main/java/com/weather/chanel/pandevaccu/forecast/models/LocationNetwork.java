/*
 * Holds the country, city and coordinates the lookup returns; every field has a getter except
 * country_code.
 */
package com.weather.chanel.pandevaccu.forecast.models;

/**
 * Answer of the IP-location lookup.
 */
public class LocationNetwork {
    /**
     * Public and read directly, unlike the private fields below.
     */
    public String country_code;
    private String country;
    private String city;
    private double latitude;
    private double longitude;

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
