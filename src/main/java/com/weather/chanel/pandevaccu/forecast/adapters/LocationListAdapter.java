/*
 * Shows saved locations by formatted address, in either a normal mode or a selection mode. In
 * normal mode each row has a delete button, which asks for confirmation and then removes that one
 * location from the list and from Preference storage; a row tap goes to the click listener. In
 * selection mode the delete buttons are hidden, and a row tap toggles that address in the selected
 * set and highlights it. Confirming a delete in this mode removes every selected address from
 * storage. Each removal ends by calling the change listener.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.chanel.accudev.forecast.R;
import com.weather.chanel.pandevaccu.forecast.database.Preference;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.weather.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show list of locations in a RecyclerView
 */
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder>
{
    private Context context;
    private boolean selectionMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Selection is keyed by the formatted address text, so rows with the same text share one
     * selected state.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private ItemClickListener clickListener;

    private LocationChangeListener changeListener;

    public LocationListAdapter(Context context, ArrayList<Address> addresses, boolean selectionMode, ItemClickListener clickListener, LocationChangeListener changeListener)
    {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.clickListener = clickListener;
        this.changeListener = changeListener;

    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder
    {

        private TextView addressText;
        private ImageView deleteButton;

        private LinearLayout container;

        public LocationViewHolder(View itemView)
        {
            super(itemView);
            addressText = itemView.findViewById(R.id.tvInfoLocation);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            container = itemView.findViewById(R.id.ll_my_location);
        }
    }

    @Override
    public int getItemCount()
    {

        return addresses.size();
    }

    /**
     * Only stored entries are removed here, one call per selected address string; the adapter's
     * own list is left as it is. The change listener must be non-null.
     */
    private void removeSelected()
    {
        for (int i = 0; i < selectedAddresses.size(); i++)
        {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        changeListener.onLocationsChanged();
    }

    public boolean isSelectionEmpty()
    {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_location, parent, false);

        return new LocationViewHolder(v);
    }

    /**
     * The list entry and the stored entry are removed at the same index, so both must be in the
     * same order.
     */
    private void removeItem(int position)
    {
        addresses.remove(position);
        Preference.removeAddressAt(context, position);
        notifyItemRemoved(position);
        // Rows from the removed position onward are bound again, so their click handlers pick up
        // their new, shifted positions.
        notifyItemRangeChanged(position, addresses.size());
        changeListener.onLocationsChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter what the adapter
     * treats as selected.
     */
    public List<String> getSelectedAddresses()
    {
        return selectedAddresses;
    }

    /**
     * Replaces the list without rebinding, so rows show the new selection only when they are next
     * bound.
     */
    public void setSelectedAddresses(List<String> selectedAddresses)
    {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode either way clears the selection and binds every row again, so delete buttons
     * and highlights match the mode.
     */
    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;

        selectedAddresses.clear();
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position)
    {
        // The background is reset first because holders are recycled; without this a highlight
        // from a selected row would stay on a reused one.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (selectionMode)
        {
            holder.deleteButton.setVisibility(View.GONE);

            if (selectedAddresses.contains(addresses.get(position).getFormatted_address()))
            {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        }
        else
        {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(addresses.get(position).getFormatted_address());
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmDelete(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The mode is read when the tap happens, not when the row was bound, so a mode
                // change applies before any rebind.
                if (selectionMode)
                {
                    toggleSelection(addresses.get(position).getFormatted_address());
                }
                else
                {
                    // The click listener must be non-null in normal mode.
                    clickListener.onRowClick(v, position, false);
                }
            }
        });

    }

    /**
     * Removes the address if it is present and adds it if not, then binds all rows again to update
     * their highlights.
     */
    private void toggleSelection(String address)
    {
        if (selectedAddresses.contains(address))
        {
            selectedAddresses.remove(address);
        }
        else
        {
            selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    /**
     * In selection mode the positive button ignores the position and deletes the whole selection.
     */
    public void confirmDelete(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);

        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                if (selectionMode)
                {
                    removeSelected();
                }
                else
                    removeItem(position);


            }
        });

        // The negative button adds nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

        builder.create().show();
    }

    public interface LocationChangeListener
    {
        void onLocationsChanged();
    }
}
