package com.weather.chanel.pandevaccu.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.adapters.HourlyListAdapter;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.util.AdHelper;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;

import java.util.ArrayList;

/**
 * The hours of a home page's forecast with their details. Arguments: KEY_HOURLY (the hours),
 * KEY_TIMEZONE, KEY_OFFSET (ms) and KEY_ADDRESS_NAME.
 */
public class HourlyDetailsFragment extends BaseWeatherFragment {
    private ListView listView;
    private LinearLayout bannerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        ((TextView) view.findViewById(R.id.tv_address_name)).setText(getArguments().getString("KEY_ADDRESS_NAME"));
        ((TextView) view.findViewById(R.id.tv_details_title)).setText(titleId());
        listView = view.findViewById(R.id.lv_details);
        bannerLayout = view.findViewById(R.id.ll_banner_bottom);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWeather();
    }

    int titleId() {
        return R.string.title_hourly_weather;
    }

    ListAdapter createAdapter(Bundle args) {
        return new HourlyListAdapter(getActivity(), (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY"),
                args.getString("KEY_TIMEZONE"), args.getInt("KEY_OFFSET"), isFahrenheit(), true, isTimeFormat12h());
    }

    /**
     * Lists the items in the units of the current settings and shows the banner. The main screen
     * calls it when its banner loads, also while this screen has no view.
     */
    public void refreshWeather() {
        if (getView() == null) {
            return;
        }
        listView.setAdapter(createAdapter(getArguments()));
        AdHelper.showBanner(bannerLayout, AdHolder.bannerAd);
    }
}
