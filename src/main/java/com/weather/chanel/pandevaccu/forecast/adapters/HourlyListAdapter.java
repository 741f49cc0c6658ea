package com.weather.chanel.pandevaccu.forecast.adapters;

import android.app.Activity;

import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;

import java.util.ArrayList;

/**
 * Rows of the day's hour list on the hourly screen: one detail row per hour, drawn as
 * HourlyAdapter2 draws them. Wind follows the wind-speed setting there, as on the home page, so
 * the distance flag changes nothing in these rows.
 */
public class HourlyListAdapter extends HourlyAdapter2 {

    public HourlyListAdapter(Activity activity, ArrayList<DataHour> hours, String timeZone, int timeZoneOffset,
                             boolean fahrenheit, boolean kmDistance, boolean use12HourClock) {
        super(activity, hours, timeZone, timeZoneOffset, fahrenheit, true, use12HourClock);
    }
}
