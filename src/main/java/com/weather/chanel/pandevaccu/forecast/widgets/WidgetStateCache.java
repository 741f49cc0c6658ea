/*
 * Keeps widget state in static fields that last as long as the process, except the per-widget
 * address map, which is stored as a JSON string in preferences. That JSON maps each widget id, as
 * a string, to an object with address_id and address_position, for example
 * {"7":{"address_id":"k","address_position":2}}. Every reader and writer parses the whole string
 * and treats an empty one as {}. In memory it also tracks refresh state per widget and per
 * address, and a single clock receiver together with the context it was registered on.
 */
package com.weather.chanel.pandevaccu.forecast.widgets;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.receiver.ClockReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateCache {
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps a widget id to the address id being refreshed for it; an empty string means the widget
     * is idle.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    /**
     * Address keys or ids with a refresh in flight, read and pruned directly by the widget
     * provider.
     */
    public static List<String> refreshingWidgets = new ArrayList<>();
    /** The clock receiver registered last and the context it was registered on. */
    private static ClockReceiver clockReceiver;
    private static Context clockContext;

    /**
     * True only when an entry exists and its id is non-empty, so a blanked entry counts as idle.
     */
    public static boolean isWidgetRefreshing(int widgetId) {
        return widgetAddressIds.containsKey(widgetId) &&
                !widgetAddressIds.get(widgetId).isEmpty();
    }

    public static int getWidgetAddressPosition(Context context, int widgetId) {
        try {
            String widgetUpdate = PreferenceHelper.getWidgetAddressJson(context);
            // An empty preference becomes {}, so the lookup below throws for a widget with no
            // entry. That case, a corrupt string and a missing field all return -1, which the
            // navigator treats as no position.
            if (widgetUpdate.isEmpty()) {
                widgetUpdate = "{}";
            }
            JSONObject widgetEntries = new JSONObject(widgetUpdate);
            return widgetEntries.getJSONObject(String.valueOf(widgetId)).getInt("address_position");
        } catch (Exception e) {
            return -1;
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // Unregisters only when given the same Context object used to register, but the stored
            // receiver is dropped either way.
            if (clockReceiver != null && clockContext == context) {
                context.unregisterReceiver(clockReceiver);
            }
            clockReceiver = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Blanks the first widget found refreshing the given id and then stops. HashMap order decides
     * which one when several share the id, and an id with no match changes nothing.
     */
    public static void clearWidgetRefreshing(String id) {
        for (Map.Entry<Integer, String> s : widgetAddressIds.entrySet()) {
            int key = s.getKey();
            String value = s.getValue();
            if (value.equals(id)) {
                widgetAddressIds.put(key, "");
                break;
            }
        }
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("android.intent.action.LOCALE_CHANGED");
            // The new receiver replaces the stored one, and the context is kept so
            // unregisterClockReceiver can match it.
            clockReceiver = new ClockReceiver();
            clockContext = context;
            context.registerReceiver(clockReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setWidgetRefreshing(int widgetId, String address_id) {
        widgetAddressIds.put(widgetId, address_id);
    }

    public static void resetWidgetState(Context context) {
        try {
            // Readers turn an empty string back into {}, so afterwards every widget reads position
            // -1 and id "".
            PreferenceHelper.saveWidgetAddressJson(context, "");
            bitmapCache.clear();
            widgetAddressIds.clear();
        } catch (Exception e) {

        }
    }

    /**
     * Performs a read-modify-write of the whole JSON: this widget's entry is replaced by the new
     * id and position, and other widgets' entries are kept. A parse failure is ignored and leaves
     * the stored string unchanged.
     */
    public static void saveWidgetAddress(Context context, int widgetId, String
            address_id, int position) {
        try {
            String widgetUpdate = PreferenceHelper.getWidgetAddressJson
                    (context);
            if (widgetUpdate.isEmpty()) {
                widgetUpdate = "{}";
            }
            JSONObject widgetEntries = new JSONObject(widgetUpdate);
            JSONObject addressObj = new JSONObject();
            addressObj.put("address_id", address_id);
            addressObj.put("address_position", position);
            widgetEntries.put(String.valueOf(widgetId), addressObj);
            PreferenceHelper.saveWidgetAddressJson(context, widgetEntries
                    .toString());
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" and logs when the string cannot be parsed or the widget's entry or field is
     * missing.
     */
    public static String getWidgetAddressId(Context context, int widgetId) {
        try {
            String widgetUpdate = PreferenceHelper.getWidgetAddressJson(context);
            if (widgetUpdate.isEmpty()) {
                widgetUpdate = "{}";
            }
            JSONObject widgetEntries = new JSONObject(widgetUpdate);
            return widgetEntries.getJSONObject(String.valueOf(widgetId)).getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }
}
