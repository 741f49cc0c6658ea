/*
 * Draws the weather widget and handles its next, previous and refresh buttons. onUpdate reads the
 * time and temperature preferences into fields. Then, for each widget, WidgetNavigator picks the
 * address, a WeatherUpdateTask loads that address's weather off the main thread, and
 * bindWeatherViews fills the RemoteViews and pushes them to AppWidgetManager. Button taps come
 * back as broadcasts to onReceive. onReceive moves the widget's address or marks it refreshing,
 * asks WidgetTransService for new data and triggers a redraw through updateWidgets. Per-widget
 * choice and refresh state live in WidgetStateCache, which is shared with the navigator.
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
import com.weather.chanel.pandevaccu.forecast.service.WidgetTransService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProviderTrans extends AppWidgetProvider {

    /**
     * Created on first use by onReceive or updateWidget; the navigator keeps no state of its own.
     */
    private WidgetNavigator navigator;
    /**
     * Display choices set by loadDisplaySettings. bindWeatherViews reads them only when a task
     * finishes, so they hold whatever the latest onUpdate on this instance loaded.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    /** The task started last; each widget's task runs to the end. */
    private WeatherUpdateTask weatherTask = null;

    /**
     * Runs when the last widget of this provider is removed. It clears the saved per-widget
     * entries and the in-memory maps, and stops the update service if it is running. A failure is
     * logged and the superclass is still called.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            WidgetStateCache.resetWidgetState(context);
            if (WeatherUtils.isServiceRunning(context, WidgetTransService.class)) {
                context.stopService(new Intent(context, WidgetTransService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first widget is placed, and starts the update service.
        super.onEnabled(context);
        try {
            Intent intent = new Intent(context, WidgetTransService.class);
            WidgetTransService.startWork(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Intents without extras end here after super has handled them; so do intents that lack
        // the action extra checked below.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        String action = "";
        // widgetId stays -1 when the extra is absent, while getInt falls back to 0 if the key
        // exists but cannot be read as an int.
        int widgetId = -1;
        if (extras.containsKey("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION")) {
            action = String.valueOf(extras.getString("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION", ""));
        }

        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        if (action.isEmpty()) {
            return;
        }
        // The button name comes from the extra, not from the Intent action, which carries the
        // widget id as a suffix to keep each PendingIntent distinct.
        DebugLog.loge("[" + widgetId + "]: " + action);
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }
        if (action.equals("WIDGET_NEXT")) {
            navigator.showNextAddress(context, widgetId);
        }
        if (action.equals("WIDGET_PREVIOUS")) {
            navigator.showPreviousAddress(context, widgetId);
        }
        if (action.equals("WIDGET_REFRESH")) {
            // A refresh tap does four things in order. It drops one earlier pending mark for the
            // same address id, marks this widget refreshing so the redraw shows the spinner,
            // redraws, and asks the service for data for that id only.
            String address_id = WidgetStateCache.getWidgetAddressId(context, widgetId);
            if (WidgetStateCache.refreshingWidgets.contains(address_id)) {
                WidgetStateCache.refreshingWidgets.remove(address_id);
            }
            WidgetStateCache.setWidgetRefreshing(widgetId, address_id);
            WeatherUtils.updateWidgets(context);
            requestRefresh(context, null, address_id);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings are loaded before any task starts, so every widget in this batch binds with the
        // same units and time format.
        loadDisplaySettings(context);

        for (int widgetId : appWidgetIds) {
            // A failure for one widget is swallowed so the remaining ids still get drawn.
            try {
                updateWidget(context, appWidgetManager, widgetId);
            } catch (Exception e) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * The widget's saved position is passed (clamped into the list, the first address for a new
     * widget) and stored again with the address.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        // loadWidgetAddress also writes the location key, so a later refresh tap reads the key of
        // the address now shown.
        Address address = navigator.loadWidgetAddress(context, WidgetStateCache.getWidgetAddressPosition(context, widgetId), widgetId);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans);
        // With no saved addresses, the empty layout with its settings shortcut replaces the widget
        // and no task starts.
        if (address == null) {
            appWidgetManager.updateAppWidget(widgetId, buildEmptyViews(context, widgetId));
            return;
        }
        // The key is built the same way the navigator saves it, from latitude and longitude, and
        // it is the id that weather is looked up under.
        String addressKey = WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat()
                , address.getGeometry().getLocation().getLng());

        // The views are bound and pushed only when this task finishes, back on the main thread.
        weatherTask = new WeatherUpdateTask(context, appWidgetManager, widgetId, views, address, addressKey);
        weatherTask.execute("");
    }

    /**
     * Fills the widget's views from the weather for its address and pushes them. Date, clock and
     * address are always set. The weather part uses the current conditions when they fall in this
     * hour, otherwise the matching hourly entry, and placeholders plus a refresh request when no
     * weather is stored. The buttons get broadcast intents and the body opens settings.
     */
    private void bindWeatherViews(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address, String addressKey, WeatherEntity mWeatherEntity) {
        String day = DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatLocaleDate(context);
        // currOffset is the device's current offset from UTC in milliseconds: the raw offset plus
        // the DST saving while DST applies. For example, a zone one hour ahead during summer time
        // gives 3600000 + 3600000 = 7200000.
        int currOffset = TimeZone.getDefault().getRawOffset();

        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            currOffset += TimeZone.getDefault().getDSTSavings();
        }
        String TIME_FORMAT_24h = "HH:mm";
        String timeFormat_current_24 = DateFormats.formatCurrentTime(currOffset, TIME_FORMAT_24h);
        String timeCurrentStr_12 = DateFormats.formatCurrentTime(currOffset, "hh:mm a");
        // The 12-hour pattern is used only when timeFormat is exactly "12h".
        String time = timeFormat.equals("12h") ? timeCurrentStr_12 : timeFormat_current_24;
        views.setTextViewText(R.id.tv_date_time, time);
        views.setTextViewText(R.id.tv_day_widget, day);
        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
        // Set when a refresh was requested because no cached weather exists yet
        boolean isRequestingUpdate = false;
        if (mWeatherEntity != null) {
            int gmtOffset = 0;
            // The entity's offset is parsed as hours. For example, "5.5" gives 5.5 * 3600 * 1000 =
            // 19800000 ms, and a parse failure leaves 0.
            try {
                gmtOffset = (int) (3600 * 1000
                        * Float.parseFloat(mWeatherEntity.getOffset()));
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Any value other than the device offset is replaced, so every stamp below is
            // formatted in device time.
            if (gmtOffset != currOffset) {
                gmtOffset = currOffset;
            }
            String timeUTC_24 = DateFormats.formatCurrentTime(gmtOffset, TIME_FORMAT_24h);
            String timeStrUTC_12_min = DateFormats.formatCurrentTime(gmtOffset, "hh:mm a");
            // Stamps at hour precision (yyMMddHH) decide whether a data point belongs to the
            // current hour. Times from the entity are in seconds and are multiplied by 1000 first.
            String timeStampRequest = DateFormats.formatCurrentTime(gmtOffset, "yyMMddHH");
            String timeStampUTC = DateFormats.formatDateTime((mWeatherEntity.getCurrently().getTime() * 1000), gmtOffset, "yyMMddHH");
            boolean isNowTime = false;
            // A null stamp for the current conditions counts as not current, which sends the code
            // to the hourly search.
            if (timeStampUTC != null) {
                if (timeStampRequest.equals(timeStampUTC)) {
                    isNowTime = true;
                }
            }
            // Otherwise the hourly data is searched for the current hour, and dataHour holds the
            // match after break. With no match, summary, icon and temperature keep their layout
            // defaults until the refresh requested below delivers newer data.
            if (!isNowTime) {
                ArrayList<DataHour> items = new ArrayList<>();
                items = mWeatherEntity.getHourly().getData();
                DataHour dataHour = null;
                for (int i = 0; i < items.size(); i++) {
                    dataHour = items.get(i);
                    if (dataHour != null) {
                        // Hourly times are also in seconds; each one is formatted with the same
                        // offset and pattern as the request stamp so the strings compare equal
                        // within one hour.
                        String hourKey = DateFormats.formatDateTime((dataHour
                                .getTime() * 1000), gmtOffset, "yyMMddHH");
                        if (timeStampRequest.equals(hourKey)) {
                            isNowTime = true;
                            break;
                        }
                    }
                }

                if (isNowTime) {
                    views.setTextViewText(R.id.tv_address_widget,
                            address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget,
                            WeatherUtils.translateSummary(dataHour.getSummary(),
                                    context));
                    views.setImageViewResource(R.id.iv_weather_status_widget,
                            WeatherUtils.getIconResource(dataHour.getIcon()));
                    // The raw temperature is shown under the F label, so for C it is rounded,
                    // converted by toCelsius and rounded again before display.
                    if (temperatureUnit.equals("C")) {
                        double temp_C = WeatherUtils.toCelsius((double) Math
                                .round(dataHour.getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_widget,
                                "" + Math.round(temp_C));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget,
                                "" + Math.round(dataHour.getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    // Passing null clears any bitmap on the background image view.
                    views.setImageViewBitmap(R.id.iv_background_widget, null);
                    long updatedTime = mWeatherEntity.getUpdatedTime();
                    long now = System.currentTimeMillis();
                    long timeCountGetUpdate = (now - updatedTime);
                    // 30 * 60 * 1000 is 1800000 ms, half an hour. Data updated 45 minutes ago
                    // (2700000 ms) triggers a refresh while the hourly values stay on screen.
                    if (timeCountGetUpdate >= 30 * 60 * 1000) {
                        requestRefresh(context, address, null);
                    }
                } else if (System.currentTimeMillis() - mWeatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
                    // No hour matches: data this old is refreshed as well.
                    requestRefresh(context, address, null);
                }
            } else {
                // The current conditions fall in this hour and are shown as they are; this path
                // requests no refresh whatever the data's age.
                views.setTextViewText(R.id.tv_address_widget,
                        address.getFormatted_address());
                views.setTextViewText(R.id.tv_summary_widget,
                        WeatherUtils.translateSummary(mWeatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_weather_status_widget,
                        WeatherUtils.getIconResource(mWeatherEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    double temp_C = WeatherUtils.toCelsius((double) Math
                            .round(mWeatherEntity.getCurrently().getTemperature()));
                    views.setTextViewText(R.id.tv_temperature_widget,
                            "" + Math.round(temp_C));
                    views.setTextViewText(R.id.tv_temperature_type, "O C");
                } else {
                    views.setTextViewText(R.id.tv_temperature_widget,
                            ""
                                    + Math.round(mWeatherEntity.getCurrently()
                                    .getTemperature()));
                    views.setTextViewText(R.id.tv_temperature_type, "O F");
                }
                views.setImageViewBitmap(R.id.iv_background_widget, null);
            }
        } else {
            // With no stored weather, a refresh is requested unless the address key is already
            // listed as refreshing. Only when it is requested here is the spinner forced on below.
            if (!WidgetStateCache.refreshingWidgets.contains(addressKey)) {
                requestRefresh(context, address, null);
                isRequestingUpdate = true;
            }
            // The placeholder view passes empty codes to getIconResource and getBackgroundResource
            // and blanks both temperature fields.
            views.setTextViewText(R.id.tv_address_widget, "--");
            views.setTextViewText(R.id.tv_summary_widget, "--");
            views.setImageViewResource(R.id.iv_weather_status_widget,
                    WeatherUtils.getIconResource(""));
            views.setImageViewResource(R.id.iv_default_background_widget,
                    WeatherUtils.getBackgroundResource(""));
            views.setTextViewText(R.id.tv_temperature_widget, "");
            views.setTextViewText(R.id.tv_temperature_type, "");
        }
        // Each button gets its own broadcast; createActionIntent keeps them apart per widget.
        PendingIntent pendingIntentNext = createActionIntent(context, widgetId,
                "WIDGET_NEXT");
        PendingIntent pendingIntentPrevious = createActionIntent(context,
                widgetId, "WIDGET_PREVIOUS");
        PendingIntent pendingIntentRefresh = createActionIntent(context,
                widgetId, "WIDGET_REFRESH");
        views.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNext);
        views.setOnClickPendingIntent(R.id.iv_previous_widget,
                pendingIntentPrevious);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget,
                pendingIntentRefresh);

        DebugLog.loge("isWidgetRefreshing: " + WidgetStateCache.isWidgetRefreshing(widgetId));
        // The spinner shows while this widget has a non-empty address id in the refreshing map,
        // which a refresh tap sets.
        if (WidgetStateCache.isWidgetRefreshing(widgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // A refresh requested above also shows the spinner, because bindWeatherViews does not put
        // anything in the refreshing map itself.
        if (isRequestingUpdate) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        Intent actionIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's settings PendingIntent separate,
        // since all share request code 0 and extras do not tell PendingIntents apart.
        actionIntent.setAction(String.valueOf(widgetId));
        actionIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingActionIntent = PendingIntent.getActivity(context, 0,
                actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_widget, pendingActionIntent);

        // The full RemoteViews replaces whatever the widget showed before.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Both preferences are strings parsed with Boolean.parseBoolean. Any value other than "true"
     * in any case, including null, selects 24h and Celsius.
     */
    public void loadDisplaySettings(Context context) {
        //check Time Format
        boolean timeFormat12 = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        if (timeFormat12) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        //check Temperature Format
        boolean isFahrenheitUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        if (isFahrenheitUnit) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Builds the layout used when no address is saved. It sets the date, a clock in the chosen
     * format and a tap target that opens settings with the widget id.
     */
    public RemoteViews buildEmptyViews(Context context, int widgetId) {
        RemoteViews widgetView;
        widgetView = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        String datestamp = DateFormats.formatCurrentDate(context, "EEE") + " " +
                DateFormats.formatLocaleDate(context);
        widgetView.setTextViewText(R.id.tv_day_widget_empty, datestamp);
        if (timeFormat.equals("12h")) {
            widgetView.setTextViewText(R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            widgetView.setTextViewText(R.id.tv_time_widget_empty,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent actionIntent = new Intent(context, SettingActivity.class);
        // Setting the widget id as the action keeps this settings PendingIntent distinct per
        // widget under the shared request code 0.
        actionIntent.setAction(String.valueOf(widgetId));
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingActionIntent = PendingIntent.getActivity(context, 0,
                actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        widgetView.setOnClickPendingIntent(R.id.ll_widget_empty, pendingActionIntent);
        return widgetView;
    }

    /**
     * The action is the button name plus the widget id, for example WIDGET_NEXT7 for widget 7.
     * PendingIntent matching ignores extras, so without the suffix all widgets would share one
     * PendingIntent per button and FLAG_UPDATE_CURRENT would overwrite its widget id. onReceive
     * reads the plain name from the extra instead.
     */
    private PendingIntent createActionIntent(Context context, int widgetId,
                                             String action) {
        Intent intent = new Intent(context, WidgetProviderTrans.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Called with an address when binding finds missing or old data, and with only an address id
     * from a refresh tap; the other extra is then null. The service receives both, together with
     * the WIDGET_REFRESH marker.
     */
    public void requestRefresh(Context context, Address address,
                               String address_id) {
        Intent intent = new Intent(context, WidgetTransService.class);
        intent.putExtra("WIDGET_REFRESH",
                "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", address_id);
        WidgetTransService.startWork(context, intent);
    }

    /**
     * Loads the stored weather for one widget in doInBackground and hands it to bindWeatherViews
     * in onPostExecute on the main thread. Each instance keeps its own widget id, views, address
     * and key, so several widgets can load at once without mixing their data.
     */
    private class WeatherUpdateTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String addressKey;

        public WeatherUpdateTask(Context context, AppWidgetManager appWidgetManager, int widgetId, RemoteViews views, Address address, String addressKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.addressKey = addressKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // navigator was set by updateWidget before this task was created.
            return navigator.fetchWeather(context, addressKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            bindWeatherViews(context, appWidgetManager, widgetId, views, address, addressKey, result);
        }
    }
}
