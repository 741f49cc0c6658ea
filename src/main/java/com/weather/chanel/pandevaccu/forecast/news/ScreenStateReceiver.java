/*
 * Reacts to a broadcast by opening the weather news dialog activity, but only while the app is not
 * in the foreground and the news feature is enabled. If the overlay permission is missing, the
 * feature is switched off instead, and that also cancels its alarm.
 */
package com.weather.chanel.pandevaccu.forecast.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.weather.chanel.pandevaccu.forecast.network.BaseApplication;

public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action and the extra are only logged; neither affects what happens next.
        String strAction = intent.getAction();
        String strCheck = intent.getStringExtra("seAlarmClock");
        DebugLog.loge("action: " + strAction);
        DebugLog.loge("strCheck: " + strCheck);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else
            isScreenOn = powerManager.isScreenOn();

        // Nothing is shown while the app itself is on screen.
        if (!BaseApplication.isForeground()) {
            if (!WeatherNewsSettings.isNewsEnabled(context))
                return;

            showNewsDialog(context);
        }
    }

    public void showNewsDialog(final Context context) {
        // The dialog draws over other apps, so it is started only with overlay permission;
        // otherwise the feature is disabled so later broadcasts return early.
        boolean permissionGranted = RuntimePermissions.checkOverlayPermission(context);

        if (permissionGranted) {
            Intent intent = new Intent(context, DailyNewsDIalogActivity.class);
            // A receiver Context has no task of its own, so the activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else
            WeatherNewsSettings.setNewsEnabled(context, false);
    }
}
