/*
 * Formats chart values as a rounded whole number, followed on API 21 and above by a superscript
 * small o mark.
 */
package com.weather.chanel.pandevaccu.forecast.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class SuperscriptValueFormatter implements IValueFormatter {
    public SuperscriptValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        StringBuilder sb = new StringBuilder();
        // Math.round gives the nearest int with halves rounding up. For example, 21.6 becomes
        // "22ᵒ" on API 21+ and "22" below it, and -3.5 becomes -3.
        sb.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= 21) {
            sb.append("ᵒ");
        }
        return sb.toString().trim();
    }
}
