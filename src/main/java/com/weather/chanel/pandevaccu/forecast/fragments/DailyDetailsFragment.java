package com.weather.chanel.pandevaccu.forecast.fragments;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.adapters.DetailsAdapter;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;

import java.util.ArrayList;

/**
 * The days of a home page's forecast with their details. Arguments: KEY_DAY (the days),
 * KEY_TIMEZONE, KEY_OFFSET (ms) and KEY_ADDRESS_NAME.
 */
public class DailyDetailsFragment extends HourlyDetailsFragment {

    @Override
    int titleId() {
        return R.string.lbl_next_days;
    }

    @Override
    ListAdapter createAdapter(Bundle args) {
        // DetailsAdapter shows the stored (Fahrenheit) temperatures when its fahrenheit flag is true.
        return new DetailsAdapter(getActivity(), (ArrayList<DataDay>) args.getSerializable("KEY_DAY"),
                args.getString("KEY_TIMEZONE"), args.getInt("KEY_OFFSET"), isFahrenheit(), false, false);
    }
}
