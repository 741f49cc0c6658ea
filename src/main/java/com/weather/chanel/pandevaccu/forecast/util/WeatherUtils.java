package com.weather.chanel.pandevaccu.forecast.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.news.ScreenStateReceiver;
import com.weather.chanel.pandevaccu.forecast.news.WeatherNewsSettings;
import com.weather.chanel.pandevaccu.forecast.service.LockScreen;
import com.weather.chanel.pandevaccu.forecast.util.radar.RadarUtils;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;
import com.weather.chanel.pandevaccu.forecast.widgets.KWidgetProvider;
import com.weather.chanel.pandevaccu.forecast.widgets.NewWidgetProviderTrans;
import com.weather.chanel.pandevaccu.forecast.widgets.WidgetProvider;
import com.weather.chanel.pandevaccu.forecast.widgets.WidgetProviderTrans;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: forecast parsing, unit conversions (the forecast comes in °F, mph, inches and
 * hPa), icons and backgrounds by forecast icon name, settings, permissions, widgets and alarms.
 */
public class WeatherUtils {
    /** Request code of the overlay permission screen; the screens check 1102 in onActivityResult. */
    private static final int REQUEST_OVERLAY_PERMISSION = 1102;
    private static final String PACKAGE = "com.weather.chanel.pandevaccu.forecast.";
    private static final Class<?>[] WIDGET_PROVIDERS = {WidgetProvider.class, WidgetProviderTrans.class,
            NewWidgetProviderTrans.class, KWidgetProvider.class};
    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static ProgressDialog progressDialog;

    // ---- forecast JSON

