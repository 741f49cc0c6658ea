package com.weather.chanel.pandevaccu.forecast.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;

/**
 * Passes the screen-on, screen-off and date-change broadcasts to AdHolder's notifiers. Screen on
 * and off reach only receivers registered at run time, so the first screen created registers one
 * on the application context, which serves the whole app; later ones find it there.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private static Context registeredOn;

    public ScreenReceiver(Fragment fragment) {
        Context app = fragment.requireActivity().getApplicationContext();
        if (app == registeredOn) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        app.registerReceiver(this, filter);
        registeredOn = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AdHolder.screenOnNotifier.onChanged();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AdHolder.screenOffNotifier.onChanged();
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            AdHolder.dayChangeNotifier.onChanged();
        }
    }
}
