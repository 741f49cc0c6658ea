/*
 * Static helpers over shared preferences for the weather news feature. They keep the enabled flag,
 * how many dialogs have shown (for the turn-off hint) and the date of the last dialog. Changing
 * the flag posts an EventBus event. Enabling also calls scheduleNewsAlarm, and disabling cancels
 * the broadcast alarm aimed at ScreenStateReceiver.
 */
package com.weather.chanel.pandevaccu.forecast.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.utility.UtilsLib;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.Event;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsSettings {
    /**
     * Name of a separate preference file that holds only the last news date.
     */
    private static String flagKey = "FLAG_SHOW_WEATHER_NEWS_KEY";

    public static boolean shouldShowTurnOffHint(Context context) {
        // Starts at 0, so the hint is shown while the count is 0 to 9.
        int turnOffFeatureCount = PreferenceHelper.getIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", context, 0);
        return turnOffFeatureCount < 10;
    }

    public static boolean isNewsEnabled(Context context) {
        // Defaults to true, so the feature is on until something turns it off.
        return new PreferenceHelper().getBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", context, true);
    }

    public static void incrementTurnOffCount(Context context) {
        int turnOffFeatureCount = PreferenceHelper.getIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", context, 0);
        // The pre-increment stores the new value; 9 becomes 10, after which the hint no longer
        // shows.
        PreferenceHelper.saveIntSPR("com.utilityCOUNT_TURN_OFF_DESCRIPTION", ++turnOffFeatureCount, context);
    }

    public static void saveLastNewsDate(Context context) {
        // Only the day is stored, so several dialogs on the same day write the same value.
        String lastNewsTime = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
        SharedPreferences mPref = context.getSharedPreferences(flagKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString("com.utilityFLAG_SHOW_WEATHER_NEWS", lastNewsTime);
        // commit writes to disk before returning, unlike apply.
        editor.commit();
    }

    public static void setNewsEnabled(Context context, boolean enabled) {
        new PreferenceHelper().saveBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE", enabled, context);
        // The event is posted before the alarm changes so listeners see the new flag at once.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);

        if (enabled)
            WeatherUtils.scheduleNewsAlarm(context);
        else {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling only matches an alarm whose PendingIntent has the same request code 1 and
            // an equal Intent to ScreenStateReceiver. FLAG_IMMUTABLE is required when targeting
            // Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, new Intent(context, ScreenStateReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            am.cancel(pendingIntent);
        }
    }
}
