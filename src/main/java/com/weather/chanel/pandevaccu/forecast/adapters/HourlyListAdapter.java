/*
 * Fills each row of an hourly forecast list with one DataHour's values. getView reuses a recycled
 * row when one is offered and otherwise inflates a new one, keeping its child views in a
 * ViewHolder stored as the row's tag. Temperatures depend on the fahrenheit flag given at
 * construction. Wind, precipitation and pressure units are read from preferences on every bind, so
 * a changed setting shows on the next redraw. Time and date text come from DateFormats using the
 * stored offset.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.fragments.WeatherHomeFragment;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * List adapter for hourly forecast rows; each row shows one DataHour formatted by the unit and
 * clock settings passed in or read from preferences. The showPrecip flag, where the hourly screen
 * passes its distance setting, is not used: wind follows the wind-speed setting, as on the home
 * page.
 */
public class HourlyListAdapter extends BaseAdapter {

    /**
     * Offset handed to DateFormats along with each hour's time in milliseconds, so the clock time
     * and the date follow the forecast place rather than the device.
     */
    private int timeZoneOffset = 0;
    /**
     * When true, values are shown as they come; otherwise each one goes through
     * WeatherUtils.toCelsius, so the data is expected in Fahrenheit.
     */
    private boolean fahrenheit;
    private boolean use12HourClock;
    /**
     * The same list object the caller passed in; getCount and getItem read it directly.
     */
    private ArrayList<DataHour> hours;
    private Activity activity;

    public HourlyListAdapter(Activity ctx, ArrayList<DataHour> data, String timeZone, int timeZoneOffset,
                             boolean fahrenheit, boolean showPrecip, boolean use12HourClock) {
        activity = ctx;
        hours = data;
        this.timeZoneOffset = timeZoneOffset;
        this.fahrenheit = fahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Two view types are declared, but every row reports type 0, so any recycled row can be
     * rebound at any position.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return hours.size();
    }

