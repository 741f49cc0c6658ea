/*
 * Moves a home-screen widget through the saved address list and keeps its choice in
 * WidgetStateCache. Each method reads the list from ApplicationModules, picks an index, and saves
 * that address's location key with the index for the widget, so a later read of the widget's
 * position returns it. The next and previous steps wrap at either end and then ask WeatherUtils to
 * redraw all widgets. The load step clamps instead of wrapping and returns the chosen address for
 * the caller to draw.
 */
package com.weather.chanel.pandevaccu.forecast.widgets;

import android.content.Context;

import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.database.ApplicationModules;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.models.location.Address;
import com.weather.chanel.pandevaccu.forecast.models.weather.WeatherEntity;

import java.util.List;

public class WidgetNavigator {
    /**
     * Returns whatever ApplicationModules holds for the given key, which is the location key saved
     * by the methods below.
     */
    public WeatherEntity fetchWeather(Context context, String address_id) {
        return ApplicationModules.getInstance().getWeatherData(context, address_id);
    }

    public void showPreviousAddress(Context context, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // A widget with no saved entry reads -1. Both -1 and 0 fall into the else branch and wrap
        // to the last address.
        int addressPosition = WidgetStateCache.getWidgetAddressPosition(context, widgetId);
        DebugLog.logd("[" + widgetId + "]: " + addressPosition);
        if (!addresses.isEmpty()) {
            // Only a position inside the list can step back. For example, with 3 addresses
            // position 2 becomes 1 and address 1 is saved.
            if (addressPosition > 0 && addressPosition <= addresses.size() - 1) {
                addressPosition--;
                Address address = addresses.get(addressPosition);
                WidgetStateCache.saveWidgetAddress(context, widgetId, WeatherUtils.buildLocationKey(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), addressPosition);
            } else {
                // Any other position, including one past the end after the list shrank, selects
                // index size - 1.
                Address address = addresses.get(addresses.size() - 1);
                WidgetStateCache.saveWidgetAddress(context, widgetId, WeatherUtils.buildLocationKey(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), addresses.size() - 1);
            }
        }
        // Widgets are redrawn even when the list is empty and nothing was saved.
        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + widgetId + "]: " + WidgetStateCache.getWidgetAddressPosition(context, widgetId));
    }

    public Address loadWidgetAddress(Context context, int position, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            // Out-of-range positions are clamped rather than wrapped: -1 for a new widget gives 0,
            // and 5 with 3 addresses gives 2.
            if (position < 0) {
                position = 0;
            }
            if (position >= addresses.size()) {
                position = addresses.size() - 1;
            }
            Address address = addresses.get(position);
            WidgetStateCache.saveWidgetAddress(context, widgetId, WeatherUtils.buildLocationKey(
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng()), position);
            return address;
        } else {
            // With no addresses, the entry is reset to an empty id at position 0, and null tells
            // the caller to draw the empty layout.
            WidgetStateCache.saveWidgetAddress(context, widgetId, "", 0);
            return null;
        }
    }

    public void showNextAddress(Context context, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int addressPosition = WidgetStateCache.getWidgetAddressPosition(context, widgetId);
        DebugLog.logd("[" + widgetId + "]: " + addressPosition);
        if (!addresses.isEmpty()) {
            // At or past the last index the cursor wraps to 0. A new widget's -1 is below size -
            // 1, so it steps to 0 through the else branch.
            if (addressPosition >= addresses.size() - 1) {
                Address address = addresses.get(0);
                WidgetStateCache.saveWidgetAddress(context, widgetId, WeatherUtils.buildLocationKey(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), 0);
            } else {
                addressPosition++;
                Address address = addresses.get(addressPosition);
                WidgetStateCache.saveWidgetAddress(context, widgetId, WeatherUtils.buildLocationKey(
                        address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng()), addressPosition);
            }
        }
        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + widgetId + "]: " + WidgetStateCache.getWidgetAddressPosition(context, widgetId));
    }
}
