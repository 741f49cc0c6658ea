package com.weather.chanel.pandevaccu.forecast.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts. An offset is the place's distance from UTC in milliseconds; the time is
 * shown as the clock of that place reads.
 */
public class DateFormats {

    private static String format(DateFormat format, long millis, long offset) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offset));
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    private static String pattern(Context context, String skeleton) {
        return android.text.format.DateFormat.getBestDateTimePattern(locale(context), skeleton);
    }

    public static String formatDateTime(long millis, long offset, String pattern) {
        return format(new SimpleDateFormat(pattern, Locale.getDefault()), millis, offset);
    }

    /** The time now at the place. */
    public static String formatCurrentTime(long offset, String pattern) {
        return formatDateTime(System.currentTimeMillis(), offset, pattern);
    }

    public static String formatDateWithPattern(long millis, long offset, String pattern, Context context) {
        return format(new SimpleDateFormat(pattern, locale(context)), millis, offset);
    }

    /** For example "January 5, 2025", in the user's language. */
    public static String formatLongDate(long millis, long offset, Context context) {
        return format(android.text.format.DateFormat.getLongDateFormat(context), millis, offset);
    }

    /** Today on the device, with the given pattern. */
    public static String formatCurrentDate(Context context, String pattern) {
        return new SimpleDateFormat(pattern, locale(context)).format(new Date());
    }

    /** Today's day and month on the device, for example "Jan 5". */
    public static String formatLocaleDate(Context context) {
        return formatCurrentDate(context, pattern(context, "MMMd"));
    }

    /** Weekday and date now at the place, for example "Sunday, January 5". */
    public static String formatDayAndDate(Context context, long offset) {
        return formatDateWithPattern(System.currentTimeMillis(), offset, pattern(context, "EEEEMMMMd"), context);
    }
}
