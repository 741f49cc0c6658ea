/*
 * Holds a forecast's hours as DataHour entries, each with the fields of Currently.
 */
package com.weather.chanel.pandevaccu.forecast.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
