package com.weather.chanel.pandevaccu.forecast.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;

import java.util.ArrayList;

/**
 * The list of places the user saved, in the order shown on the locations screen.
 */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_SAVED_ADDRESS_LIST";

    /** The saved places; empty when none are saved. */
    public static ArrayList<Address> getAddressList(Context context) {
        @SuppressWarnings("unchecked")
        ArrayList<Address> list = (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
        return list == null ? new ArrayList<>() : list;
    }

    /** Adds a place at the end of the saved list. */
    public static void addAddress(Context context, Address address) {
        ArrayList<Address> list = getAddressList(context);
        list.add(address);
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }

    /** Deletes every saved place with this formatted address. */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> list = getAddressList(context);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (formattedAddress != null && formattedAddress.equals(list.get(i).getFormatted_address())) {
                list.remove(i);
            }
        }
        PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
    }

    /** Deletes the saved place at this position of getAddressList. */
    public static void removeAddressAt(Context context, int index) {
        ArrayList<Address> list = getAddressList(context);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            PreferenceHelper.saveObjectSPR(list, KEY_ADDRESS_LIST, context);
        }
    }
}
