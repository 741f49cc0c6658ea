package com.weather.chanel.pandevaccu.forecast;

import c.a.a.b_2;

import com.utility.SharedPreference;
import com.weather.chanel.pandevaccu.forecast.util.ShareIntents;

/**
 * Sets the disable flag, ending scheduleProAppPrompt's counting, then opens the pro app page.
 */
class ProVersionDisableListener implements c.a.a.f_2.m {

    final MainActivity activity;

    ProVersionDisableListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.a.a.f_2 dialog, b_2 which) {
        SharedPreference.setBoolean(activity.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ShareIntents.openProAppPage(activity.getActivityContext());
    }

}
