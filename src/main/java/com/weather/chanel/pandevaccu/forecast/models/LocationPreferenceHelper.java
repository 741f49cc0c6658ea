/*
 * Reads and writes one saved integer, a location position, under the preference key "POSITION"
 * through PreferenceHelper's int storage.
 */
package com.weather.chanel.pandevaccu.forecast.models;

import android.content.Context;

import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;

public class LocationPreferenceHelper {

	public int getLocationPosition(Context context) {
		return PreferenceHelper.getIntSPR("POSITION", context);
	}
	public void setLocationPosition(int position,Context context) {
		PreferenceHelper.saveIntSPR("POSITION", position,context);
	}
}
