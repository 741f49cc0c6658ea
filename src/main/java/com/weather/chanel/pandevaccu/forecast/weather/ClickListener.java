package com.weather.chanel.pandevaccu.forecast.weather;

import android.view.View;

/**
 * Tap on a view inside an adapter's item; the receiver tells the views apart by id.
 */
public interface ClickListener {
    void onItemClick(View view, boolean header);
}
