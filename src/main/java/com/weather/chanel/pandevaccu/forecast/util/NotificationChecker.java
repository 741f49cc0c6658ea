package com.weather.chanel.pandevaccu.forecast.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.weather.chanel.pandevaccu.forecast.network.BaseApplication;

/**
 * Whether the user lets the app post notifications, and the numbered temperature icons of the
 * ongoing notification.
 */
public class NotificationChecker {

    private final Context context;

    public NotificationChecker(Context context) {
        this.context = context;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Drawable ic_temp_f_N for N in 0..270: 0..140 are degrees, 141..270 stand for -1..-130.
     */
    public static int getFahrenheitIcon(int number) {
        return drawable("ic_temp_f_" + number);
    }

    /**
     * Drawable ic_temp_c_N for N in 0..120: 0..60 are degrees, 61..120 stand for -1..-60.
     */
    public static int getCelsiusIcon(int number) {
        return drawable("ic_temp_c_" + number);
    }

    private static int drawable(String name) {
        Context app = BaseApplication.getInstance();
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }
}
