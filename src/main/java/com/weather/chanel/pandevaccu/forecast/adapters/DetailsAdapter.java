/*
 * Fills an AdapterView list with one detail row per forecast day, turning each DataDay into
 * label-plus-value text. The constructor sets the day list, the time zone name, the offset and the
 * Fahrenheit flag for the adapter's whole life. The wind speed, precipitation and pressure units
 * are instead read from stored preferences on every getView call, so a changed setting shows on
 * the next bind without a new adapter. getView inflates a row once and caches its views in a
 * DetailHolder kept as the row's tag. On every call it resets the content or visibility of each
 * cached view, so a recycled row never keeps an earlier day's values.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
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
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Backed directly by the list passed to the constructor, which is held by reference rather than
 * copied, so later changes to that list are what getCount and getItem see.
 */
public class DetailsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<DataDay> days;
    /**
     * The zone name goes to WeatherUtils.formatDate for the date line, while timeZoneOffset goes
     * to DateFormats.formatLongDate for the longer time line.
     */
    private String timeZone = "";
    private int timeZoneOffset = 0;
    /**
     * Set only in the constructor, so showing the other unit needs a new adapter.
     */
    private boolean fahrenheit;

    /**
     * Only stores references and builds no views until getView runs. The list must be non-null,
     * because getCount calls size on it directly.
     */
    public DetailsAdapter(Activity mActivity, ArrayList<DataDay> mDays, String strTimeZone, int timeZoneOffset, boolean fahrenheit, boolean windDirection, boolean histogram) {
        this.activity = mActivity;
        this.days = mDays;
        this.timeZone = strTimeZone;
        this.timeZoneOffset = timeZoneOffset;
        this.fahrenheit = fahrenheit;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same day only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailHolder holder = null;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // child views are looked up once. Later calls reuse the holder from the tag and skip every
        // findViewById.
        if (convertView == null) {
            holder = new DetailHolder();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_list_details_wethear, null);
            holder.timeHour = (TextView) convertView.findViewById(R.id.tvTimeHour);
            holder.dateHourly = (TextView) convertView.findViewById(R.id.tvDateHourly);
            holder.humidity = (TextView) convertView.findViewById(R.id.tvHumidity);
            holder.precipitation = (TextView) convertView.findViewById(R.id.tvPrecipitation);
            holder.windSpeed = (TextView) convertView.findViewById(R.id.tvWidSpeed);
            holder.precipProbability = (TextView) convertView.findViewById(R.id.tvPrecipProbability);
            holder.uvIndex = (TextView) convertView.findViewById(R.id.tvUvIndex);
            holder.windChill = (TextView) convertView.findViewById(R.id.tvWillChill);
            holder.dewPoint = (TextView) convertView.findViewById(R.id.tvDewPoint);
            holder.cloudCover = (TextView) convertView.findViewById(R.id.tvCloudCover);
            holder.pressure = (TextView) convertView.findViewById(R.id.tvPressure);
            holder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeather);
            holder.temperature = (TextView) convertView.findViewById(R.id.tvTemperature);
            holder.minTemperature = (TextView) convertView.findViewById(R.id.tvMinTemperature);
            holder.maxTemperature = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
            holder.windDirection = (TextView) convertView.findViewById(R.id.tvWindDrect);
            holder.day = (TextView) convertView.findViewById(R.id.tvDay);
            TextView tvTypeTemperature = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
            holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
            holder.minMaxLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
            holder.blurImage = convertView.findViewById(R.id.img_blur);
            // The tag is the only link from a recycled row back to its holder; without it the else
            // branch would read null from getTag.
            convertView.setTag(holder);
        } else {
            holder = (DetailHolder) convertView.getTag();
            Log.d("holder", holder + "");
        }
        // Visibility is set on every bind, not only at inflation. A recycled row therefore always
        // shows the date, day and min/max block and hides the blur overlay and the
        // single-temperature layout, whatever it showed before.
        holder.blurImage.setVisibility(View.GONE);
        holder.dateHourly.setVisibility(View.VISIBLE);
        DataDay dataDay = (DataDay) getItem(position);
        holder.day.setVisibility(View.VISIBLE);
        holder.temperatureLayout.setVisibility(View.GONE);
        holder.minMaxLayout.setVisibility(View.VISIBLE);
        // When fahrenheit is true, temperatures are shown as stored. Otherwise each goes through
        // toCelsius first. Both paths round to a whole number, e.g. 21.6 shows as "22".
        if (fahrenheit) {
            holder.windChill
                    .setText(activity.getText(R.string.details_weather_wind_chill) + " "
                            + String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
            holder.dewPoint.setText(activity.getString(R.string.DewPoint) + ": "
                    + String.valueOf(Math.round(dataDay.getDewPoint())));
            holder.maxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
            holder.minTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
        } else {
            holder.windChill
                    .setText(activity.getText(R.string.details_weather_wind_chill) + " "
                            + String.valueOf(Math.round(WeatherUtils.toCelsius(dataDay.getApparentTemperatureMax()))));
            holder.dewPoint.setText(activity.getString(R.string.DewPoint) + ": "
                    + String.valueOf(Math.round(WeatherUtils.toCelsius(dataDay.getDewPoint()))));
            holder.maxTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMax()))));
            holder.minTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMin()))));

        }

        // 0 = km/h, 1 = mi/h, otherwise m/s
        int windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", activity, 0);
        // The stored speed is treated as mph: the mi/h branch prints it after rounding only, for
        // example 12.6 shows as "13 mi/h". The km/h and m/s branches convert it first.
        if (windSpeedUnit == 0) {
            holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(WeatherUtils.mphToKmh(dataDay.getWindSpeed())) + " " + activity.getString(R.string.distance_km));
        } else if (windSpeedUnit == 1) {
            holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(dataDay.getWindSpeed()) + " mi/h");
        } else {
            holder.windSpeed.setText(activity.getString(R.string.details_weather_wind_speed) + " "
                    + Math.round(WeatherUtils.mphToMs(dataDay.getWindSpeed())) + " " + activity.getString(R.string.distance_mpers));
        }


        // 0 = millimetres, otherwise inches
        if (PreferenceHelper.getIntSPR("key_precipitation_unit", activity, 0) == 0) {
            // The value is treated as inches and converted by inchToMm first. The pattern prints
            // up to six fraction digits and drops trailing zeros, so 2.5 shows as "2.5" and 3.0 as
            // "3".
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            holder.precipitation.setText(activity.getString(R.string.details_weather_precipitation) + " "
                    + decimalFormat.format(WeatherUtils.inchToMm(dataDay.getPrecipIntensity())) + " " + activity.getString(R.string.mm_str));
        } else {
            // The inch branch always prints four decimals, for example 0.02 becomes "0.0200".
            // String.format uses the default locale, so the decimal separator may be a comma.
            holder.precipitation.setText(activity.getString(R.string.details_weather_precipitation) + " "
                    + String.format("%.4f", dataDay.getPrecipIntensity())
                    + " " + activity.getString(R.string.inch_str));
        }
        // Cloud cover is a fraction scaled to a percent: 0.374 × 100 = 37.4, which rounds to
        // "37%". Humidity and precipitation probability below use the same scaling.
        holder.cloudCover.setText(activity.getText(R.string.lbl_cloud_cover) + " " + Math.round((dataDay.getCloudCover() * 100.0)) + "%");
        String date = WeatherUtils.formatDate(dataDay.getTime(), timeZone, activity);

        // The day view stays visible but is blanked, so the date appears only in dateHourly.
        holder.day.setText("");
        holder.dateHourly.setText(date);
        // The L suffix keeps the product in long arithmetic, so a large time value multiplied by
        // 1000 cannot overflow int.
        holder.timeHour.setText(DateFormats.formatLongDate(dataDay.getTime() * 1000L, timeZoneOffset, activity));
        holder.humidity.setText(
                activity.getString(R.string.details_weather_humidity) + " " + Math.round(dataDay.getHumidity() * 100.0) + "%");
        // The snow check ignores letter case, so "Snow" and "SNOW" both pick the snow label, and
        // any other or null type picks the rain label. If anything in the block throws, the catch
        // falls back to the generic precipitation-probability string with the same percent value.
        try {
            if (dataDay.getPrecipType()!=null && dataDay.getPrecipType().toLowerCase().equals("snow"))
                holder.precipProbability.setText(WeatherHomeFragment.chanceOfSnowLabel + ": " + Math.round((dataDay.getPrecipProbability() * 100.0)) + "%");
            else
                holder.precipProbability.setText(WeatherHomeFragment.chanceOfRainLabel + ": " + Math.round((dataDay.getPrecipProbability() * 100.0)) + "%");
        } catch (Exception exception) {
            holder.precipProbability.setText(activity.getText(R.string.precip_probability_str) + " "
                    + Math.round((dataDay.getPrecipProbability() * 100.0)) + "%");
        }
        // The UV index is appended exactly as returned, without rounding.
        holder.uvIndex.setText(activity.getString(R.string.uv_index_str) + " " + dataDay.getUvIndex());
        // 0 = mmHg, 1 = hPa, 2 = atm, otherwise mbar
        int pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", activity, 1);
        // Only the hPa branch rounds; the mmHg, atm and mbar branches print the converter's result
        // as it comes. This preference defaults to 1, unlike the other unit settings, which
        // default to 0.
        if (pressureUnit == 0) {
            holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.hpaToMmHg(dataDay.getPressure()) + " " + activity.getString(R.string.mmhg_str));
        } else if (pressureUnit == 1) {
            holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + Math.round((dataDay.getPressure())) + " " + activity.getString(R.string.hpa_str));
        } else if (pressureUnit == 2) {
            holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.hpaToAtm(dataDay.getPressure()) + " " + activity.getString(R.string.atm_str));
        } else {
            holder.pressure.setText(activity.getString(R.string.details_weather_pressure) + " "
                    + WeatherUtils.hpaToMbar(dataDay.getPressure()) + " " + activity.getString(R.string.mbar_str));
        }

        // The single temperature view stays hidden, because day rows show only the min/max pair
        // filled in above.
        holder.temperature.setVisibility(View.GONE);
        holder.weatherIcon.setImageResource(WeatherUtils.getIconResource(dataDay.getIcon()));
        holder.windDirection
                .setText(activity.getString(R.string.details_weather_wind_direct) + " " + WeatherUtils
                        .getWindDirection(dataDay.getWindBearing(), activity));

        return convertView;
    }

    /**
     * A plain view cache stored as a row's tag. Its fields are package-private and are filled only
     * in getView's inflation branch.
     */
    public class DetailHolder {
        TextView timeHour, dateHourly, humidity, precipitation,
                windSpeed, precipProbability, uvIndex, windChill,
                dewPoint, cloudCover, pressure, temperature, minTemperature,
                maxTemperature, windDirection, day;
        ImageView weatherIcon;
        View blurImage;
        LinearLayout temperatureLayout, minMaxLayout;
    }

}
