package com.weather.chanel.pandevaccu.forecast.base;

/**
 * Marker interface with no methods; BaseActivity implements it.
 */
public interface LoadingHost {
}
