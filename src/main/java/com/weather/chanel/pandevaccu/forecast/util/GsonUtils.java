/*
 * Parses JSON text into the given class using a freshly built default Gson.
 */
package com.weather.chanel.pandevaccu.forecast.util;

import com.google.gson.Gson;

/**
 * JSON to model objects.
 */
public class GsonUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
