/*
 * Binds a RecyclerView of hourly precipitation cells from item_hourly. Each cell shows the weather
 * icon, a precipitation probability with a snow or rain icon, and a time label. On every bind the
 * time label's width is set to fit a 24-hour or a 12-hour string, converted from dp with the
 * stored context. Clicks and touches on a cell's layout are passed to the listeners given at
 * construction.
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

import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataHour;
import com.weather.chanel.pandevaccu.forecast.util.DateFormats;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.weather.ClickListener;
import com.weather.chanel.pandevaccu.forecast.weather.PageTouchListener;

import java.util.ArrayList;

public class HourlyRainAdapter extends RecyclerView.Adapter<HourlyRainAdapter.RainHourHolder> {
    /**
     * Kept for the dp-to-pixel conversion that onBindViewHolder performs on every bind.
     */
    protected Context context;
    private ArrayList<DataHour> hours;
    private ClickListener clickListener;
    private PageTouchListener touchListener;
    private int timeZoneOffset = 0;
    private boolean use12HourClock;

    /**
     * Stores the context, the time settings and the listeners; these cells show no temperature.
     */
    public HourlyRainAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean fahrenheit,
                             boolean use12HourClock, ClickListener clickListener, PageTouchListener touchListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public RainHourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly, parent, false);
        return new RainHourHolder(view);
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    @Override
    public void onBindViewHolder(RainHourHolder holder, final int position) {
        DataHour hour = hours.get(position);
        holder.iconImage.setImageResource(WeatherUtils.getIconResource(hour.getIcon()));
        // The probability is a fraction shown as a rounded percent: 0.375 gives 37.5, which rounds
        // to "38%". A snow type in any letter case picks the snow icon, and anything else,
        // including null, picks rain. If any step throws, the whole probability row is hidden.
        try {
            holder.rainChanceText.setText(Math.round((hour.getPrecipProbability() * 100.0)) + "%");
            if (hour.getPrecipType()!=null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            // Set visible on success because a recycled holder may have been hidden by an earlier
            // bind that threw.
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }
        // The cast requires the time view's parent to be a LinearLayout. The params object is
        // edited in place and then set back so that the new width takes effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
        if (!use12HourClock) {
            // 50 dp fits a 24-hour "HH:mm" label. 12-hour labels get 70 dp for the added marker,
            // which is lowercased and stripped of dots, so "PM" and "P.M." both show as "pm".
            params.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.timeText.setText(
                    DateFormats.formatDateTime(hour.getTime() * 1000L, this.timeZoneOffset, "HH:mm"));
        } else {
            params.width = UtilsLib.convertDPtoPixel(context, 70);
            holder.timeText.setText(
                    DateFormats.formatDateTime(hour.getTime() * 1000L, this.timeZoneOffset, "hh:mm a")
                            .toLowerCase().replaceAll("\\.", ""));
        }
        holder.timeText.setLayoutParams(params);

        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, false);
                }
            }
        });

        // Returning false lets the touch go on to the click listener. touchListener is called
        // without a null check, so one must be passed to the constructor.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchListener.onItemTouch(view, position);
                return false;
            }
        });
    }

    /**
     * ViewHolder for the HourlyRainAdapter RecyclerView
     */
    public class RainHourHolder extends RecyclerView.ViewHolder {
        /**
         * Views are found once per holder; binding changes only their content, their visibility
         * and the time view's width.
         */
        public TextView timeText;
        public TextView rainChanceText;
        public ImageView iconImage;
        public ImageView rainChanceIcon;
        private LinearLayout hourLayout;
        public LinearLayout rainChanceLayout;

        public RainHourHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tvHourItem);
            iconImage = itemView.findViewById(R.id.ivIconHourly);
            rainChanceText = itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = itemView.findViewById(R.id.ivIconRainChance);
            hourLayout = itemView.findViewById(R.id.ll_hour);
            rainChanceLayout = itemView.findViewById(R.id.llRainChance);
        }
    }
}
