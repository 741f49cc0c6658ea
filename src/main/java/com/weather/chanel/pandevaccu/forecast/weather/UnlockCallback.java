package com.weather.chanel.pandevaccu.forecast.weather;

/**
 * The lock-screen pager's calls to its screen: close it after an unlock, and keep the pager from
 * taking a drag that started on the unlock bar.
 */
public interface UnlockCallback {
    void dismiss();

    void disallowPageInterception();
}
