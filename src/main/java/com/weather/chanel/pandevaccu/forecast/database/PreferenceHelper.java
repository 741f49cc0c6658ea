package com.weather.chanel.pandevaccu.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Typed access to the app's default preferences file. Objects are stored as Gson JSON.
 */
public class PreferenceHelper {
    private static final long OPA_GAP_MS = 10 * 60 * 1000;
    private static final long GIFT_GAP_MS = 2 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBooleanSPR(String key, Context context) {
        return getBooleanSPR(key, context, false);
    }

    public boolean getBooleanSPR(String key, Context context, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** "" when the key was never written. */
    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        return getIntSPR(key, context, 0);
    }

    public static int getIntSPR(String key, Context context, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The object saved under key, read back as type; null when absent or unreadable. */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        try {
            return json == null ? null : new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(object), context);
    }

    /** Marks the weather of the current location as outdated; ApplicationModules reads the mark. */
    public static void saveKeyWeatherDataCurAllChange(Context context, String key) {
        prefs(context).edit().putBoolean(key, true).apply();
    }

    public static String getApiKeyFindLocation(Context context) {
        return getStringKey("KEY_API_KEY_FIND_LOCATION", context);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR("KEY_API_KEY_FIND_LOCATION", apiKey, context);
    }

    /** The widgets' JSON map of widget id to address; "" when nothing is stored. */
    public static String getWidgetAddressJson(Context context) {
        return getStringKey("KEY_WIDGET_ID_UPDATE", context);
    }

    public static void saveWidgetAddressJson(Context context, String json) {
        saveStringSPR("KEY_WIDGET_ID_UPDATE", json, context);
    }

    /** The chosen radar layer id; "" until one is chosen. */
    public static String getRadarType(Context context) {
        return getStringKey("KEY_RADAR_TYPE", context);
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR("KEY_RADAR_TYPE", type, context);
    }

    /** The open-app interstitial shows at most once in 10 minutes. */
    public static boolean canShowAdsOPA(Context context) {
        return System.currentTimeMillis() - prefs(context).getLong("KEY_TIME_SHOW_ADS_OPA", 0) >= OPA_GAP_MS;
    }

    public static void saveTimeShowAdsOPA(Context context, long time) {
        prefs(context).edit().putLong("KEY_TIME_SHOW_ADS_OPA", time).apply();
    }

    /** The gift interstitial shows at most once in 2 minutes. */
    public static boolean canShowAdsGift(Context context) {
        return System.currentTimeMillis() - prefs(context).getLong("KEY_TIME_SHOW_ADS_GIFT", 0) >= GIFT_GAP_MS;
    }

    public static void saveTimeShowAdsGift(Context context, long time) {
        prefs(context).edit().putLong("KEY_TIME_SHOW_ADS_GIFT", time).apply();
    }
}
