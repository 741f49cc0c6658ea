/*
 * Feeds a ViewPager with one WeatherHomeFragment per saved address. With two or more addresses it
 * adds one page at each end so the pages wrap: page 0 shows the last address and the final page
 * shows the first. Fragments are built lazily in getItem and cached in a sparse array keyed by
 * page position. updateAllFragments empties that cache so every page is built again. The update
 * and bind methods change only fragments already cached.
 */
package com.weather.chanel.pandevaccu.forecast.adapters;

import android.os.Parcelable;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.weather.chanel.pandevaccu.forecast.fragments.WeatherHomeFragment;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;

import java.util.ArrayList;

/**
 * Adapter to show Location fragments in a ViewPager
 */
public class LocationPagerAdapter extends FragmentStatePagerAdapter
{
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Holds a null entry for each page until getItem builds its fragment, so the number of keys
     * matches getCount.
     */
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public LocationPagerAdapter(FragmentManager fragmentManager, ArrayList<Address> addresses)
    {
        super(fragmentManager);
        this.addresses = addresses;
        if (this.addresses == null)
            this.addresses = new ArrayList<>();
        populatePages();
    }

    private void populatePages()
    {
        fragments.clear();
        int size = addresses.size();
        // add two extra pages (last location before the first, first
        // location after the last) when more than 1 location exists
        int additionalPages = size > 1 ? 2 : 0;

        // For example, 3 addresses give 5 keys, 0 through 4, while one address gives a single key
        // and no wrap pages.
        for (int i = 0; i < size + additionalPages; i++)
        {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        int addressIndex = getAddressIndex(position);
        if (fragments.get(position) == null)
        {
            // The second argument is true for every page except position 1.
            WeatherHomeFragment f = WeatherHomeFragment.newInstance
                    (addresses.get(addressIndex),
                            position != 1, addressIndex);
            fragments.put(position, f);
        }

        return fragments.get(position);
    }

    /**
     * Get the index of address for fragment at current position
     *
     * @param position current fragment position
     * @return index
     */
    public int getAddressIndex(int position)
    {
        // With 3 addresses, pages 0 to 4 map to address indexes 2, 0, 1, 2, 0. With one address,
        // position 0 maps to index 0.
        int size = addresses.size();
        int addressIndex = size;
        if (position == 0)
        {
            addressIndex -= 1;
        }
        else if (position == size + 1)
        {
            addressIndex = 0;
        }
        else
            addressIndex = position - 1;
        return addressIndex;
    }

    @Override
    public int getCount()
    {
        int size = addresses.size();
        // two additional pages when more than one
        // location exists
        int additionalPages = size > 1 ? 2 : 0;
        return size + additionalPages;
    }

    public void updateFragmentAt(int position)
    {
        int size = addresses.size();
        // The wrap pages at 0 and size + 1 are skipped. Only pages 1 to size get a new address and
        // an ad visibility update, and the second setAddress argument is true only for address 0.
        boolean needsUpdate = true;
        int addressIndex = size;
        if (position == 0)
        {
            addressIndex -= 1;
            needsUpdate = false;
        }
        else if (position == size + 1)
        {
            addressIndex = 0;
            needsUpdate = false;
        }
        else
            addressIndex = position - 1;

        if (fragments.get(position) != null && needsUpdate)
        {
            ((WeatherHomeFragment) fragments.get(position)).setAddress(addresses.get(addressIndex),
                    addressIndex == 0);

            ((WeatherHomeFragment) fragments.get(position)).updateAdVisibility();

        }

    }

    /**
     * Uses the same mapping as updateFragmentAt but also covers the wrap pages and leaves ad
     * visibility alone. Pages with no cached fragment are skipped.
     */
    public void bindFragment(int position)
    {
        int size = addresses.size();
        int addressIndex = size;
        if (position == 0)
        {
            addressIndex -= 1;
        }
        else if (position == size + 1)
        {
            addressIndex = 0;
        }
        else
            addressIndex = position - 1;

        if (fragments.get(position) != null)
        {
            ((WeatherHomeFragment) fragments.get(position)).setAddress(addresses.get(addressIndex),
                    addressIndex == 0);

        }

    }

    /**
     * Rebuilds every page from the address list, which the caller changes in place before calling
     * this, so the page count follows the list.
     */
    public void updateAllFragments()
    {
        populatePages();
        notifyDataSetChanged();
    }

    /**
     * Pages dropped from the cache by updateAllFragments are removed and built again by getItem.
     */
    @Override
    public int getItemPosition(Object object)
    {
        // After populatePages every entry is null, so an existing fragment is not found and
        // POSITION_NONE makes the pager drop it. A fragment still cached keeps its key as its
        // position.
        int index = fragments.indexOfValue((Fragment) object);
        return index < 0 ? POSITION_NONE : fragments.keyAt(index);
    }

    public Fragment getFragmentAt(int position)
    {
        return fragments.get(position);
    }

    public int getAddressCount()
    {
        if (addresses == null)
            return 0;

        return addresses.size();
    }

    /**
     * Only ad visibility is refreshed, and only for real pages that have a cached fragment.
     */
    public void refreshFragment(int position)
    {
        int size = addresses.size();
        boolean needsUpdate = true;

        if (position == 0 || position == size + 1)
        {
            needsUpdate = false;
        }

        if (fragments.get(position) != null && needsUpdate)
        {
            ((WeatherHomeFragment) fragments.get(position)).updateAdVisibility();

        }

    }

    /**
     * No adapter state is handed to the ViewPager for saving.
     */
    @Override
    public Parcelable saveState()
    {
        return null;
    }
}
