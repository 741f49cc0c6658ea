/*
 * Negative-button callback for the Pro app prompt. It only sets GET_PRO_APP_VERSION_DISABLE, so
 * declining also stops scheduleProAppPrompt from showing the prompt again.
 */
package com.weather.chanel.pandevaccu.forecast;

import com.afollestad.materialdialogs.DialogAction;

import com.utility.SharedPreference;

class ProVersionDismissListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {

    final MainActivity activity;

    ProVersionDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(activity.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }
}
