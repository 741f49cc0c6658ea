package com.weather.chanel.pandevaccu.forecast.fragments;

import c.a.a.b_2;

import com.utility.SharedPreference;
import com.weather.chanel.pandevaccu.forecast.util.ShareIntents;

/**
 * Sets the same GET_PRO_APP_VERSION_DISABLE flag, then opens the pro app page. Both steps use the
 * fragment's context at callback time.
 */
class DisableProAndRateListener implements c.a.a.f_2.m {
    final NavigationDrawerFragment fragment;

    DisableProAndRateListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(c.a.a.f_2 dialog, b_2 which) {
        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ShareIntents.openProAppPage(fragment.getContext());
    }
}
