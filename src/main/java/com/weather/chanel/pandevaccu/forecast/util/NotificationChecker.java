package com.weather.chanel.pandevaccu.forecast.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.weather.chanel.accudev.forecast.R;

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
     * Icon for N in 0..270: 0..140 are degrees Fahrenheit, 141..270 stand for -1..-130.
     */
    public static int getFahrenheitIcon(int number) {
        return band(number > 140 ? 140 - number : number, 32, 59, 82);
    }

    /**
     * Icon for N in 0..120: 0..60 are degrees Celsius, 61..120 stand for -1..-60.
     */
    public static int getCelsiusIcon(int number) {
        return band(number > 60 ? 60 - number : number, 0, 15, 28);
    }

    private static int band(int degrees, int cool, int warm, int hot) {
        return degrees >= hot ? R.drawable.ic_temp_hot : degrees >= warm ? R.drawable.ic_temp_warm
                : degrees >= cool ? R.drawable.ic_temp_cool : R.drawable.ic_temp_cold;
    }
}