    @Override
    public Object getItem(int position) {
        return hours.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as item ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        // Child views are looked up only once per inflated row; later binds reach them through the
        // tag, which saves repeated findViewById calls.
        if (view == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_list_details_wethear, null);

            viewHolder.tvTimeHour = view.findViewById(R.id.tvTimeHour);
            viewHolder.tvDateHourly = view.findViewById(R.id.tvDateHourly);
            viewHolder.tvHumidity = view.findViewById(R.id.tvHumidity);
            viewHolder.tvPrecipitation = view.findViewById(R.id.tvPrecipitation);
            viewHolder.tvWindSpeed = view.findViewById(R.id.tvWidSpeed);
            viewHolder.tvPrecipProbability = view.findViewById(R.id.tvPrecipProbability);
            viewHolder.tvUvIndex = view.findViewById(R.id.tvUvIndex);
            viewHolder.tvWindChill = view.findViewById(R.id.tvWillChill);
            viewHolder.tvDewPoint = view.findViewById(R.id.tvDewPoint);
            viewHolder.tvCloudCover = view.findViewById(R.id.tvCloudCover);
            viewHolder.tvPressure = view.findViewById(R.id.tvPressure);
            viewHolder.ivWeather = view.findViewById(R.id.ivWeather);
            viewHolder.tvTemperature = view.findViewById(R.id.tvTemperature);
            TextView tvMinTemperature = view.findViewById(R.id.tvMinTemperature),
                    tvMaxTemperature = view.findViewById(R.id.tvMaxTemperature);
            viewHolder.tvWindDirection = view.findViewById(R.id.tvWindDrect);
            viewHolder.tvDay = view.findViewById(R.id.tvDay);
            viewHolder.tvTypeTemperature = view.findViewById(R.id.tvTypeTemperature);
            viewHolder.llTemperature = view.findViewById(R.id.llTemperature);
            viewHolder.llMinMaxTemperature = view.findViewById(R.id.llMinMaxTemperature);
            viewHolder.imgBlur = view.findViewById(R.id.img_blur);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // These visibility settings are applied on every bind, so every row, recycled or new,
        // shows one temperature with its date and hides the day label, the min/max block and the
        // blur.
        viewHolder.imgBlur.setVisibility(View.GONE);
        viewHolder.tvDateHourly.setVisibility(View.VISIBLE);

        DataHour data = (DataHour) getItem(position);

        viewHolder.tvDay.setVisibility(View.GONE);
        viewHolder.llTemperature.setVisibility(View.VISIBLE);
        viewHolder.llMinMaxTemperature.setVisibility(View.GONE);

        // Math.round gives whole degrees, for example 68.5 shows as 69 with "F". The Celsius
        // branch rounds only after converting.
        if (fahrenheit) {
            viewHolder.tvDewPoint.setText(activity.getString(R.string.DewPoint) + ": " +
                    String.valueOf(Math.round(data.getDewPoint())));
            viewHolder.tvWindChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " +
                    String.valueOf(Math.round(data.getApparentTemperature())));
            viewHolder.tvTemperature.setText(String.valueOf(Math.round(data.getTemperature())));
            viewHolder.tvTypeTemperature.setText("F");

        } else {
            viewHolder.tvDewPoint.setText(activity.getString(R.string.DewPoint) + ": " +
                    String.valueOf(Math.round(WeatherUtils.toCelsius(data.getDewPoint()))));
            viewHolder.tvWindChill.setText(activity.getText(R.string.details_weather_wind_chill) + " " +
                    String.valueOf(Math.round(WeatherUtils.toCelsius(data.getApparentTemperature()))));
            viewHolder.tvTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(data.getTemperature()))));
            viewHolder.tvTypeTemperature.setText("C");


        }


        //por defecto 0 |,a esta al valor de kilometro por hora
        int wind_speed_unit = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);

        // Wind speed is held in mph. Setting 0 (the default) converts it to km/h, 1 shows it as
        // mi/h, and any other value converts it to m/s, each rounded to a whole number.
        if (wind_speed_unit == 0) {
            viewHolder.tvWindSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " +
                    (Math.round(WeatherUtils.mphToKmh(data.getWindSpeed()))) + " " + activity.getString(R.string.distance_km));

        } else if (wind_speed_unit == 1) {

            viewHolder.tvWindSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(data.getWindSpeed()) + " "
                    + "mi/h");

        } else {

            viewHolder.tvWindSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " " +
                    (Math.round(WeatherUtils.mphToMs(data.getWindSpeed()))) + " " + activity.getString(R.string.distance_mpers));

        }


        int precipitation_unit = PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0);

        // Unit 0 (the default) converts inches to millimetres. The "#.######" pattern keeps up to
        // six decimals and drops trailing zeros, so 2.5 mm prints as "2.5". The inch branch always
        // prints four decimals, for example "0.0125", with the device locale's decimal separator.
        if (precipitation_unit == 0) {
            DecimalFormat df = new DecimalFormat("#.######");
            viewHolder.tvPrecipitation.setText(activity.getString(R.string.details_weather_precipitation) + " " +
                    df.format(WeatherUtils.inchToMm(data.getPrecipIntensity())) + " " +
                    activity.getString(R.string.mm_str));
        } else {

            viewHolder.tvPrecipitation.setText(activity.getString(R.string.details_weather_precipitation) + " "
                    + String.format("%.4f", data.getPrecipIntensity()) + " "
                    + activity.getString(R.string.inch_str));
        }


        // The hour's time is in seconds; multiplying by 1000L turns it into milliseconds as a
        // long. In the 12-hour form, dots are stripped from the result, so a marker written "p.m."
        // shows as "pm".
        if (!use12HourClock) {
            viewHolder.tvTimeHour.setText(DateFormats.formatDateTime(
                    data.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            viewHolder.tvTimeHour.setText(DateFormats.formatDateTime(
                    data.getTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }

        viewHolder.tvDateHourly.setText(DateFormats.formatLongDate(
                data.getTime() * 1000L, timeZoneOffset, activity));


        // Cloud cover and humidity are fractions from 0 to 1, scaled to percent; for example, 0.64
        // shows as "64%".
        viewHolder.tvCloudCover.setText(activity.getText(R.string.lbl_cloud_cover) + " " +
                Math.round(data.getCloudCover() * 100) + "%");

        viewHolder.tvHumidity.setText(activity.getString(R.string.details_weather_humidity) + " " +
                Math.round(data.getHumidity() * 100) + "%");

        // The label says snow only when the precipitation type, in any case, is "snow"; a null or
        // other type uses the rain label. If anything in this block throws, the generic
        // probability label is used instead, with a space rather than a colon.
        try {
            if (data.getPrecipType() != null && data.getPrecipType().toLowerCase().equals("snow")) {
                viewHolder.tvPrecipProbability.setText(WeatherHomeFragment.chanceOfSnowLabel + ": "
                        + Math.round(data.getPrecipProbability() * 100) + "%");
            } else {
                viewHolder.tvPrecipProbability.setText(WeatherHomeFragment.chanceOfRainLabel + ": "
                        + Math.round(data.getPrecipProbability() * 100) + "%");
            }
        } catch (Exception e) {
            viewHolder.tvPrecipProbability.setText(activity.getText(R.string.precip_probability_str) + " " +
                    Math.round(data.getPrecipProbability() * 100) + "%");
        }

        viewHolder.tvUvIndex.setText(activity.getString(R.string.uv_index_str) + " " + data.getUvIndex());


        // Pressure is held in hPa. Setting 1 (the default) shows it rounded in hPa; 0 shows mmHg,
        // 2 shows atm, and any other value shows mbar, each printed as WeatherUtils returns it
        // with no rounding here.
        int pref_press_unit = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);

        if (pref_press_unit == 0) {
            viewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) +
                    " " + WeatherUtils.hpaToMmHg(data.getPressure()) + " " +
                    activity.getString(R.string.mmhg_str));
        } else if (pref_press_unit == 1) {
            viewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) +
                    " " + Math.round(data.getPressure()) + " " +
                    activity.getString(R.string.hpa_str));
        } else if (pref_press_unit == 2) {
            viewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) +
                    " " + WeatherUtils.hpaToAtm(data.getPressure()) + " " +
                    activity.getString(R.string.atm_str));
        } else {
            viewHolder.tvPressure.setText(activity.getString(R.string.details_weather_pressure) +
                    " " + WeatherUtils.hpaToMbar(data.getPressure()) + " " +
                    activity.getString(R.string.mbar_str));
        }


        // The icon resource is looked up from the hour's icon code, and the bearing is turned into
        // direction text by WeatherUtils.
        viewHolder.ivWeather.setImageResource(WeatherUtils.getIconResource(data.getIcon()));
        viewHolder.tvWindDirection.setText(activity.getString(R.string.details_weather_wind_direct) + " " +
                WeatherUtils.getWindDirection(data.getWindBearing(), activity));

        return view;

    }

    /**
     * Holds one row's views so that a recycled row can be rebound without searching its layout
     * again.
     */
    public class ViewHolder {


        TextView tvTypeTemperature, tvTimeHour, tvDateHourly, tvHumidity, tvPrecipProbability, tvPrecipitation,
                tvWindSpeed, tvWindChill, tvDewPoint, tvCloudCover, tvPressure, tvUvIndex, tvTemperature,
                tvWindDirection, tvDay;
        ImageView ivWeather;
        LinearLayout llTemperature, llMinMaxTemperature;
        View imgBlur;

    }
}
