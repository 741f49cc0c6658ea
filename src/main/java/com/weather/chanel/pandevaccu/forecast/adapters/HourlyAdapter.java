/*
 * Binds a RecyclerView of hourly forecast cells, one item_hour_view per DataHour, each showing the
 * weather icon, a rounded temperature and a time label. The display options are set when the
 * adapter is built: Fahrenheit or Celsius, 12- or 24-hour clock, the time zone offset, and whether
 * temperatures are hidden. Every bind reapplies these options to the recycled holder. Taps and
 * touches on a cell's layout are passed on to the optional ClickListener and PageTouchListener.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.weather.ClickListener;
import com.weather.chanel.pandevaccu.forecast.weather.PageTouchListener;

import java.util.ArrayList;

/**
 * RecyclerView adapter showing hourly forecast items
 */

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourHolder> {

    /**
     * Held by reference. getItemCount and onBindViewHolder read it directly, so it must be
     * non-null.
     */
    private ArrayList<DataHour> hours;
    private ClickListener clickListener;
    private PageTouchListener touchListener;
    private int timeZoneOffset = 0;
    private boolean use12HourClock;
    private boolean fahrenheit;
    /**
     * Defaults to false, so the seven-argument constructor always shows temperatures.
     */
    private boolean hideTemperatures = false;

    /**
     * The context argument is not stored; cells are inflated from the parent's context in
     * onCreateViewHolder.
     */
    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean fahrenheit,
                         boolean use12HourClock, ClickListener clickListener, PageTouchListener touchListener) {
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.fahrenheit = fahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean fahrenheit,
                         boolean use12HourClock, ClickListener clickListener, PageTouchListener touchListener,
                         boolean hideTemperatures) {
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.fahrenheit = fahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        this.hideTemperatures = hideTemperatures;
    }


    @Override
    public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the cell take its layout params from the
        // RecyclerView without being added to it. The RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour_view, parent, false);
        return new HourHolder(view);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    @Override
    public void onBindViewHolder(HourHolder holder, final int position) {
        final DataHour hour = hours.get(position);

        holder.iconImage.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));
        // The temperature is converted only when fahrenheit is false. Either way it is rounded to a
        // whole number.
        if (fahrenheit) {
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(hour.getTemperature()))));
        }

        // The text is filled in before this check, so a holder that was hidden earlier only needs
        // its visibility switched back. Both branches set visibility because a recycled holder may
        // come from either state.
        if (hideTemperatures) {
            holder.temperatureText.setVisibility(View.GONE);
            holder.degreeSymbol.setVisibility(View.GONE);
        } else {
            holder.temperatureText.setVisibility(View.VISIBLE);
            holder.degreeSymbol.setVisibility(View.VISIBLE);
        }

        // 24-hour cells use "HH:mm", for example 14:05. 12-hour cells use "hh:mm a" and strip
        // every literal dot, so a marker written as "p.m." becomes "pm".
        if (!use12HourClock) {
            holder.timeText.setText(
                    DateFormats.formatDateTime(hour.getTime() * 1000L, this.timeZoneOffset, "HH:mm"));
        } else {
            holder.timeText.setText(
                    DateFormats.formatDateTime(hour.getTime() * 1000L, this.timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }

          // A new listener is attached on each bind and replaces the one from the holder's
          // previous position. The click reports only the view and false, not the position.
          holder.hourLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                public void onClick(View view) {
                    if (clickListener!=null) {
                        clickListener.onItemClick(view, false);
                    }
                }
            });

        // Returning false leaves the event unconsumed, so the click listener above still fires
        // after the touch is reported.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (touchListener!=null) {
                    touchListener.onItemTouch(view, position);
                }
                return false;
            }
        });

    }

    /**
     * ViewHolder for the HourlyAdapter RecyclerView
     */
    public class HourHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder, and each bind changes only their content and
         * visibility.
         */
        public TextView timeText, temperatureText;
        private TextView degreeSymbol;
        public ImageView iconImage;
        private LinearLayout hourLayout;

        public HourHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tvHourItem);
            temperatureText = itemView.findViewById(R.id.tvTemperature);
            iconImage = itemView.findViewById(R.id.ivIconHourly);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            degreeSymbol = itemView.findViewById(R.id.degree_symbol);
        }
    }
}
