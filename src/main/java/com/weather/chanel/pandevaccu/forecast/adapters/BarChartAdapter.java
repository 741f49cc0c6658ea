package com.weather.chanel.pandevaccu.forecast.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.models.BarChartItem;

import java.util.List;

/**
 * Shows one bar per BarChartItem, with its min and max labels. Each bar's height is scaled against
 * a fixed 165dp graph height.
 */
public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarChartViewHolder>
{
    private List<BarChartItem> items;
    private Context context;

    /**
     * Constructor.
     *
     * @param context - the calling Activity or Application context
     * @param items   - the list of ChartItems to be displayed
     */
    public BarChartAdapter(Context context, List<BarChartItem> items)
    {
        this.context = context;
        // The list is kept by reference, so later changes by the caller show up only after a
        // notify call.
        this.items = items;
    }

    /**
     * Gets how many items we have.
     */
    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Link our ViewHolder with the XML layout, by
     * inflating it.
     */
    @Override
    public BarChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_chart_daily, parent, false);

        return new BarChartViewHolder(view);

    }

    /**
     * Fills the ViewHolder with the min/max temperatures and bar height
     * of the item at the given position.
     */
    @Override
    public void onBindViewHolder(BarChartViewHolder holder, int position)
    {
        StringBuilder tempMin = new StringBuilder();
        StringBuilder tempMax = new StringBuilder();
        tempMin.append(" ").append(items.get(position).min);
        tempMax.append(" ").append(items.get(position).max);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The degree mark is added only on Lollipop and newer; older versions show the bare
            // number.
            tempMin.append("ᵒ");
            tempMax.append("ᵒ");
        }
        // trim() drops the leading space appended above, leaving e.g. "12ᵒ".
        holder.minTempText.setText(tempMin.toString().trim());
        holder.maxTempText.setText(tempMax.toString().trim());
        setBarHeight(holder.barView, items.get(position));

    }

    /**
     * Set the height of the bar according to the item's progress.
     */
    private void setBarHeight(View barChart, BarChartItem barChartItem)
    {
        try
        {
            // Get the layout params of the bar view.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) barChart.getLayoutParams();
            // Get height of graph as a dimension.
            int maxPixels = UtilsLib.convertDPtoPixel(context, 165);

            // Scale the full height by progress out of progressMax.
            int actualPixels = maxPixels * barChartItem.progress / barChartItem.progressMax;
            // Update the height of the ImageView.
            layoutParams.height = actualPixels;
            // Update the ImageView.
            barChart.setLayoutParams(layoutParams);

        }
        catch (Exception ex)
        {
            // On any failure the bar keeps its current height, which on a recycled holder is the
            // height of a previous item.
            DebugLog.loge(ex);
        }
    }

    /**
     * RecyclerView's ViewHolder class that holds the layout and fields
     * for each item
     */
    public class BarChartViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * Views are looked up once per inflated row, so binding does no findViewById calls.
         */
        public TextView maxTempText;
        public TextView minTempText;
        public ImageView barView;

        public BarChartViewHolder(View itemView)
        {
            super(itemView);
            maxTempText = itemView.findViewById(R.id.tv_temp_max);
            minTempText = itemView.findViewById(R.id.tv_temp_min);
            barView = itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
