/*
 * Renders a list of radar types as tappable rows in a RecyclerView and highlights the row whose
 * type matches a stored selection string. Each bind picks the active or the normal icon,
 * background and text color from that match. A tap only hands the row's RadarType to the listener
 * and does not move the highlight; the caller must call setSelectedType for that, which redraws
 * every row.
 */
package com.weather.chanel.pandevaccu.forecast.activities.radar.dropadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.activities.radar.RadarTypeListener;
import com.weather.chanel.pandevaccu.forecast.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {

    private List<RadarType> types;
    private RadarTypeListener listener;
    private Context context;
    /**
     * Compared case-insensitively against each RadarType.type; if it is null, no row matches and
     * every row draws in the normal style.
     */
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> types, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.types = types;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same item_menu_drop layout, so one view type serves all positions.
        return 0;
    }

    public void setSelectedType(String type) {
        this.selectedType = type;
        // Rebinds all rows so the old highlight clears and the new one appears in a single pass.
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        final RadarType radarType = types.get(position);
        holder.titleView.setText(radarType.title);
        // Example: selectedType "RAIN" highlights the row whose type is "rain". Both branches set
        // the icon, background and text color because holders are reused, so leaving any one of
        // them unset would carry over the previous row's style.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.containerView.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Replaced on each bind so a click reports the RadarType at the current position rather
        // than one captured by an earlier bind.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    /**
     * Caches the title, icon and container views once per inflated row so that binding does not
     * repeat the lookups.
     */
    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        ViewGroup containerView;

        public RadarTypeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_type_map_radar);
            iconView = view.findViewById(R.id.iv_type_map_radar);
            containerView = view.findViewById(R.id.view_type_radar_item);
        }
    }
}
