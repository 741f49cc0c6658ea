/*
 * Binds forecast days to item_day rows showing a date label, a summary icon and maximum and
 * minimum temperatures. Each temperature is rounded to a whole number and converted through
 * WeatherUtils.toCelsius unless Fahrenheit display is chosen. Values from 0 to 9 are padded to two
 * digits. The two listeners are separate: a tap on the row container goes to the rain listener,
 * and a tap on the date label goes to the day listener with the row position.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.weather.ClickListener;
import com.weather.chanel.pandevaccu.forecast.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * RecyclerView Adapter that shows one row per forecast day
 */
public class DayForecastAdapter extends RecyclerView.Adapter<DayForecastAdapter.DayViewHolder>
{
    private ArrayList<DataDay> days;

    /**
     * When true, the stored temperatures are shown as they are. When false, they are passed
     * through WeatherUtils.toCelsius first.
     */
    private boolean useFahrenheit;

    private String timeZoneId;

    protected Context context;

    private ClickListener rainClickListener;

    private ItemClickListener dayClickListener;

    public DayForecastAdapter(Context context, ArrayList<DataDay> days,
                              String timeZoneId, boolean useFahrenheit, ClickListener rainClickListener, ItemClickListener dayClickListener)
    {

        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.useFahrenheit = useFahrenheit;
        this.rainClickListener = rainClickListener;
        this.dayClickListener = dayClickListener;
    }

    @Override
    public int getItemCount()
    {
        return days.size();
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position)
    {
        DataDay dataDay = days.get(position);

        // Unlike the daily list, the stored time is passed without scaling, together with the
        // context, to another formatDate overload.
        String sDay = WeatherUtils.formatDate(
                dataDay.getTime(), timeZoneId, context);

        // The date is underlined only when a day listener exists, which is the listener that the
        // label's tap reaches.
        if (dayClickListener != null)
        {
            Spanned spanned;
            // From Android N the HTML parser takes a mode flag. Older versions only offer the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                spanned = Html.fromHtml("<u>" + sDay + "</u>", Html.FROM_HTML_MODE_LEGACY);
            else
                spanned = Html.fromHtml("<u>" + sDay + "</u>");

            holder.dayText.setText(spanned);
        }
        else
            holder.dayText.setText(sDay);

        holder.iconView.setImageResource(
                WeatherUtils.getIconResource(dataDay.getIcon()));

        // These rounded values only decide the padding. The shown text rounds the same source
        // again, so the test and the text agree. For example, 7.4 becomes "07", 9.6 rounds to 10
        // and shows "10", and -3 shows "-3" because negatives are never padded.
        long max = Math.round(dataDay.getTemperatureMax());
        long min = Math.round(dataDay.getTemperatureMin());
        long maxC = Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMax()));
        long minC = Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMin()));

        if (useFahrenheit)
        {
            if (min < 10 && min >= 0)
                holder.minTempText.setText("0" + Math.round(dataDay.getTemperatureMin()));
            else
                holder.minTempText.setText(Math.round(dataDay.getTemperatureMin()) + "");

            if (max < 10 && max >= 0)
                holder.maxTempText.setText("0" + Math.round(dataDay.getTemperatureMax()));
            else
                holder.maxTempText.setText(Math.round(dataDay.getTemperatureMax()) + "");
        }
        else
        {
            // Celsius mode tests and shows the converted, rounded value, so the padding follows
            // the number on screen and not the stored one.
            if (maxC < 10 && maxC >= 0)
                holder.maxTempText.setText("0" + Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMax())));
            else
                holder.maxTempText.setText(Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMax())) + "");

            if (minC < 10 && minC >= 0)
                holder.minTempText.setText("0" + Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMin())));
            else
                holder.minTempText.setText(Math.round(WeatherUtils.toCelsius(dataDay.getTemperatureMin())) + "");

        }

        // Both handlers are replaced on every bind, so a recycled holder keeps none of its
        // previous row's listeners. A null listener makes the tap do nothing.
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (rainClickListener != null)
                    rainClickListener.onItemClick(v, false);
            }
        });

        // The position is fixed when the row is bound and reaches the day listener together with
        // the view and false.
        holder.dayText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dayClickListener != null)
                    dayClickListener.onRowClick(v, position, false);
            }
        });

    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);

        return new DayViewHolder(v);
    }


    public class DayViewHolder extends RecyclerView.ViewHolder
    {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public ImageView iconView;
        public RelativeLayout container;

        public DayViewHolder(View itemView)
        {
            super(itemView);
            dayText = itemView.findViewById(R.id.tvDayItem);
            minTempText = itemView.findViewById(R.id.tvMinTemperature);
            maxTempText = itemView.findViewById(R.id.tvMaxTemperature);
            iconView = itemView.findViewById(R.id.ivIconDay);
            container = itemView.findViewById(R.id.rl_day);

        }
    }
}
