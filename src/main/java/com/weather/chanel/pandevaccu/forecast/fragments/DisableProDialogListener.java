/*
 * Dialog button callback that only sets the boolean preference "GET_PRO_APP_VERSION_DISABLE" to
 * true through the held NavigationDrawerFragment's context; unlike DisableProAndRateListener it
 * opens no page.
 */
package com.weather.chanel.pandevaccu.forecast.fragments;

import com.afollestad.materialdialogs.DialogAction;

import com.utility.SharedPreference;

class DisableProDialogListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final NavigationDrawerFragment fragment;

    DisableProDialogListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(fragment.getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
