package com.weather.chanel.pandevaccu.forecast.weather;

import android.view.View;

/**
 * Touch on an item of a horizontal list inside a pager page, so the page can keep the pager from
 * taking the drag.
 */
public interface PageTouchListener {
    void onItemTouch(View view, int position);
}
