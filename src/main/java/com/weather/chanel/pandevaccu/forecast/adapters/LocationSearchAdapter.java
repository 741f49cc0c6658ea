/*
 * Lists address search results in a ListView, showing each formatted address. A tap on the row
 * container goes to the click listener with the row's position. Rows are reused through
 * convertView, with a holder kept in the view's tag, so views are looked up only when a row is
 * first inflated.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * Adapter to show search results in a List
 */
public class LocationSearchAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<Address> addresses;
    private ItemClickListener clickListener;


    public LocationSearchAdapter(Context context, ArrayList<Address> addresses, ItemClickListener clickListener) {
        this.context = context;
        this.addresses = addresses;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return this.addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the row slot and not a particular address.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class SearchViewHolder {
        TextView addressText;

        LinearLayout container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SearchViewHolder holder;
        if (convertView == null) {
            holder = new SearchViewHolder();
            // Inflation happens only when there is no view to reuse.
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_search_location, null);
            holder.addressText = convertView.findViewById(R.id.tv_info_location_search);
            holder.container = convertView.findViewById(R.id.ll_item_search);

            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

       // Read at bind time, so a reused row shows the address for its current position.
       final Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());


        // A new listener replaces the old one on every call, so a recycled row never reports its
        // earlier position. The click listener must be non-null.
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               clickListener.onRowClick(v, position, false);
            }
        });

        return convertView;
    }

}
