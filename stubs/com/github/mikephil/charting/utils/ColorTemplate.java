// Stand-in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart 3.0.x), which no registry here serves.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** The holo-blue colour of the Android theme. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
