// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler (MPAndroidChart 3.0.x), which no registry here serves.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Holds the area of the chart view in which the data is drawn. */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
