// Stands in for app.startup.helper.AppInitializer of the maker's own startup library, which no registry serves:
// records the time of the app's first start and counts its starts.
package app.startup.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInitializer {
    public static final String PREF_NAME = "app.startup.helper";
    public static final String KEY_FIRST_START = "FIRST_START_TIME";
    public static final String KEY_START_COUNT = "START_COUNT";

    public static void initialize(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(KEY_FIRST_START)) editor.putLong(KEY_FIRST_START, System.currentTimeMillis());
        editor.putInt(KEY_START_COUNT, preferences.getInt(KEY_START_COUNT, 0) + 1).apply();
    }
}