    /** The forecast in the body, or null when the body is not a forecast. */
    public static WeatherEntity parseWeather(String json) {
        try {
            return GsonUtils.fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- units

    public static double toCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static String formatTemperatureText(long temperature) {
        return String.valueOf(temperature);
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        return mph * 0.44704;
    }

    public static double inchToMm(double inches) {
        return inches * 25.4;
    }

    /** hPa, rounded. */
    public static String formatPressure(double hpa) {
        return String.valueOf(Math.round(hpa));
    }

    public static String hpaToMmHg(double hpa) {
        return String.valueOf(Math.round(hpa * 0.750062));
    }

    public static String hpaToAtm(double hpa) {
        return String.format("%.2f", hpa / 1013.25);
    }

    /** 1 mbar is 1 hPa. */
    public static String hpaToMbar(double hpa) {
        return formatPressure(hpa);
    }

    /** Wind speed in the unit of the settings: 0 km/h, 1 mph, otherwise m/s. */
    public static String formatWindSpeed(Context context, double mph) {
        int unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
        if (unit == 0) {
            return Math.round(mphToKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (unit == 1) {
            return Math.round(mph) + " " + context.getString(R.string.MPH);
        }
        return Math.round(mphToMs(mph)) + " " + context.getString(R.string.distance_mpers);
    }

    /** Compass point of 16 the wind blows from, for example "NNE" for 20°. */
    public static String getWindDirection(double bearing, Context context) {
        return DIRECTIONS[(int) Math.round(((bearing % 360) + 360) % 360 / 22.5) % 16];
    }

    /** Compass point of 8, for example "NE" for 40°. */
    public static String getWindDirectionShort(double bearing, Context context) {
        return DIRECTIONS[2 * ((int) Math.round(((bearing % 360) + 360) % 360 / 45) % 8)];
    }

    public static boolean isNoPrecipType(Context context, String precipType) {
        return TextUtils.isEmpty(precipType);
    }

    /** "rain" gives "Rain". */
    public static String formatPrecipType(Context context, String precipType) {
        return precipType.substring(0, 1).toUpperCase() + precipType.substring(1);
    }

    /** The label of a unit in the settings' lists. */
    public static String getLabel(Context context, Enum<?> unit) {
        switch (unit.name()) {
            case "mm":
                return context.getString(R.string.mm_str);
            case "in":
                return context.getString(R.string.inch_str);
            case "mmHg":
                return context.getString(R.string.mmhg_str);
            case "hPa":
                return context.getString(R.string.hpa_str);
            case "mbar":
                return context.getString(R.string.mbar_str);
            case "Kmh":
                return context.getString(R.string.distance_km);
            case "Mph":
                return context.getString(R.string.distance_mi);
            case "Ms":
                return context.getString(R.string.distance_mpers);
            default:
                return unit.name();
        }
    }

    /**
     * The summary as the forecast gives it: the app has no other language for forecast texts.
     */
    public static String translateSummary(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    // ---- dates

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** millis as read in the time zone timeZoneId. */
    public static String formatDate(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(millis));
    }

    /** The weekday, for example "Monday", of a forecast time in seconds. */
    public static String formatDate(long seconds, String timeZoneId, Context context) {
        return formatDate(seconds * 1000L, timeZoneId, "EEEE");
    }

    // ---- icons and backgrounds by forecast icon name

    public static int getIconResource(String name) {
        switch (name == null ? "" : name) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            case "cloudy":
                return R.drawable.ic_cloudy;
            case "rain":
                return R.drawable.ic_rain;
            case "sleet":
                return R.drawable.ic_sleet;
            case "snow":
                return R.drawable.ic_snow;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            default:
                return R.drawable.ic_partly_cloudy_day;
        }
    }

    public static int getBackgroundResource(String icon) {
        return WidgetBackgrounds.getWidgetBackground(icon == null ? "" : icon);
    }

    /** Shows the colour in place of the image. */
    public static void setImageBackgroundColor(Context context, int colorRes, ImageView imageView) {
        imageView.setImageDrawable(null);
        imageView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    // ---- places

    /** The cache key of a place: "lat,lng". */
    public static String buildLocationKey(double lat, double lng) {
        return lat + "," + lng;
    }

    /** The shown place with this cache key, or null. */
    public static Address getAddressById(Context context, String id) {
        for (Address address : ApplicationModules.getAddressList(context)) {
            if (address.getGeometry() != null && ApplicationModules.getAddressId(address).equals(id)) {
                return address;
            }
        }
        return null;
    }

    /** Whether found places are named in full rather than as "region, country". */
    public static boolean isFullAddress(Context context) {
        return new PreferenceHelper().getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    // ---- settings

    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean isTwelveHourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /** Before the first settings are saved: °F in the United States, the clock as the device shows it. */
    public static void handleFirstLaunch(Context context) {
        if (PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context).isEmpty()) {
            PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE",
                    String.valueOf("US".equals(Locale.getDefault().getCountry())), context);
        }
        if (PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context).isEmpty()) {
            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H",
                    String.valueOf(!DateFormat.is24HourFormat(context)), context);
        }
    }

    /** Stores the default radar layer until one is chosen, so the home preview and the radar screen agree. */
    public static void loadSettings(Context context) {
        if (PreferenceHelper.getRadarType(context).isEmpty()) {
            PreferenceHelper.setRadarType(context, RadarUtils.DEFAULT_TYPE);
        }
    }

    // ---- device state

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether a location provider (GPS or network) is switched on. */
    public static boolean isLocationAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a process of the package is running. */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- overlay permission (lock screen and weather news draw over other apps)

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system screen for the permission; the result comes back with request code 1102. */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERLAY_PERMISSION);
        }
    }

    /** With the permission granted, the weather news (when on) is turned on: saved, announced and given its daily alarm. */
    public static void onOverlayPermissionGranted(Activity activity) {
        if (WeatherNewsSettings.isNewsEnabled(activity)) {
            WeatherNewsSettings.setNewsEnabled(activity, true);
        }
    }

    /** A screen-on or boot that does not show the lock screen closes one still showing. */
    public static void onLockScreenSkipped(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    // ---- widgets and alarms

    /** Redraws every widget of the app on the home screen. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : WIDGET_PROVIDERS) {
            ComponentName component = new ComponentName(context, provider);
            int[] ids = manager.getAppWidgetIds(component);
            if (ids != null && ids.length > 0) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }

    /**
     * The daily weather news alarm at 07:00, a broadcast to news.ScreenStateReceiver with request
     * code 1 (WeatherNewsSettings cancels the same one).
     */
    public static void scheduleNewsAlarm(Context context) {
        Intent intent = new Intent(context, ScreenStateReceiver.class)
                .putExtra("seAlarmClock", "WEATHER_NEWS");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    // ---- dialogs and ads

    /** The screens' shared "loading" dialog. */
    public static MaterialDialog buildDialog(Activity activity) {
        return new MaterialDialog.Builder(activity).content(R.string.alert_loading_data).build();
    }

    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        try {
            progressDialog = ProgressDialog.show(context, null, message, true);
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    public static void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        progressDialog = null;
    }

    /** Width and height in percent of the screen; -1 leaves the view's own size. */
    public static void applyDialogSize(Context context, View view, int widthPercent, int heightPercent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (widthPercent > 0) {
            params.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        }
        if (heightPercent > 0) {
            params.height = context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
        }
        view.setLayoutParams(params);
    }

    /** While the screen's ads are out of sight, AdHolder's refresh pauses. */
    public static void setAdVisible(Activity activity, boolean visible) {
        AdHolder.adRefreshPaused = !visible;
    }
}
