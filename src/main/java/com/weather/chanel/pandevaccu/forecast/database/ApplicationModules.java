package com.weather.chanel.pandevaccu.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;

import java.util.ArrayList;

/**
 * The places the pages show (current location first, then the saved places) and the cached
 * forecast of each place, kept in preferences under the place's "lat,lng" key.
 */
public class ApplicationModules {
    /** Preference flag set by PreferenceHelper.saveKeyWeatherDataCurAllChange when the current location moves. */
    public static final String IS_NEED_UPDATE_CURRENT = "IS_NEED_UPDATE_CURRENT";
    private static final String KEY_WEATHER = "KEY_WEATHER_DATA_";
    private static final String KEY_HOURLY_WEATHER = "KEY_HOURLY_WEATHER_DATA_";
    private static final long DAY_MS = 24 * 60 * 60 * 1000;
    private static ApplicationModules instance;

    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /** The current-location place stored by the location lookups, or null before the first one. */
    public static Address getCurrentAddress(Context context) {
        Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
        if (address != null) {
            address.isCurrentAddress = true;
        }
        return address;
    }

    /**
     * The current location (a placeholder without coordinates while current location is on and
     * not yet found), followed by the saved places.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        ArrayList<Address> list = new ArrayList<>();
        Address current = getCurrentAddress(context);
        if (current == null && new PreferenceHelper().getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            current = new Address();
            current.isCurrentAddress = true;
        }
        if (current != null) {
            list.add(current);
        }
        list.addAll(Preference.getAddressList(context));
        return list;
    }

    /** The cache key of a place, the same "lat,lng" form the pages and services build. */
    public static String getAddressId(Address address) {
        return address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
    }

    /**
     * The cached forecast of a place, or null. After the current location moved, its old entry is
     * dropped once so that the next reader fetches afresh.
     */
    public WeatherEntity getWeatherData(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(IS_NEED_UPDATE_CURRENT, false)) {
            Address current = getCurrentAddress(context);
            if (current != null && current.getGeometry() != null && getAddressId(current).equals(key)) {
                prefs.edit().putBoolean(IS_NEED_UPDATE_CURRENT, false).remove(KEY_WEATHER + key).apply();
                return null;
            }
        }
        return (WeatherEntity) PreferenceHelper.getObjectSPR(KEY_WEATHER + key, WeatherEntity.class, context);
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, KEY_WEATHER + key, context);
    }

    /** The cached forecast of one day, keyed by the place and the day's time ("lat,lng,seconds"). */
    public WeatherEntity getHourlyWeatherData(Context context, String key) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR(KEY_HOURLY_WEATHER + key, WeatherEntity.class, context);
    }

    public void saveHourlyWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, KEY_HOURLY_WEATHER + key, context);
    }

    /** Drops cached days that ended more than a day ago. */
    public void clearOldDataOfHourlyWeather(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(KEY_HOURLY_WEATHER)) {
                WeatherEntity day = (WeatherEntity) PreferenceHelper.getObjectSPR(key, WeatherEntity.class, context);
                if (day == null || day.getCurrently() == null
                        || day.getCurrently().getTime() * 1000L < System.currentTimeMillis() - 2 * DAY_MS) {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }
}
