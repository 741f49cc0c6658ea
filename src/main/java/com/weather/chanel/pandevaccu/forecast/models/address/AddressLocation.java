package com.weather.chanel.pandevaccu.forecast.models.address;

import java.util.ArrayList;

/**
 * One result of the reverse geocoding answer.
 */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
