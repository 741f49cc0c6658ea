package com.weather.chanel.pandevaccu.forecast.fragments;

import c.a.a.b_2;

import com.utility.SharedPreference;

/**
 * Sets GET_PRO_APP_VERSION_DISABLE to true, using the fragment's context at the moment the
 * callback runs.
 */
class DisableProDialogListener implements c.a.a.f_2.m {
    final NavigationDrawerFragment fragment;

    DisableProDialogListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(c.a.a.f_2 dialog, b_2 which) {
        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
