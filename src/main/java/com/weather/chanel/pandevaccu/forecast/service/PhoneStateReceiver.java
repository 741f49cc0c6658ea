/*
 * Listens for broadcasts and reads the telephony call state into two flags on each delivery. When
 * the action is screen-on or boot, with overlay permission, no ringing or active call, and the
 * KEY_LOCK_SCREEN preference on, it restarts the LockScreen service. In every other case it
 * reports the skip to WeatherUtils.
 */
package com.weather.chanel.pandevaccu.forecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.util.PermissionHelper;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Written only from the last call-state read. It holds across broadcasts delivered to this
     * same instance, so a ringing phone blocks the lock screen until IDLE is read.
     */
    public volatile boolean isCallRinging = false;
    public volatile boolean isCallOffHook = false;
    private PreferenceHelper preferences = new PreferenceHelper();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Without phone-state permission both flags keep their earlier values, which are false on
        // a fresh instance.
        if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephonyManager.getCallState();
            switch (state) {
                // Ringing leaves isCallOffHook as it was, so a call arriving during an active call
                // leaves both flags true.
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    isCallRinging = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    isCallOffHook = true;
                    isCallRinging = false;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    isCallRinging = false;
                    isCallOffHook = false;
                    break;
                default:
            }
        }

        // start the lock screen on screen-on or boot unless a call is active
        if (WeatherUtils.hasOverlayPermission(context)
                && (action.equals(Intent.ACTION_SCREEN_ON)
                || action.equals(Intent.ACTION_BOOT_COMPLETED))
                && !isCallOffHook
                && !isCallRinging
                && preferences.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            try {
                Intent intentService = new Intent(context, LockScreen.class);
                // Any running LockScreen is stopped before the start below.
                context.stopService(intentService);
                intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(intentService);
            } catch (Exception e) {
                // A failure to stop or start is only logged and does not fall through to
                // onLockScreenSkipped.
                DebugLog.loge(e);
            }
        } else {
            // Reached for every other action, and whenever any condition above fails.
            WeatherUtils.onLockScreenSkipped(context);
        }
    }
}
