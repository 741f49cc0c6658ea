/*
 * Each broadcast this receiver gets is handed to WeatherUtils.updateWidgets with the receiving
 * context after a debug log line. The intent's action and extras are never read.
 */
package com.weather.chanel.pandevaccu.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

public class ClockReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.logd("ON_TICKK");
    WeatherUtils.updateWidgets(context);
  }
}
