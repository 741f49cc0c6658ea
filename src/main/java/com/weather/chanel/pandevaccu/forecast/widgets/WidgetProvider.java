/*
 * Drives a home-screen weather widget. It handles enable, disable, update and button broadcasts,
 * loads each widget's chosen address, fetches weather on a background task and fills a RemoteViews
 * layout with time, date, place, summary, icon and temperature. onUpdate calls updateWidget for
 * each id. updateWidget shows the empty layout when no address is found, or else starts a
 * WeatherLoadTask whose onPostExecute calls renderWidget. Per-widget refresh marks and address
 * positions live in the static WidgetStateCache, which the button handling in onReceive also uses.
 * Network refreshes are handed to WidgetService through requestWidgetRefresh.
 */
package com.weather.chanel.pandevaccu.forecast.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.activities.SettingActivity;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.service.WidgetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Either "C" or "F", set only by loadPreferences. renderWidget converts to Celsius only for
     * "C".
     */
    private String temperatureUnit = "C";
    /**
     * Either "12h" or "24h". Any value other than "12h" gives the "HH:mm" pattern.
     */
    private String timeFormat = "12h";
    /**
     * Created lazily in onReceive and updateWidget. WeatherLoadTask reads it on its background
     * thread, so updateWidget creates it before starting the task.
     */
    private WidgetNavigator dataSource;
    /**
     * Each updateWidget call overwrites it; a task started earlier keeps running to its own
     * onPostExecute.
     */
    private WeatherLoadTask currentLoadTask = null;
    private PreferenceHelper preferenceHelper;

    /**
     * Fields set on an instance last only for that receiver object. State that must outlive a
     * broadcast is kept in WidgetStateCache and preferences.
     */
    public WidgetProvider() {
        preferenceHelper = new PreferenceHelper();
    }

    /**
     * Runs when the last widget instance is removed. It clears the cached widget state first and
     * then stops the service if it is running. Exceptions are swallowed so that super.onDisabled
     * still runs.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            WidgetStateCache.resetWidgetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }
        } catch (Exception e) {
        }
        super.onDisabled(context);
    }

    /**
     * Runs when the first widget instance is added and starts WidgetService. A failure to start is
     * swallowed.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            WidgetService.startWork(context, new Intent(context, WidgetService.class));
        } catch (Exception e) {
        }
    }

    /**
     * Custom button broadcasts carry their action in an extra, not in the intent action. They are
     * handled here and then passed to super, which still dispatches the standard widget broadcasts
     * such as updates to onUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = "";
        // Stays -1 when the intent has no "appWidgetId" extra.
        int widgetId = -1;
        // A null intent or one without extras skips the button handling but still reaches
        // super.onReceive.
        if (!(intent == null || intent.getExtras() == null)) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION")) {
                action = String.valueOf(extras.getString("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION", ""));
            }
            if (extras.containsKey("appWidgetId")) {
                widgetId = extras.getInt("appWidgetId", 0);
            }
            if (!action.isEmpty()) {
                DebugLog.loge("[" + widgetId + "]: " + action);
                if (dataSource == null) {
                    dataSource = new WidgetNavigator();
                }
                // Only one of these three checks can match, because each compares against a
                // different constant.
                if (action.equals("WIDGET_NEXT")) {
                    this.dataSource.showNextAddress(context, widgetId);
                }
                if (action.equals("WIDGET_PREVIOUS")) {
                    this.dataSource.showPreviousAddress(context, widgetId);
                }
                if (action.equals("WIDGET_REFRESH")) {
                    // The refresh button refreshes by address id only, so the address itself is
                    // passed as null below.
                    String addressId = WidgetStateCache.getWidgetAddressId(context, widgetId);
                    // Any earlier in-progress mark for this address is dropped before this widget
                    // is marked as refreshing.
                    if (WidgetStateCache.refreshingWidgets.contains(addressId)) {
                        WidgetStateCache.refreshingWidgets.remove(addressId);
                    }
                    WidgetStateCache.setWidgetRefreshing(widgetId, addressId);
                    // Redraws widgets after the refreshing mark is set, so renderWidget can read
                    // it through isWidgetRefreshing.
                    WeatherUtils.updateWidgets(context);
                    requestWidgetRefresh(context, null, addressId);
                }
            }
        }
        super.onReceive(context, intent);
    }

    /**
     * Each id is updated inside its own try, so one widget that throws does not stop the others
     * from updating.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Looks up the stored address position for this widget id. With no address, it loads
     * preferences first, because buildEmptyViews reads timeFormat, and then shows the empty
     * layout. Otherwise it builds a key from the latitude and longitude. That key serves both as
     * the weather lookup key and as the addressId that renderWidget checks against
     * refreshingWidgets.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (this.dataSource == null) {
            this.dataSource = new WidgetNavigator();
        }
        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        Address address = this.dataSource.loadWidgetAddress(context, WidgetStateCache.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget);
        if (address == null) {
            loadPreferences(context);
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
            return;
        }
        String locationKey = WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        this.currentLoadTask = new WeatherLoadTask(context, appWidgetManager, appWidgetId, views, address, locationKey);
        // doInBackground ignores this argument array.
        this.currentLoadTask.execute(new String[]{""});
    }

    /**
     * Must run on the main thread; it is called from onPostExecute. A null weatherEntity shows
     * "--" placeholders and may request a refresh. Otherwise the current reading is shown when it
     * belongs to the current local hour, else the matching hourly entry. In every case it wires
     * the buttons and the tap target and then pushes the views.
     */
    private void renderWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String addressId, WeatherEntity weatherEntity) {
        // Set when a refresh was requested here, so the refresh animation is shown
        boolean shouldTriggerUpdate = false;
        String dateString = DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatLocaleDate(context);
        // The device offset adds DST savings while DST is in effect. For example, a raw offset of
        // 3,600,000 ms plus 3,600,000 ms of DST gives 7,200,000 ms.
        int deviceOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            deviceOffset += TimeZone.getDefault().getDSTSavings();
        }
        String timeString = DateFormats.formatCurrentTime(deviceOffset, "HH:mm");
        if (this.timeFormat.equals("12h")) {
            timeString = DateFormats.formatCurrentTime(deviceOffset, "hh:mm a");
        }
        views.setTextViewText(R.id.tv_date_time, timeString);
        views.setTextViewText(R.id.tv_day_widget, dateString);
        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
        views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
        if (weatherEntity != null) {
            int offset;
            try {
                // The entity offset is given in hours as text. For example, "5.5" gives 5.5 ×
                // 3,600,000 = 19,800,000 ms. Text that cannot be parsed gives 0.
                offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (Exception e) {
                DebugLog.loge(e);
                offset = 0;
            }
            // The device's own offset is always used
            if (offset != deviceOffset) {
                offset = deviceOffset;
            }
            String locationLocalTime = DateFormats.formatCurrentTime(offset, "HH:mm");
            if (this.timeFormat.equals("12h")) {
                locationLocalTime = DateFormats.formatCurrentTime(offset, "hh:mm a");
            }
            // The "yyMMddHH" pattern identifies one clock hour. The reading's time is in seconds,
            // hence the × 1000, and is formatted with the same pattern so the two strings can be
            // compared.
            String locationLocalHour = DateFormats.formatCurrentTime(offset, "yyMMddHH");
            boolean foundHour = false;
            String currentHour = DateFormats.formatDateTime(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");
            DataHour hour;
            // When the current reading is not from this local hour, the matching hourly entry is
            // used instead. If no entry matches, the summary, icon and temperature are left unset
            // until the refresh requested below delivers newer data.
            if (currentHour == null || !locationLocalHour.equals(currentHour)) {
                ArrayList<DataHour> dataHours = new ArrayList<>();
                hour = null;
                dataHours = weatherEntity.getHourly().getData();
                // The scan stops at the first entry whose hour matches. If none matches, hour
                // holds the last entry but foundHour stays false, so that entry is never shown.
                for (int ii = 0; ii < dataHours.size(); ii++) {
                    hour = dataHours.get(ii);
                    if (hour != null && locationLocalHour.equals(DateFormats.formatDateTime(hour.getTime() * 1000L, offset, "yyMMddHH"))) {
                        foundHour = true;
                        break;
                    }
                }
                if (foundHour) {
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(hour.getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(hour.getIcon()));
                    views.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(hour.getIcon()));
                    if (this.temperatureUnit.equals("C")) {
                        // The raw temperature is rounded, converted, and rounded again. For
                        // example, 71.6 first becomes 72 before conversion.
                        views.setTextViewText(R.id.tv_temperature_widget, String.valueOf(Math.round(WeatherUtils.toCelsius((double) Math.round(hour.getTemperature())))));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, String.valueOf(Math.round(hour.getTemperature())));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    // Clears any bitmap on the overlay background view, so the resource set on
                    // iv_default_background_widget shows through.
                    views.setImageViewBitmap(R.id.iv_background_widget, null);
                    // 1,800,000 ms is 30 minutes. Shown data at least that old, measured from
                    // getUpdatedTime, asks the service to refresh this address.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                        requestWidgetRefresh(context, address, null);
                    }
                } else if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L) {
                    // No hour matches: data this old is refreshed as well.
                    requestWidgetRefresh(context, address, null);
                }
            } else {
                // The current reading falls in the current local hour, so it is shown directly.
                views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
                if (this.temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temperature_widget, String.valueOf(Math.round(WeatherUtils.toCelsius((double) Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    views.setTextViewText(R.id.tv_temperature_widget, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_temperature_type, "O F");
                }
                views.setImageViewBitmap(R.id.iv_background_widget, null);
            }
        } else {
            // A refresh is requested only when the address is not already in refreshingWidgets.
            // This keeps repeated redraws from queuing duplicate refreshes.
            if (!WidgetStateCache.refreshingWidgets.contains(addressId)) {
                requestWidgetRefresh(context, address, null);
                shouldTriggerUpdate = true;
            }
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(""));
            views.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }
        // The next and previous buttons are wired but then hidden, so only the refresh button is
        // reachable.
        views.setOnClickPendingIntent(R.id.iv_next_widget, createActionIntent(context, appWidgetId, "WIDGET_NEXT"));
        views.setOnClickPendingIntent(R.id.iv_previous_widget, createActionIntent(context, appWidgetId, "WIDGET_PREVIOUS"));
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "WIDGET_REFRESH"));
        views.setViewVisibility(R.id.iv_next_widget, View.GONE);
        views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        DebugLog.loge("isWidgetRefreshing: " + WidgetStateCache.isWidgetRefreshing(appWidgetId));
        // Shows the spinning refresh image in place of the button while the cache marks this
        // widget as refreshing.
        if (WidgetStateCache.isWidgetRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // A refresh started just above shows the animation even if the cache does not yet mark
        // this widget.
        if (shouldTriggerUpdate) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        Intent settingsIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's PendingIntent distinct even though
        // all share request code 0. Without it, FLAG_UPDATE_CURRENT would let one widget overwrite
        // another's extras.
        settingsIntent.setAction(String.valueOf(appWidgetId));
        settingsIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The settings are stored as strings. Boolean.parseBoolean is true only for "true", ignoring
     * case, so a missing or other value gives 24h and Celsius.
     */
    public void loadPreferences(Context context) {
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }

        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
    }

    /**
     * Built when no address is stored for the widget. Tapping it opens the settings screen with
     * the widget id as both the action and an extra.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_day_widget_empty, DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatLocaleDate(context));
        views.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        if (this.timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    /**
     * Targets this provider, so a tap comes back through onReceive. Joining the action and the id,
     * for example "WIDGET_NEXT" + 7 = "WIDGET_NEXT7", gives each button of each widget its own
     * PendingIntent. onReceive reads the plain action from the extra.
     */
    private PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent actionButtonIntent = new Intent(context, WidgetProvider.class);
        actionButtonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        actionButtonIntent.putExtra("appWidgetId", appWidgetId);
        actionButtonIntent.putExtra("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION", action);
        actionButtonIntent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, actionButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Callers pass either an address or an address id and leave the other null. onReceive sends
     * only the id, while renderWidget sends only the address.
     */
    public void requestWidgetRefresh(Context context, Address address, String addressId) {
        Intent i = new Intent(context, WidgetService.class);
        i.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        i.putExtra("ADDRESS_ENTITY", address);
        i.putExtra("ADDRESS_ENTITY_ID", addressId);
        WidgetService.startWork(context, i);
    }

    /**
     * Carries one widget's render arguments across the background fetch, so the result is drawn on
     * the widget that asked for it.
     */
    private class WeatherLoadTask extends AsyncTask<String, Void, WeatherEntity> {
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private Context context;
        private RemoteViews views;
        private String locationKey;
        private Address address;

        public WeatherLoadTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... param) {
            // Preferences are reloaded before the fetch so that timeFormat and temperatureUnit are
            // current when onPostExecute renders.
            WidgetProvider.this.loadPreferences(context);
            return WidgetProvider.this.dataSource.fetchWeather(context, this.locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // locationKey is passed as the addressId that renderWidget checks against
            // refreshingWidgets.
            WidgetProvider.this.renderWidget(this.context, this.appWidgetManager, this.appWidgetId, this.views, this.address, this.locationKey, weatherEntity);
        }
    }
}
