/*
 * Dialog button callback that sets the boolean preference "GET_PRO_APP_VERSION_DISABLE" to true
 * and then calls ShareIntents.openProAppPage, both with the context of the
 * NavigationDrawerFragment it was built with; the preference is written before the page is opened.
 */
package com.weather.chanel.pandevaccu.forecast.fragments;

import com.afollestad.materialdialogs.DialogAction;

import com.utility.SharedPreference;
import com.weather.chanel.pandevaccu.forecast.util.ShareIntents;

class DisableProAndRateListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final NavigationDrawerFragment fragment;

    DisableProAndRateListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ShareIntents.openProAppPage(fragment.getContext());
    }
}
