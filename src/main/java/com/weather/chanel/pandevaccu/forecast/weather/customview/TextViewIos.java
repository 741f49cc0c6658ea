package com.weather.chanel.pandevaccu.forecast.weather.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that layouts name for the weather news temperature.
 */
public class TextViewIos extends TextView {
    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
