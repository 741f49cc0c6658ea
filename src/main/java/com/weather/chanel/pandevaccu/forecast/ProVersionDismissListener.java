package com.weather.chanel.pandevaccu.forecast;

import c.a.a.b_2;

import com.utility.SharedPreference;

/**
 * Sets the same disable flag without opening any page.
 */
class ProVersionDismissListener implements c.a.a.f_2.m {

    final MainActivity activity;

    ProVersionDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.a.a.f_2 dialog, b_2 which) {
        SharedPreference.setBoolean(activity.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
