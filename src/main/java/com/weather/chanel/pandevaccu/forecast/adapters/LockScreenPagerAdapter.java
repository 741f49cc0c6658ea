/*
 * Drives a two-page lock screen pager built over a Service context: page 0 shows the clock,
 * current conditions, an hourly strip, an unlock bar and settings and camera buttons, and page 1
 * shows detailed readings with hourly and daily lists. Both pages are inflated fresh in
 * instantiateItem and filled from the one WeatherEntity, with units and 12/24-hour format re-read
 * from PreferenceHelper on every build. The clock views captured from page 0 are shared state that
 * the per-minute time-tick receiver, registered in the constructor, writes through updateTime, so
 * the owner must call unregisterTimeReceiver when done. The settings dialog on page 0 starts or
 * stops the LockScreen service and schedules or cancels three daily AlarmService alarms, saving
 * each choice to preferences. Listener registration with the AdHolder notifiers happens only in
 * the constructor, while destroyItem removes it.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.AppConfig;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.models.weather.Currently;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;
import com.weather.chanel.pandevaccu.forecast.service.AlarmService;
import com.weather.chanel.pandevaccu.forecast.service.LockScreen;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.NotificationChecker;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;
import com.weather.chanel.pandevaccu.forecast.weather.ClickListener;
import com.weather.chanel.pandevaccu.forecast.weather.UnlockCallback;
import com.weather.chanel.pandevaccu.forecast.weather.PageTouchListener;
import com.weather.chanel.pandevaccu.forecast.weather.UnlockBar;
import com.weather.chanel.pandevaccu.forecast.weather.listener.screenoff.ScreenOffListener;
import com.weather.chanel.pandevaccu.forecast.weather.listener.screenon.ScreenOnListener;
import com.weather.chanel.pandevaccu.forecast.weather.listener.daychange.DayChangeListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Pager adapter that also receives screen-on, screen-off and day-change events from AdHolder, and
 * hourly-item touches through PageTouchListener.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements ScreenOnListener, ScreenOffListener, DayChangeListener, PageTouchListener {
    private ClickListener clickListener;

    /**
     * Source for every value on both pages; when null, pages are inflated and wired but show no
     * weather.
     */
    private WeatherEntity weather;
    private Context context;
    private UnlockCallback unlockCallback;
    private String address;
    private ViewPager pager;
    /**
     * Set to page 0's hour and AM/PM views by bindBannerViews; until then updateTime does nothing,
     * and after a rebuild they point at the new page's views.
     */
    private TextView time;
    private TextView ampm;
    /**
     * Location time offset in milliseconds, derived once in the constructor from the weather's
     * offset in hours; stays 0 when there is no weather or the offset does not parse. Passed to
     * the hourly lists and used for sunrise and sunset.
     */
    private int timeOffset = 0;

    private NotificationChecker notificationSettings;

    /**
     * ACTION_TIME_TICK is delivered once a minute and only to receivers registered at runtime, so
     * this one is registered in the constructor and removed by unregisterTimeReceiver.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * Instance used for the boolean lock-screen key; the string and int keys go through
     * PreferenceHelper's static methods.
     */
    private PreferenceHelper preferences = new PreferenceHelper();

    /**
     * Started when the lock-screen toggle in the settings dialog is switched on.
     */
    private void startLockScreenService() {
        context.startService(new Intent(context, LockScreen.class));
    }

    private void stopLockScreenService() {
        context.stopService(new Intent(context, LockScreen.class));
    }

    /**
     * Subscribes to the notifiers and the tick receiver before any page exists, then derives
     * timeOffset; the screenListener argument is not kept.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String address, ClickListener clickListener,
                                  ScreenListener screenListener, UnlockCallback unlockCallback,
                                  NotificationChecker notificationSettings, ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.clickListener = clickListener;
        this.unlockCallback = unlockCallback;
        this.address = address;
        AdHolder.screenOnNotifier.addListener(this);
        AdHolder.screenOffNotifier.addListener(this);
        AdHolder.dayChangeNotifier.addListener(this);
        this.notificationSettings = notificationSettings;
        this.pager = pager;
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        if (AppConfig.debugMode) {
        }

        if (weather != null) {
            try {
                // Hours are scaled to milliseconds: an offset of "5.5" gives 5.5 × 60 × 60 × 1000
                // = 19,800,000; "-3" gives -10,800,000.
                timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60.0F * 60.0F * 1000.0F);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Screen-on events take no action here; the method exists to satisfy ScreenOnListener.
     */
    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    /**
     * Uses the device clock, not timeOffset. The 12-hour key is stored as a string, and
     * Boolean.parseBoolean gives false for null or anything other than "true", so 24-hour is the
     * default. At 14:05, 24-hour shows "14:05" with an empty AM/PM view; 12-hour shows "02:05" and
     * the locale's PM marker.
     */
    public void updateTime() {
        if (time != null && ampm != null) {
            try {
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    time.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    ampm.setText("");
                } else {
                    time.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    ampm.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                }
            } catch (Exception e) {
                // Formatting or preference errors are only logged, leaving the previous text on
                // screen.
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Counterpart to the constructor's registerReceiver; unregistering a receiver that is not
     * registered throws IllegalArgumentException, which is logged here instead of propagating.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Marker type for the constructor parameter; it declares no methods.
     */
    public interface ScreenListener {
    }

    @Override
    public void onDayChanged() {

    }

    /**
     * Called by the hourly adapters for an item touch; stopping the ViewPager from intercepting
     * lets the horizontal hourly list scroll instead of the gesture turning the page.
     */
    @Override
    public void onItemTouch(View view, int position) {
        pager.requestDisallowInterceptTouchEvent(true);
    }

    /** Rebuilds both pages, so they show the current settings and clock. */
    public void refreshPages() {
        // Because getItemPosition returns POSITION_NONE, every page is destroyed through
        // destroyItem and re-inflated, so preferences and the clock views are read again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each rebuild calls destroyItem, which drops the notifier subscriptions made in the
        // constructor.
        return POSITION_NONE;    // every page is rebuilt on notifyDataSetChanged
    }

    @Override
    public int getCount() {
        // Position 0 is built by bindBannerViews and position 1 by bindDetailViews.
        return 2;    // two pages: banner and weather details
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Placeholder returned only for a position outside 0 and 1, which getCount does not
        // produce.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (position) {
            case 0:
                // Inflated without a parent and then added at the index equal to its position.
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                container.addView(view, 0);
                // Each build gets a fresh holder, so a settings dialog cached on the old holder is
                // not reused after a rebuild.
                bindBannerViews(view, new LockViewHolder());
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(view, 1);
                bindDetailViews(view, new LockViewHolder());
                break;
        }
        return view;
    }

    /**
     * Shared view cache for both pages; each bind method fills only its own page's fields, so the
     * other page's fields stay null. settingsDialog is created lazily by showSettingsDialog and
     * reused on later clicks of the same page.
     */
    private static class LockViewHolder {
        LinearLayout leftContainer;
        TextView nameView;
        TextView hourView;
        TextView ampmView;
        TextView dayView;
        TextView summaryView;
        TextView unitView;
        TextView temperatureView;
        TextView maxTempView;
        TextView minTempView;
        TextView windSpeedView;
        TextView addressView;
        ImageView thumbnailView;
        UnlockBar unlockBar;
        RecyclerView hourlyRecycler;
        ImageView settingButton;
        ImageView cameraButton;

        ImageView shareButton;
        ImageView rateButton;
        ImageView weatherIcon;
        ImageView precipIcon;
        RecyclerView dailyList;

        TextView detailSummaryView;
        TextView detailTempView;
        TextView detailUnitView;
        TextView detailMaxView;
        TextView detailMinView;
        TextView detailWindSpeedView;
        TextView humidityView;
        TextView precipView;
        TextView windChillView;
        TextView sunriseView;
        TextView dewPointView;
        TextView cloudCoverView;
        TextView pressureView;
        TextView sunsetView;
        RecyclerView hourlyList;
        LinearLayout topAdContainer;
        LinearLayout bottomAdContainer;
        private Dialog settingsDialog;
        TextView windView;
    }

    /**
     * Everything, including the weather fill, sits in one try whose exceptions are dropped. For
     * example, an empty daily list makes get(0) throw, and the page keeps whatever was bound
     * before that point.
     */
    private void bindBannerViews(final View v, final LockViewHolder holder) {
        try {
            boolean isF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean time12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            holder.leftContainer = (LinearLayout) v.findViewById(R.id.ll_native_lock_left);
            holder.summaryView = (TextView) v.findViewById(R.id.tv_summary_lock);
            holder.unitView = (TextView) v.findViewById(R.id.tv_type_temperate_lock);
            holder.hourView = (TextView) v.findViewById(R.id.tv_time_hour_lock);
            holder.ampmView = (TextView) v.findViewById(R.id.tv_type_time_lock_home);
            holder.dayView = (TextView) v.findViewById(R.id.tv_time_day_lock);
            holder.temperatureView = (TextView) v.findViewById(R.id.tv_temperature_lock);
            holder.maxTempView = (TextView) v.findViewById(R.id.tv_temperature_max_lock);
            holder.minTempView = (TextView) v.findViewById(R.id.tv_temperature_min_lock);
            holder.windSpeedView = (TextView) v.findViewById(R.id.tv_wind_speed);
            holder.thumbnailView = (ImageView) v.findViewById(R.id.iv_thumbnail_weather);
            holder.hourlyRecycler = (RecyclerView) v.findViewById(R.id.rv_hour_weather);
            holder.settingButton = (ImageView) v.findViewById(R.id.iv_setting_lock);
            holder.cameraButton = (ImageView) v.findViewById(R.id.iv_camera_lock);
            holder.addressView = (TextView) v.findViewById(R.id.tv_address_lock);
            holder.unlockBar = (UnlockBar) v.findViewById(R.id.iv_unlock);

            // Captures this page's clock views so updateTime and the tick receiver write here.
            time = holder.hourView;
            ampm = holder.ampmView;

            holder.unlockBar.reset();
            holder.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockCallback != null) {
                        unlockCallback.dismiss();
                    }
                }
            });
            // Returning false keeps the event flowing to UnlockBar's own touch handling, while the
            // callback first stops the pager from taking the drag. This listener does not check
            // unlockCallback for null.
            holder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            unlockCallback.disallowPageInterception();
                            return false;
                        }
                    });

            holder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, with true, and then the dialog is shown on top.
                    clickListener.onItemClick(v, true);
                    showSettingsDialog(holder, v);
                }
            });
            holder.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, true);
                }
            });
            if (weather != null) {
                Currently now = weather.getCurrently();
                // The first daily entry is taken as today and supplies the max and min
                // temperatures.
                DataDay today = weather.getDaily().getData().get(0);
                holder.unlockBar.setContentDescription("Gif");

                holder.addressView.setText(address);
                holder.dayView.setText(DateFormats.formatLocaleDate(context));
                holder.summaryView.setText(WeatherUtils.translateSummary(now.getSummary(), context));
                holder.thumbnailView.setImageResource(WeatherUtils.getIconResource(now.getIcon()));
                updateTime();

                // Wind unit 0, the default, converts to km/h; 1 shows the raw value as mi/h, for
                // example 7.6 gives "8 mi/h"; any other value converts to m/s.
                int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
                if (windUnit == 0) {
                    holder.windSpeedView.setText(Math.round(WeatherUtils.mphToKmh(now.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                } else if (windUnit == 1) {
                    holder.windSpeedView.setText(Math.round(now.getWindSpeed()) + " mi/h");
                } else {
                    holder.windSpeedView.setText(Math.round(WeatherUtils.mphToMs(now.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                }

                // Fahrenheit shows the raw values rounded, so the source temperatures are in
                // Fahrenheit. Celsius converts each one with toCelsius.
                if (isF) {
                    holder.temperatureView.setText("" + Math.round(now.getTemperature()));
                    holder.maxTempView.setText(context.getString(R.string.max_temperature) + Math.round(today.getTemperatureMax()));
                    holder.minTempView.setText(context.getString(R.string.min_temperature) + Math.round(today.getTemperatureMin()));
                    holder.unitView.setText("f");
                } else {
                    holder.unitView.setText("c");
                    // Rounded Celsius values from 1 to 9 get a leading zero: 7.4 rounds to 7 and
                    // shows "07". Zero and negatives are not padded: -3 shows "-3".
                    if ((Math.round(WeatherUtils.toCelsius(now.getTemperature())) < 10) & (Math.round(WeatherUtils.toCelsius(now.getTemperature())) > 0)) {
                        holder.temperatureView.setText("0" + Math.round(WeatherUtils.toCelsius(now.getTemperature())));
                    } else {
                        holder.temperatureView.setText("" + Math.round(WeatherUtils.toCelsius(now.getTemperature())));
                    }

                    holder.maxTempView.setText(context.getString(R.string.max_temperature) + Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())));
                    holder.minTempView.setText(context.getString(R.string.min_temperature) + Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())));
                }

                ArrayList<DataHour> hourlyTemps = weather.getHourly().getData();

                // Passing this adapter as the touch listener makes hourly item touches reach
                // onItemTouch.
                RecyclerView.Adapter<HourlyAdapter.HourHolder> hourlyAdapter = new HourlyAdapter(context, hourlyTemps, timeOffset, isF, time12h , null, LockScreenPagerAdapter.this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.hourlyRecycler.setLayoutManager(layoutManager);
                holder.hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
                holder.hourlyRecycler.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when weather is null, leaving the inflated layout unfilled. Unlike
     * bindBannerViews there is no try here, so an exception reaches instantiateItem.
     */
    private void bindDetailViews(View v, final LockViewHolder holder) {
        if (weather != null) {
            boolean isF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean time12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            holder.topAdContainer = (LinearLayout) v.findViewById(R.id.ll_native_adview_lock_top);
            holder.bottomAdContainer = (LinearLayout) v.findViewById(R.id.ll_native_adview_lock_botton);
            holder.detailTempView = (TextView) v.findViewById(R.id.tv_temperature_lock_details);
            holder.detailUnitView = (TextView) v.findViewById(R.id.tv_type_temperature_details);
            holder.detailMaxView = (TextView) v.findViewById(R.id.tv_temperature_max_lock_details);
            holder.detailMinView = (TextView) v.findViewById(R.id.tv_temperature_min_lock_details);
            holder.windView = (TextView) v.findViewById(R.id.tv_wind_details);
            holder.detailWindSpeedView = (TextView) v.findViewById(R.id.tv_wind_speed_details);
            holder.detailSummaryView = (TextView) v.findViewById(R.id.tv_summary_details);
            holder.precipIcon = (ImageView) v.findViewById(R.id.iv_precip_type_lock_details);
            holder.dailyList = (RecyclerView) v.findViewById(R.id.rv_day_lock_details);
            holder.hourlyList = (RecyclerView) v.findViewById(R.id.rv_hour_lock_details);
            holder.nameView = (TextView) v.findViewById(R.id.tv_name_lock);
            holder.humidityView = (TextView) v.findViewById(R.id.tvHumidityLock);
            holder.precipView = (TextView) v.findViewById(R.id.tvPrecipitationLock);
            holder.windChillView = (TextView) v.findViewById(R.id.tvWindChillLock);
            holder.sunriseView = (TextView) v.findViewById(R.id.tvSunriseLock);
            holder.dewPointView = (TextView) v.findViewById(R.id.tvDewPointLock);
            holder.cloudCoverView = (TextView) v.findViewById(R.id.tvCloudCoverLock);
            holder.pressureView = (TextView) v.findViewById(R.id.tvPressureLock);
            holder.sunsetView = (TextView) v.findViewById(R.id.tvSunsetLock);
            holder.weatherIcon = (ImageView) v.findViewById(R.id.iv_weather_details_lock);
            holder.shareButton = (ImageView) v.findViewById(R.id.iv_share_details_lock);
            holder.rateButton = (ImageView) v.findViewById(R.id.iv_rate_details_lock);

            Currently now = weather.getCurrently();
            ArrayList<DataDay> futureDays = weather.getDaily().getData();
            ArrayList<DataHour> hourlyTemps = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);
            String weatherTimeZone = weather.getTimezone();

            holder.nameView.setText(address);
            holder.nameView.setSelected(true);

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, true);
                }
            });

            holder.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, true);
                }
            });

            // Cloud cover is multiplied by 100 and rounded: 0.43 shows "43 %". Humidity below is
            // handled the same way.
            holder.cloudCoverView.setText(Math.round((now.getCloudCover() * 100)) + " " + "%");

             holder.precipIcon.setImageResource(WeatherUtils.getIconResource(now.getIcon()));
            holder.weatherIcon.setImageResource(WeatherUtils.getIconResource(now.getIcon()));
            holder.humidityView.setText(Math.round((now.getHumidity() * 100)) + " " + "%");
            // Pressure unit defaults to 1, which shows hPa rounded. 0 gives mmHg, 2 gives atm, and
            // anything else gives mbar. The converted values are concatenated as returned, without
            // rounding here.
            int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", context, 1);
            if (pressureUnit == 0) {
                holder.pressureView.setText(WeatherUtils.hpaToMmHg(now.getPressure()) + " " + context.getString(R.string.mmhg_str));
            } else if (pressureUnit == 1) {
                holder.pressureView.setText(Math.round(now.getPressure()) + " " + context.getString(R.string.hpa_str));
            } else if (pressureUnit == 2) {
                holder.pressureView.setText(WeatherUtils.hpaToAtm(now.getPressure()) + " " + context.getString(R.string.atm_str));
            } else {
                holder.pressureView.setText(WeatherUtils.hpaToMbar(now.getPressure()) + " " + context.getString(R.string.mbar_str));
            }

            // Dew point follows the same Fahrenheit or Celsius choice as the temperatures.
            holder.dewPointView.setText(Math.round(isF ? now.getDewPoint() : WeatherUtils.toCelsius(now.getDewPoint())) + "");
            holder.detailSummaryView.setText(WeatherUtils.translateSummary(now.getSummary(), context));
            holder.windView.setText(WeatherUtils.getWindDirection(now.getWindBearing(), context));
            if (!time12h) {
                // Sunrise and sunset are seconds, multiplied by 1000 into milliseconds and
                // formatted with timeOffset, so they show the location's clock rather than the
                // device's.
                holder.sunriseView.setText(DateFormats.formatDateTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                holder.sunsetView.setText(DateFormats.formatDateTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                holder.sunriseView.setText(DateFormats.formatDateTime(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                holder.sunsetView.setText(DateFormats.formatDateTime(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }
            int windUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", context, 0);
            if (windUnit == 0) {
                holder.detailWindSpeedView.setText(Math.round(WeatherUtils.mphToKmh(now.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (windUnit == 1) {
                holder.detailWindSpeedView.setText(Math.round(now.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            } else {
                holder.detailWindSpeedView.setText(Math.round(WeatherUtils.mphToMs(now.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
            }

            // Precipitation unit 0, the default, converts to millimetres, and "#.######" keeps up
            // to six decimals while dropping trailing zeros. Otherwise inches are shown with
            // exactly four decimals in the default locale, for example 0.0123 gives "0.0123".
            if (PreferenceHelper.getIntSPR("key_precipitation_unit", context, 0) == 0) {
                DecimalFormat df = new DecimalFormat("#.######");
                holder.precipView.setText(df.format(WeatherUtils.inchToMm(now.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));
            } else {
                holder.precipView.setText(String.format("%.4f", now.getPrecipIntensity()) + " " + context.getString(R.string.inch_str));
            }

            // The wind-chill view shows the apparent temperature in the chosen unit.
            if (isF) {
                holder.windChillView.setText(Math.round(now.getApparentTemperature()) + "");
                holder.detailUnitView.setText("f");
                holder.detailTempView.setText(Math.round(now.getTemperature()) + "");
                holder.detailMinView.setText(Math.round(today.getTemperatureMin()) + "");
                holder.detailMaxView.setText(Math.round(today.getTemperatureMax()) + "");
            } else {
                holder.windChillView.setText(Math.round(WeatherUtils.toCelsius(now.getApparentTemperature())) + "");
                holder.detailUnitView.setText("c");
                if ((Math.round(WeatherUtils.toCelsius(now.getTemperature())) < 10) & (Math.round(WeatherUtils.toCelsius(now.getTemperature())) > 0)) {
                    holder.detailTempView.setText("0" + Math.round(WeatherUtils.toCelsius(now.getTemperature())));
                } else {
                    holder.detailTempView.setText(Math.round(WeatherUtils.toCelsius(now.getTemperature())) + "");
                }

                holder.detailMinView.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
                holder.detailMaxView.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            }

            RecyclerView.Adapter<HourlyAdapter.HourHolder> hourlyAdapter = new HourlyAdapter(context, hourlyTemps, timeOffset, isF, time12h,null, LockScreenPagerAdapter.this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.hourlyList.setLayoutManager(layoutManager);
            holder.hourlyList.setItemAnimator(new DefaultItemAnimator());
            holder.hourlyList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();


            // The daily list gets the weather's time zone string, not timeOffset, to label its
            // days.
            final RecyclerView.Adapter<DayForecastAdapter.DayViewHolder> dailyAdapter = new DayForecastAdapter(context, futureDays, weatherTimeZone, isF,null, null);
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.dailyList.setLayoutManager(dayLayoutManager);
            holder.dailyList.setItemAnimator(new DefaultItemAnimator());
            holder.dailyList.setNestedScrollingEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 600 is in pixels, and this minimum height is applied only on Android 6.0 and
                // later.
                holder.dailyList.setMinimumHeight(600);
            }
            holder.dailyList.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();

        }
    }

    /**
     * The alarm is set for H:M:S today, or tomorrow if that time has already passed, and then
     * repeats daily. The id is the PendingIntent request code, and FLAG_CANCEL_CURRENT replaces
     * any earlier alarm with the same id.
     */
    private void scheduleAlarm(int id, int H, int M, int S) {
        // The hour is passed as an extra to AlarmService; the other values only set the trigger
        // time.
        Intent intent = new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", H);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, H);
        calendar.set(Calendar.MINUTE, M);
        calendar.set(Calendar.SECOND, S);
        // Using <= means a time equal to now also moves to tomorrow. At 13:00, H = 12 schedules
        // tomorrow at 12:M:S.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    /**
     * m is 0 to 4 and s is 0 to 58, so all three alarms share the same minute, 6 to 10, and the
     * same second. With m = 2 and s = 30 they fire daily at 06:08:30, 12:08:30 and 18:08:30 under
     * request codes 111, 112 and 113.
     */
    private void scheduleDailyNotifications() {
        int h = 6;
        int m = new Random().nextInt(5);
        int s = new Random().nextInt(59);
        scheduleAlarm(111, h, m + 6, s);
        scheduleAlarm(112, h + 6, m + 6, s);
        scheduleAlarm(113, h + 12, m + 6, s);
    }

    /**
     * Rebuilds PendingIntents for AlarmService with the same three request codes that
     * scheduleDailyNotifications uses. Intent matching ignores extras, so the missing HOUR_OF_DAY
     * extra does not change which intent is matched.
     */
    private void cancelDailyNotifications() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Builds the dialog once per holder, then on every call re-syncs both toggles from preferences
     * and reattaches their listeners before showing it.
     */
    private void showSettingsDialog(final LockViewHolder holder, final View v) {

        if (holder.settingsDialog == null) {
            holder.settingsDialog = new Dialog(context);
            holder.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialog = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must come before setContentView, or Android throws.
            holder.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // An overlay window type is needed because a Service context has no activity
            // window token to attach a dialog to; Android 8 and later accept only this one.
            holder.settingsDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.settingsDialog.setContentView(dialog);
            holder.settingsDialog.setCancelable(true);
            WeatherUtils.applyDialogSize(context, dialog, 90, -1);
        }
        ToggleButton lockScreenToggle = holder.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton notificationToggle = holder.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView doneButton = holder.settingsDialog.findViewById(R.id.tvDoneLock);


        // On the first show no listener is attached yet, so syncing the toggles here starts no
        // service and schedules no alarm. On later shows the previous listeners are still
        // attached, so a stored value that differs from the toggle fires them.
        notificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        lockScreenToggle.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // The notification toggle accepts taps only when NotificationChecker reports notifications
        // enabled.
        if (notificationSettings.isNotificationEnabled()) {
            notificationToggle.setClickable(true);
        } else {
            notificationToggle.setClickable(false);
        }


        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The service state and the saved preference change together, so the toggle's
                // stored value matches the LockScreen service.
                if (isChecked) {
                    startLockScreenService();
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockScreenService();
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-checked at change time. When notifications are off, a toast is shown and
                // neither the alarms nor the saved value change, although the toggle has already
                // flipped.
                if (notificationSettings.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleDailyNotifications();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelDailyNotifications();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is told with false here, unlike the true passed on opening.
                clickListener.onItemClick(v, false);
                // After dismissing, the dialog broadcasts the unlock action once, so the app's
                // toggles follow the choices made here.
                holder.settingsDialog.dismiss();
                sendUnlockBroadcast();
            }
        });

        holder.settingsDialog.show();

    }

    private void sendUnlockBroadcast() {
        // Implicit broadcast carrying only this action string, delivered to whichever receivers
        // are registered for it.
        context.sendBroadcast(new Intent("com.weather.chanel.pandevaccu.forecast.unlock"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view. Because of POSITION_NONE this also runs on every refreshPages
        // rebuild.
        container.removeView((View) object);
        // Unsubscribes from all three notifiers on each page removal. Only the constructor
        // subscribes, so after a rebuild this adapter no longer receives those events.
        AdHolder.screenOnNotifier.removeListener(this);
        AdHolder.screenOffNotifier.removeListener(this);
        AdHolder.dayChangeNotifier.removeListener(this);
    }

}
