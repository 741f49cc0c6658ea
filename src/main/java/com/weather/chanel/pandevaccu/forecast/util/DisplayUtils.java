package com.weather.chanel.pandevaccu.forecast.util;

import android.content.Context;

/**
 * Heights of the system bars in pixels, read from the framework's dimensions (0 when absent).
 */
public class DisplayUtils {

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    private static int systemDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
