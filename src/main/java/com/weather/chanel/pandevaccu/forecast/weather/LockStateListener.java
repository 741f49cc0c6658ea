package com.weather.chanel.pandevaccu.forecast.weather;

/**
 * Told when the lock screen is switched on or off; source is "LOCK_HOME" (main screen) or
 * "LOCK_SETTINGS" (drawer).
 */
public interface LockStateListener {
    void onLockScreenChanged(boolean enabled, String source);
}
