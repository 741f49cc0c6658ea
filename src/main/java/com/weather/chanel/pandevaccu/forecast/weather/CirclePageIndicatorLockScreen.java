package com.weather.chanel.pandevaccu.forecast.weather;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page dots of the lock screen's pager, named by its layout.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {
    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
