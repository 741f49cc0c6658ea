/*
 * Shows a location's current weather on a home-screen app widget and handles the widget's refresh,
 * next and previous taps. The superclass turns update broadcasts into onUpdate, which loads the
 * time and unit settings and then calls updateWidget for each widget id. updateWidget gets the
 * widget's address from the navigator and either shows an empty layout or starts a
 * WeatherFetchTask. That task fetches weather on a worker thread and passes it to populateViews on
 * the main thread, which fills and pushes the views. Taps return as broadcasts to onReceive, and
 * refreshes are handed to WidgetService through startRefreshService.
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

public class NewWidgetProviderTrans extends AppWidgetProvider {
    /**
     * Created lazily in onReceive and updateWidget, and shared with WeatherFetchTask, whose
     * doInBackground calls fetchWeather on it.
     */
    private WidgetNavigator navigator;
    /**
     * Either "C" or "F"; the default stands until loadFormatPreferences runs, which onUpdate does
     * before any widget is built.
     */
    private String temperatureUnit = "C";
    /**
     * Either "12h" or "24h"; it picks the clock pattern in populateViews and buildEmptyViews.
     */
    private String timeFormat = "12h";
    /**
     * Holds only the latest task, because each updateWidget call replaces it while earlier tasks
     * keep running.
     */
    private WeatherFetchTask weatherTask = null;
    private PreferenceHelper preferences = new PreferenceHelper();

    @Override
    public void onDisabled(Context context) {
        try {
            // Per-widget state is cleared before the service is stopped, and any exception is
            // swallowed so super.onDisabled is still reached.
            WidgetStateCache.resetWidgetState(context);

            if (WeatherUtils.isServiceRunning(context, WidgetService.class)) {
                context.stopService(new Intent(context, WidgetService.class));
            }

        } catch (Exception e) {
        }

        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // This is called when the first App Widget is created.
        super.onEnabled(context);


        try {
            // The intent carries no refresh extras, unlike the ones built in startRefreshService.
            Intent intentService = new Intent(context, WidgetService.class);
            WidgetService.startWork(context, intentService);
        } catch (Exception e) {

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled, so the code below only handles the custom tap actions.
        super.onReceive(context, intent);

        if (intent == null) {
            return;
        }

        // Tap intents from buildActionIntent always carry extras, so a broadcast without extras
        // cannot be one of them.
        if (intent.getExtras() == null) {
            return;
        }

        Bundle extras = intent.getExtras();

        String action = "";
        // This key must match the one buildActionIntent writes; without it the action stays empty
        // and nothing below runs.
        if (extras.containsKey("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION")) {
            action = String.valueOf(intent.getExtras().getString("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION", ""));
        }

        // -1 means no id arrived; if the key is present but holds no int, INVALID_APPWIDGET_ID is
        // used instead.
        int appWidgetId = -1;
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (!action.isEmpty()) {

            DebugLog.loge("[" + appWidgetId + "]: " + action);

            if (navigator == null) {
                navigator = new WidgetNavigator();
            }

            // Each action is checked on its own, but a broadcast carries only one action, so at
            // most one branch runs.
            if (action.equals("WIDGET_NEXT")) {
                navigator.showNextAddress(context, appWidgetId);
            }

            if (action.equals("WIDGET_PREVIOUS")) {
                navigator.showPreviousAddress(context, appWidgetId);
            }

            if (action.equals("WIDGET_REFRESH")) {
                String AddressId = WidgetStateCache.getWidgetAddressId(context, appWidgetId);

                // An earlier refreshing marker for this address is dropped before
                // setWidgetRefreshing records the new one.
                if (WidgetStateCache.refreshingWidgets.contains(AddressId)) {
                    WidgetStateCache.refreshingWidgets.remove(AddressId);
                }

                WidgetStateCache.setWidgetRefreshing(appWidgetId, AddressId);
                // Redraws every widget straight away so the spinner appears before the service
                // starts fetching.
                WeatherUtils.updateWidgets(context);

                //Start weather data calls
                startRefreshService(context, null, AddressId);
            }
        }


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Loaded once for the whole batch, before any widget in it is built.
        loadFormatPreferences(context);

        for (int appWidgetId : appWidgetIds) {
            // A failure on one widget is swallowed so the remaining ids are still updated.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {

            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    //<editor-fold desc="Build widget">
    public void updateWidget(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        preferences.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The widget's stored position picks the address; a null result means the widget has
        // nothing to show.
        final Address address = navigator.loadWidgetAddress(context, WidgetStateCache.getWidgetAddressPosition(context, appWidgetId), appWidgetId);

        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_new_trans);

        if (address == null) {

            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));

        } else {
            // The key built from latitude and longitude is used both to fetch the weather and to
            // look the address up in refreshingWidgets.
            final String AddressId = WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // Start new AsyncTask
            weatherTask = new WeatherFetchTask(context, appWidgetManager, appWidgetId, remoteViews, address, AddressId);
            // doInBackground ignores its arguments; the empty string only meets the varargs
            // signature.
            weatherTask.execute("");
        }

    }

    /**
     * Everything needed to render is captured at construction, so the fetch runs off the main
     * thread and the views are pushed from onPostExecute on the main thread.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String locationKey;

        public WeatherFetchTask(Context context, AppWidgetManager appWidgetManager, int widgetId,
                                RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {

            // A null result reaches populateViews, which treats it as no data and shows
            // placeholders.
            return navigator.fetchWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {

            populateViews(context, appWidgetManager, widgetId, views, address, locationKey, weatherEntity);

        }
    }

    private void populateViews(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address, String AddressId, WeatherEntity weatherEntity) {

        // Set when this pass starts a refresh for missing data, so the spinner shows even if
        // WidgetStateCache does not mark the widget.
        boolean shouldRefresh = false;

        // Date
        String weekdayText = DateFormats.formatCurrentDate(context, "EEE");
        String dayText = DateFormats.formatLocaleDate(context);

        // Device offset in milliseconds with daylight saving added; for example, a zone one hour
        // ahead during daylight time gives 3,600,000 + 3,600,000 = 7,200,000.
        int mRawOffset = TimeZone.getDefault().getRawOffset();
        boolean isDaylightSavings = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());

        if (isDaylightSavings) {
            mRawOffset += TimeZone.getDefault().getDSTSavings();
        }

        String mDefaultTime = DateFormats.formatCurrentTime(mRawOffset, "HH:mm");

        // In 12h mode two in the afternoon shows as "02:00 PM", and in 24h mode as "14:00".
        views.setTextViewText(R.id.tv_date_time, timeFormat.equals("12h") ? DateFormats.formatCurrentTime(mRawOffset, "hh:mm a") : mDefaultTime);
        views.setTextViewText(R.id.tv_day_widget, weekdayText + " " + dayText);
        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());


        if (weatherEntity != null) {
            int weatherRawOffset = 0;

            try {
                // The offset is stored as hours in text, so "5.5" becomes 5.5 × 3,600,000 =
                // 19,800,000 ms; text that does not parse is logged and leaves 0.
                float offset = Float.parseFloat(weatherEntity.getOffset());
                offset = offset * 60 * 60 * 1000;
                weatherRawOffset = (int) offset;
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            if (weatherRawOffset != mRawOffset) {
                weatherRawOffset = mRawOffset;
            }

            DateFormats.formatCurrentTime(weatherRawOffset, "HH:mm");
            if (timeFormat.equals("12h")) {
                DateFormats.formatCurrentTime(weatherRawOffset, "hh:mm a");
            }

            // A "yyMMddHH" key changes only when the clock hour changes, so two instants in the
            // same local hour give equal keys.
            String hour = DateFormats.formatCurrentTime(weatherRawOffset, "yyMMddHH");

            // The current reading's time is in seconds, which is why it is multiplied by 1000
            // before formatting.
            String epochHour = DateFormats.formatDateTime(weatherEntity.getCurrently().getTime() * 1000L, weatherRawOffset, "yyMMddHH");

            // When the current reading belongs to another hour, the hourly list is searched for
            // the first entry whose key matches this hour.
            if (epochHour == null || !hour.equals(epochHour)) {
                // Current data is not for this hour: look for a matching hourly entry
                DataHour details = null;
                boolean isCurrentHourExist = false;

                ArrayList<DataHour> hourList = new ArrayList<>();
                hourList = weatherEntity.getHourly().getData();


                // The loop breaks on the first match, which leaves that entry in details; null
                // entries are skipped, and if nothing matches, isCurrentHourExist stays false.
                for (int i = 0; i < hourList.size(); i++) {
                    details = hourList.get(i);

                    if (details != null) {

                        String hourKey = DateFormats.formatDateTime(details.getTime() * 1000L, weatherRawOffset, "yyMMddHH");

                        if (hour.equals(hourKey)) {
                            isCurrentHourExist = true;
                            break;
                        }

                    }
                }

                // If no hourly entry matches, summary, icon and temperature are left unset and the
                // layout defaults show until the refresh requested below delivers newer data.
                if (isCurrentHourExist) {
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(details.getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(details.getIcon()));

                    if (temperatureUnit.equals("C")) {
                        // The reading is rounded before toCelsius and the result is rounded again,
                        // so a Fahrenheit value of 71.6 is converted as 72.
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius((Math.round(details.getTemperature())))));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(details.getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }

                    long current = System.currentTimeMillis();

                    // 30 × 60 × 1000 = 1,800,000 ms, so data last updated half an hour ago or
                    // earlier triggers a refresh even though it is still shown.
                    if ((current - weatherEntity.getUpdatedTime()) >= (30 * 60 * 1000)) {
                        startRefreshService(context, address, null);
                    }
                } else if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= (30 * 60 * 1000)) {
                    // No hour matches: data this old is refreshed as well.
                    startRefreshService(context, address, null);
                }


            } else {

                views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                // The current reading is for this hour, so it is shown directly and no age check
                // applies on this path.
                views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(weatherEntity.getCurrently().getIcon()));

                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius((Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    views.setTextViewText(R.id.tv_temperature_type, "O F");
                }

            }

        } else {
            // A refresh starts only if none is already recorded for this address key, so repeated
            // updates with missing data do not start the service again and again.
            if (!WidgetStateCache.refreshingWidgets.contains(AddressId)) {
                startRefreshService(context, address, null);
                shouldRefresh = true;
            }

            // Placeholders replace the address and weather fields until the refresh supplies data.
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }


        // Each action gets its own PendingIntent, because buildActionIntent puts the action name
        // into the intent action.
        PendingIntent mPendingIntentNext = buildActionIntent(context, widgetId, "WIDGET_NEXT");
        PendingIntent mPendingIntentPrevious = buildActionIntent(context, widgetId, "WIDGET_PREVIOUS");
        PendingIntent mPendingIntentRefresh = buildActionIntent(context, widgetId, "WIDGET_REFRESH");

        views.setOnClickPendingIntent(R.id.iv_next_widget, mPendingIntentNext);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, mPendingIntentPrevious);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, mPendingIntentRefresh);

        // The arrows are hidden, but their click intents stay attached.
        views.setViewVisibility(R.id.iv_next_widget, View.GONE);
        views.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        DebugLog.loge("isWidgetRefreshing: " + WidgetStateCache.isWidgetRefreshing(widgetId));
        // The refresh button and its animation are shown one at a time, depending on the widget's
        // refreshing state.
        if (WidgetStateCache.isWidgetRefreshing(widgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // Overrides the state shown just above when this pass itself started a refresh.
        if (shouldRefresh) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent intentSettings = new Intent(context, SettingActivity.class);
        // Every widget uses request code 0, so the widget id as the action keeps their
        // PendingIntents apart; otherwise FLAG_UPDATE_CURRENT would let one widget's extras
        // overwrite another's.
        intentSettings.setAction(String.valueOf(widgetId));
        intentSettings.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intentSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE stops the receiver from changing the intent, and FLAG_UPDATE_CURRENT
        // refreshes the address extra on an existing entry.
        PendingIntent mPendingIntentSettings = PendingIntent.getActivity(context, 0, intentSettings, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_widget, mPendingIntentSettings);


        appWidgetManager.updateAppWidget(widgetId, views);

    }


    public void loadFormatPreferences(Context context) {

        // The setting is stored as text; Boolean.parseBoolean returns false for null or any text
        // other than "true", so a missing value means 24h time.
        boolean timeFormat12 = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        if (timeFormat12) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        // The same parsing applies here, so a missing or unreadable value falls back to Celsius.
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

        if (isFahrenheit) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }

    }

    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {

        // Shown when no address could be loaded; only the date, the time and a tap into settings
        // are filled in.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        String weekdayText = DateFormats.formatCurrentDate(context, "EEE");
        String dayText = DateFormats.formatLocaleDate(context);
        views.setTextViewText(R.id.tv_day_widget_empty, weekdayText + " " + dayText);

        if (timeFormat.equals("12h")) {
            // Formats device time through UtilsLib rather than the offset-based DateFormats used
            // in populateViews.
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        Intent intentSettings = new Intent(context, SettingActivity.class);
        intentSettings.setAction(String.valueOf(appWidgetId));
        // Unlike the populated layout, this settings intent carries the widget id instead of an
        // address.
        intentSettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent mPendingIntentSettings = PendingIntent.getActivity(context, 0, intentSettings, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, mPendingIntentSettings);

        return views;
    }


    private PendingIntent buildActionIntent(Context context, int appWidgetId, String action) {
        // Targets this provider, so taps come back to onReceive with the action and widget id as
        // extras.
        Intent intent = new Intent(context, NewWidgetProviderTrans.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION", action);
        // Adding the id, as in "WIDGET_REFRESH7", keeps the PendingIntents of different widgets
        // and actions apart even though all use request code 0.
        intent.setAction(action + String.valueOf(appWidgetId));

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    //</editor-fold>

    public void startRefreshService(Context context, Address address, String AddressId) {
        // Callers pass either an address (from populateViews) or an address key (from a refresh
        // tap) and leave the other null; both go to WidgetService.startWork as extras.
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", AddressId);
        WidgetService.startWork(context, intent);
    }
}
