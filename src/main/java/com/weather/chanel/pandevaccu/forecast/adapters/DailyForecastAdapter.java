/*
 * Binds a list of forecast days to item_daily rows, each showing a short weekday name, a summary
 * icon and a precipitation chance with a rain or snow icon. The time zone given at construction is
 * used for every row's date. Taps on a row's day container go to the click listener along with the
 * row position. The list is kept by reference, so changes to it show only after the caller
 * notifies the adapter.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.models.weather.DataDay;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.weather.ItemClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder>
{
    private ArrayList<DataDay> days;

    private String timeZoneId;

    private Context context;

    private ItemClickListener clickListener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days,
                                String timeZoneId, ItemClickListener clickListener)
    {

        this.context = context;
        this.days = days;
        this.timeZoneId = timeZoneId;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount()
    {
        return days.size();
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position)
    {
        DataDay dataDay = days.get(position);

        // The stored day time is multiplied by 1000 to get milliseconds, then formatted with the
        // pattern EEE, the date-format code for an abbreviated weekday name.
        String sDay = WeatherUtils.formatDate(
                dataDay.getTime() * 1000L, timeZoneId,
                "EEE");

        holder.dayOfWeekText.setText(sDay);
        holder.iconView.setImageResource(
                WeatherUtils.getIconResource(dataDay.getIcon()));

        // Any exception while filling the rain row hides its container, so that row shows no
        // chance at all instead of partly set values.
        try
        {
            // The probability is scaled to a whole percent: 0.35 becomes 35 and 0.004 becomes 0,
            // giving "35%" or "0%".
            holder.rainChanceText.setText(Math.round(dataDay.getPrecipProbability() * 100d) + "%");

            // Case is ignored, so "Snow" also picks the snow icon. A null or any other type gets
            // the rain icon.
            if (dataDay.getPrecipType() != null && dataDay.getPrecipType().toLowerCase().equals("snow"))
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            else
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);

            holder.rainChanceContainer.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            holder.rainChanceContainer.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the one from the holder's earlier row.
        // The position it carries is the one at bind time, and a null listener makes taps do
        // nothing.
        holder.dayContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (clickListener != null)
                {
                    clickListener.onRowClick(v, position, false);
                }
            }
        });
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new DailyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_daily, parent, false));
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView dayOfWeekText, rainChanceText;
        public ImageView iconView, rainChanceIcon;
        public RelativeLayout dayContainer;
        public LinearLayout rainChanceContainer;

        public DailyViewHolder(View v)
        {
            super(v);
            dayOfWeekText = v.findViewById(R.id.tv_day_of_week);
            iconView = v.findViewById(R.id.iv_summary);
            dayContainer = v.findViewById(R.id.rl_day_of_week);
            rainChanceText = v.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = v.findViewById(R.id.ivIconRainChance);
            rainChanceContainer = v.findViewById(R.id.llRainChance);
        }
    }
}
