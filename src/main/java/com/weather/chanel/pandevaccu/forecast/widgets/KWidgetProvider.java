/*
 * Runs a home-screen weather widget that shows current conditions, today's low and high, and a
 * six-slot hourly strip for the location chosen for each widget instance. onUpdate reads the unit
 * and clock preferences, then updateWidget resolves each widget's address through WidgetNavigator
 * and WidgetStateCache. With no address it draws an empty layout; otherwise WeatherTask fetches
 * cached weather off the main thread and bindWidgetViews fills the RemoteViews when it completes.
 * Button taps come back as broadcasts to onReceive. Missing or stale data, and the refresh button,
 * hand the fetch to WidgetService, while WidgetStateCache tracks which addresses are refreshing so
 * the spinner can be shown.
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
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.service.WidgetService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class KWidgetProvider extends AppWidgetProvider {

    /**
     * Both display settings start as Celsius and 12-hour and are overwritten only by
     * loadPreferences, which onUpdate runs before any widget is drawn.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    /**
     * Created lazily by onReceive or updateWidget, whichever runs first on this instance.
     */
    private WidgetNavigator weatherFetcher;
    /**
     * Holds only the most recently started task; each updateWidget call replaces it.
     */
    private WeatherTask weatherTask = null;
    private PreferenceHelper preferenceHelper;

    public KWidgetProvider() {
        preferenceHelper = new PreferenceHelper();
    }

    /**
     * The cached widget state is cleared and the service is stopped; any exception is swallowed so
     * super.onDisabled still runs.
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
     * Starts WidgetService so weather data gets fetched; a failure to start is ignored.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            WidgetService.startWork(context, new Intent(context, WidgetService.class));
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so standard widget broadcasts are still dispatched to onUpdate,
        // onEnabled and onDisabled; the custom button actions below only add to that.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Stays -1 when the broadcast carries no widget id; the key read below is the same one
            // createActionIntent writes through AppWidgetManager.EXTRA_APPWIDGET_ID.
            int appWidgetId = -1;
            String action = "";
            if (bundle.containsKey("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION")) {
                action = String.valueOf(bundle.getString("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION", ""));
            }
            if (bundle.containsKey("appWidgetId")) {
                appWidgetId = bundle.getInt("appWidgetId", 0);
            }

            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if (this.weatherFetcher == null) {
                    this.weatherFetcher = new WidgetNavigator();
                }
                if (action.equals("WIDGET_NEXT")) {
                    this.weatherFetcher.showNextAddress(context, appWidgetId);
                }
                if (action.equals("WIDGET_PREVIOUS")) {
                    this.weatherFetcher.showPreviousAddress(context, appWidgetId);
                }
                if (action.equals("WIDGET_REFRESH")) {
                    // The refresh works on the widget's location key, not on the widget id, so
                    // every widget showing the same location shares the refreshing mark.
                    String addressId = WidgetStateCache.getWidgetAddressId(context, appWidgetId);

                    // Any existing mark for this address is dropped before setWidgetRefreshing
                    // records this widget, so a repeated tap starts a fresh refresh cycle.
                    if (WidgetStateCache.refreshingWidgets.contains(addressId)) {
                        WidgetStateCache.refreshingWidgets.remove(addressId);
                    }
                    WidgetStateCache.setWidgetRefreshing(appWidgetId, addressId);
                    // Redraws every widget first so the spinner appears before WidgetService is
                    // asked to fetch by location key alone, with no Address object.
                    WeatherUtils.updateWidgets(context);
                    requestWeatherRefresh(context, null, addressId);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Preferences are read once for the whole batch; a failing widget is skipped so the others
        // still update.
        loadPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public void updateWidget(final Context context, AppWidgetManager appWidgetManager, final int widgetId) {

        if (this.weatherFetcher == null) {
            this.weatherFetcher = new WidgetNavigator();
        }

        preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The widget's stored list position chooses which saved address it shows; a null result
        // means no location is available for it.
        Address address = this.weatherFetcher.loadWidgetAddress(context, WidgetStateCache.getWidgetAddressPosition(context, widgetId), widgetId);
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.layout_kwidget);

        if (address == null) {
            appWidgetManager.updateAppWidget(widgetId, this.createEmptyViews(context, widgetId));
        } else {
            // The key built from latitude and longitude serves as the weather cache lookup and as
            // the address id that bindWidgetViews checks against refreshingWidgets.
            final String cacheId = WeatherUtils.buildLocationKey(
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng());

            this.weatherTask = new WeatherTask(
                    context,
                    appWidgetManager,
                    widgetId,
                    updateViews,
                    address,
                    cacheId)
            ;

            // The parameter string is ignored by doInBackground.
            this.weatherTask.execute("");
        }
    }

    /**
     * Asynctask to fetch weather asynchronous.
     */
    private class WeatherTask extends AsyncTask<String, Void, WeatherEntity> {

        private Context context;
        private AppWidgetManager manager;

        private RemoteViews views;
        private Address address;

        private int widgetId;
        private String locationKey;

        public WeatherTask(
                Context context,
                AppWidgetManager appWidgetManager,
                int widgetId,
                RemoteViews views,
                Address address,
                String locationKey
        ) {
            this.context = context;
            this.manager = appWidgetManager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Runs on a background thread; a null result means nothing was found for the key and
            // leads to placeholder views.
            return weatherFetcher.fetchWeather(context, locationKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            // Runs on the main thread and hands every captured value, plus the result, to the
            // binding method.
            bindWidgetViews(context, manager, widgetId, views, address, locationKey, weatherEntity);
        }
    }

    /**
     * Fills one widget's views from the fetched weather, or placeholders when it is null, attaches
     * the click actions and pushes the result to the host; it may also start WidgetService when
     * data is missing or older than thirty minutes.
     */
    private void bindWidgetViews(
            final Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            RemoteViews updateViews,
            Address address,
            String addressId,
            WeatherEntity weatherEntity) {

        // Set only when data is missing and no refresh is already running, to force the spinner
        // even if WidgetStateCache does not mark this widget.
        boolean doRefresh = false;
        String day = DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatLocaleDate(context);

        // Device offset from UTC in milliseconds, including daylight saving when active; for
        // example a raw offset of 3,600,000 plus 3,600,000 DST savings gives 7,200,000.
        int gmtOffset = TimeZone.getDefault().getRawOffset();

        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            gmtOffset += TimeZone.getDefault().getDSTSavings();
        }

        DateFormats.formatCurrentTime(gmtOffset, "HH:mm");

        updateViews.setTextViewText(R.id.tv_day_widget, day);
        updateViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

        if (weatherEntity != null) {

            // Humidity is a fraction, so 0.64 is shown as "64%".
            updateViews.setTextViewText(R.id.hudimity, Math.round(weatherEntity.getCurrently().getHumidity() * 100) + "%");
            int precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0);
            // Unit 0, the default, converts to millimetres and prints up to six decimals with
            // trailing zeros dropped; any other value shows the raw inch value with the unit
            // directly appended.
            if (precipitationUnit == 0) {
                updateViews.setTextViewText(R.id.precipitation, String.valueOf(new DecimalFormat("#.######").format(WeatherUtils.inchToMm(weatherEntity.getCurrently().getPrecipIntensity())) + " " + context.getString(R.string.mm_str)));
            } else {
                updateViews.setTextViewText(R.id.precipitation, weatherEntity.getCurrently().getPrecipIntensity() + context.getString(R.string.inch_str));
            }
            int dataOffset;

            try {
                // The data's offset is stored in hours as a string, so "5.5" becomes 5.5 ×
                // 3,600,000 = 19,800,000 ms; an unparsable value falls back to 0.
                dataOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);

            } catch (Exception e) {
                dataOffset = 0;
                DebugLog.loge(e);
            }

            if (dataOffset == gmtOffset) {
                gmtOffset = dataOffset;
            }

            if (this.timeFormat.equals("12h")) {
                updateViews.setTextViewText(R.id.updated_time, UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "hh:mm a").toUpperCase());
            } else {
                updateViews.setTextViewText(R.id.updated_time, UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "HH:mm").toUpperCase());
            }

            // The hourly strip and every hour comparison below use the device offset, not the
            // data's own offset.
            bindHourlyForecast(updateViews, weatherEntity, gmtOffset);

            // Both times are reduced to a year-month-day-hour key, so the current snapshot is
            // shown only when it falls in the same clock hour as now.
            String shortDateCurrent = DateFormats.formatCurrentTime(gmtOffset, "yyMMddHH");
            String shortDate = DateFormats.formatDateTime(weatherEntity.getCurrently().getTime() * 1000L, gmtOffset, "yyMMddHH");

            if (shortDate != null && shortDateCurrent.equals(shortDate)) {

                updateViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                updateViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                updateViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(weatherEntity.getCurrently().getIcon()));

                if (this.temperatureUnit.equals("C")) {
                    // The Fahrenheit branch shows the raw values, so they are Fahrenheit and are
                    // rounded before and after conversion: 71.6 becomes 72, then 22.2, shown as
                    // 22.
                    updateViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius((double) Math.round(weatherEntity.getCurrently().getTemperature()))));
                    updateViews.setTextViewText(R.id.tv_temperature_type, "\u00B0 C");
                    // Today's low and high come from the first daily entry, so the daily list must
                    // not be empty; this branch is the only place they are set.
                    DataDay dataDay = weatherEntity.getDaily().getData().get(0);
                    updateViews.setTextViewText(R.id.min_temp, Math.round(WeatherUtils.toCelsius((double) Math.round(dataDay.getTemperatureMin()))) + "°C");
                    updateViews.setTextViewText(R.id.max_temp, Math.round(WeatherUtils.toCelsius((double) Math.round(dataDay.getTemperatureMax()))) + "°C");
                } else {
                    updateViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                    updateViews.setTextViewText(R.id.tv_temperature_type, "\u00B0 F");
                    DataDay dataDay = weatherEntity.getDaily().getData().get(0);
                    updateViews.setTextViewText(R.id.min_temp, Math.round(dataDay.getTemperatureMin()) + "°F");
                    updateViews.setTextViewText(R.id.max_temp, Math.round(dataDay.getTemperatureMax()) + "°F");
                }

            } else {
                // When the current snapshot is from another hour, the first non-null hourly entry
                // whose hour key matches now stands in for it.
                List<DataHour> hourlyForecast = new ArrayList<>();
                hourlyForecast = weatherEntity.getHourly().getData();

                boolean foundHour = false;
                DataHour hourData = null;
                for (int i = 0; i < hourlyForecast.size(); i++) {
                    if (hourlyForecast.get(i) != null) {
                        shortDate = DateFormats.formatDateTime(hourlyForecast.get(i).getTime() * 1000L, gmtOffset, "yyMMddHH");
                        if (shortDateCurrent.equals(shortDate)) {
                            foundHour = true;
                            hourData = hourlyForecast.get(i);
                            break;
                        }
                    }
                }
                if (foundHour) {
                    updateViews.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    updateViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(hourData.getSummary(), context));
                    updateViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(hourData.getIcon()));

                    if (this.temperatureUnit.equals("C")) {
                        updateViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius((double) Math.round(hourData.getTemperature()))));
                        updateViews.setTextViewText(R.id.tv_temperature_type, "\u00B0 C");
                    } else {
                        updateViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(hourData.getTemperature()));
                        updateViews.setTextViewText(R.id.tv_temperature_type, "\u00B0 F");
                    }
                    // Data updated 30 × 60 × 1000 = 1,800,000 ms or more ago is still shown, but a
                    // background refresh for this address is also requested.
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
                        requestWeatherRefresh(context, address, null);
                    }
                } else if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
                    // No hour matches: data this old is refreshed as well.
                    requestWeatherRefresh(context, address, null);
                }

            }

            updateViews.setTextViewText(R.id.uv_index, weatherEntity.getCurrently().getUvIndex());
        } else {
            // Without data, a refresh is requested only when this address is not already
            // refreshing, so repeated redraws do not queue repeated fetches.
            if (!WidgetStateCache.refreshingWidgets.contains(addressId)) {
                doRefresh = true;
                requestWeatherRefresh(context, address, null);
            }
            updateViews.setTextViewText(R.id.tv_address_widget, "--");
            updateViews.setTextViewText(R.id.tv_summary_widget, "--");
            updateViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(""));
            updateViews.setTextViewText(R.id.tv_temperature_widget, "");
            updateViews.setTextViewText(R.id.tv_temperature_type, "");

        }

        // Each button gets its own broadcast back to this provider, carrying the widget id and the
        // action name that onReceive switches on.
        PendingIntent intentNext = createActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent intentBack = createActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent intentRefresh = createActionIntent(context, appWidgetId, "WIDGET_REFRESH");

        updateViews.setOnClickPendingIntent(R.id.iv_next_widget, intentNext);
        updateViews.setOnClickPendingIntent(R.id.iv_previous_widget, intentBack);
        updateViews.setOnClickPendingIntent(R.id.iv_refresh_widget, intentRefresh);

        // Next and previous are always hidden even though their click actions are attached.
        updateViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
        updateViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);

        DebugLog.loge("isWidgetRefreshing: " + WidgetStateCache.isWidgetRefreshing(appWidgetId));
        // The static refresh icon and its animated variant are shown exclusively of each other.
        if (WidgetStateCache.isWidgetRefreshing(appWidgetId)) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // A fetch started during this bind shows the spinner even if the cache does not yet mark
        // the widget as refreshing.
        if (doRefresh) {
            updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }

        // Open setting activity for this location
        Intent intentView = new Intent(context, SettingActivity.class);
        // Setting the action to the widget id keeps each widget's PendingIntent distinct, since
        // every one uses request code 0 and extras do not count when intents are matched.
        intentView.setAction(String.valueOf(appWidgetId));
        // The formatted address is dereferenced here, so this method requires a non-null address
        // even on the no-data path.
        intentView.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intentView.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntentView = PendingIntent.getActivity(context, 0, intentView, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        updateViews.setOnClickPendingIntent(R.id.main_view, pendingIntentView);

        appWidgetManager.updateAppWidget(appWidgetId, updateViews);
    }

    /**
     * Loading widget preferences to variables
     */
    public void loadPreferences(Context c) {

        // The flags are stored as strings; Boolean.parseBoolean returns true only for "true" in
        // any case, so a missing or other value selects 24-hour time and Celsius.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", c))) {
            this.timeFormat = "12h";
        } else {
            this.timeFormat = "24h";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", c))) {
            this.temperatureUnit = "F";
        } else {
            this.temperatureUnit = "C";
        }
    }

    /**
     * Return empty views if there do not exists any weather location
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        // Used when a widget has no address: shows the date and time and opens the settings screen
        // on tap.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        // Set current date and time into the widget

        widgetView.setTextViewText(R.id.tv_day_widget_empty, DateFormats.formatCurrentDate(context, "EEE") + " " + DateFormats.formatLocaleDate(context));

        // The time is written once when the views are built and does not change until the next
        // update.
        if (this.timeFormat.equals("12h")) {
            widgetView.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            widgetView.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        // Open setting activity
        Intent iChooseLocation = new Intent(context, SettingActivity.class);
        iChooseLocation.setAction(String.valueOf(widgetId));
        // Passing the widget id lets the settings screen tell which widget it was opened from.
        iChooseLocation.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        iChooseLocation.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingiChooseLocation = PendingIntent.getActivity(context, 0, iChooseLocation, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        widgetView.setOnClickPendingIntent(R.id.ll_widget_empty, pendingiChooseLocation);

        return widgetView;
    }

    private PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, KWidgetProvider.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // onReceive reads this extra back under its key "appWidgetId".
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.weather.chanel.pandevaccu.forecastWIDGET_ACTION", action);
        // Combining action name and widget id, for example "WIDGET_REFRESH7", keeps the three
        // buttons of each widget from sharing one PendingIntent, since they all use request code 0
        // and FLAG_UPDATE_CURRENT would otherwise overwrite the extras.
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Start service to update weather data
     */
    public void requestWeatherRefresh(Context context, Address address, String cacheId) {
        // Callers pass either an address, for stale or missing data, or a location key, for the
        // refresh button, and the other as null; both extras are always put and WidgetService
        // receives them together.
        Intent intent = new Intent(context, WidgetService.class);
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        intent.putExtra("ADDRESS_ENTITY_ID", cacheId);

        WidgetService.startWork(context, intent);
    }

    /**
     * Bind all data for hours
     */
    private void bindHourlyForecast(RemoteViews updateViews, WeatherEntity weatherEntity, int gmtOffset) {
        // Six slots, filled in order from the first six hourly entries, which are not realigned to
        // the current hour.
        int[] imgResIds = new int[]{
                R.id.img_1, R.id.img_2,
                R.id.img_3, R.id.img_4,
                R.id.img_5, R.id.img_6
        };

        int[] timeResIds = new int[]{
                R.id.time_1, R.id.time_2, R.id.time_3,
                R.id.time_4, R.id.time_5, R.id.time_6
        };

        int[] tmpResIds = new int[]{
                R.id.temp_1, R.id.temp_2, R.id.temp_3,
                R.id.temp_4, R.id.temp_5, R.id.temp_6
        };

        // The hourly list must hold at least six entries, since get(i) is called for indexes 0 to
        // 5 and would throw otherwise.
        final ArrayList<DataHour> currentHours = weatherEntity.getHourly().getData();

        for (int i = 0; i < imgResIds.length; i++) {
            if (this.timeFormat.equals("12h")) {
                updateViews.setTextViewText(timeResIds[i], DateFormats.formatDateTime(currentHours.get(i).getTime() * 1000L, gmtOffset, "hh:mm a").toUpperCase());
            } else {
                // In 24-hour mode any '.' characters are stripped from the formatted time before
                // it is upper-cased.
                updateViews.setTextViewText(timeResIds[i], DateFormats.formatDateTime(currentHours.get(i).getTime() * 1000L, gmtOffset, "HH:mm").replaceAll("\\.", "").toUpperCase());
            }

            if (this.temperatureUnit.equals("C")) {
                // Unlike the current temperature, hourly values are converted without rounding
                // first: 71.6 becomes 22.0 and is shown as "22°C".
                updateViews.setTextViewText(tmpResIds[i], String.valueOf(Math.round(WeatherUtils.toCelsius(currentHours.get(i).getTemperature())) + "°C"));
            } else {
                updateViews.setTextViewText(tmpResIds[i], String.valueOf(Math.round(currentHours.get(i).getTemperature())) + "°F");
            }

            updateViews.setImageViewResource(imgResIds[i], WeatherUtils.getIconResource(currentHours.get(i).getIcon()));
        }
    }
}
