/*
 * Holds a forecast's days; getData returns the stored list itself, so edits to it stick.
 */
package com.weather.chanel.pandevaccu.forecast.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * data[0] is today.
 */
public class Daily implements Serializable {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
