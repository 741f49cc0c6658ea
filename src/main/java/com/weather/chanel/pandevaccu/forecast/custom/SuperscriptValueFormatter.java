package com.weather.chanel.pandevaccu.forecast.custom;

import android.content.Context;
import android.os.Build;

import c.d.a.a.d.i;
import c.d.a.a.e.f_2;
import c.d.a.a.j.j;

public class SuperscriptValueFormatter implements f_2 {
    public SuperscriptValueFormatter(Context context) {
    }

    /**
     * Rounds to the nearest whole number: 23.6 gives "24ᵒ" on API 21 and above, and "24" below it.
     */
    @Override
    public String a(float value, i entry, int dataSetIndex, j viewPortHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= 21) {
            sb.append("ᵒ");
        }
        return sb.toString().trim();
    }
}
