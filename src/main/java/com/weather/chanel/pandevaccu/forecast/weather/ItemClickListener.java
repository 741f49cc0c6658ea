package com.weather.chanel.pandevaccu.forecast.weather;

import android.view.View;

/**
 * Tap on a row of a list adapter, with the row's position.
 */
public interface ItemClickListener {
    void onRowClick(View view, int position, boolean header);
}
