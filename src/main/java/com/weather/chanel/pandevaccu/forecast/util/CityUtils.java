package com.weather.chanel.pandevaccu.forecast.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.LocalCity;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The bundled city list (res/raw/local_cities.json) filtered to one country.
 */
public class CityUtils {

    private static final String KEY_LOCAL_CITIES = "KEY_LOCAL_CITIES";

    /**
     * Keeps the bundled cities of the given country (matched by name, ignoring case) in
     * preferences under KEY_LOCAL_CITIES; a country with no bundled cities stores an empty list.
     */
    public static void loadLocalCities(Context context, String country) {
        List<LocalCity> cities = new Gson().fromJson(
                new InputStreamReader(context.getResources().openRawResource(R.raw.local_cities)),
                new TypeToken<List<LocalCity>>() {
                }.getType());
        List<LocalCity> localCities = new ArrayList<>();
        for (LocalCity city : cities) {
            if (city.country_name.equalsIgnoreCase(country)) {
                localCities.add(city);
            }
        }
        PreferenceHelper.saveObjectSPR(localCities, KEY_LOCAL_CITIES, context);
    }
}
