/*
 * Positive-button callback for the Pro app prompt. It sets GET_PRO_APP_VERSION_DISABLE so
 * scheduleProAppPrompt never shows the prompt again, then opens the Pro app page through
 * ShareIntents.
 */
package com.weather.chanel.pandevaccu.forecast;

import com.afollestad.materialdialogs.DialogAction;

import com.utility.SharedPreference;
import com.weather.chanel.pandevaccu.forecast.util.ShareIntents;

class ProVersionDisableListener implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {

    final MainActivity activity;

    ProVersionDisableListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(activity.getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        ShareIntents.openProAppPage(activity.getActivityContext());
    }

}
