package com.weather.chanel.pandevaccu.forecast.base;

/**
 * Shows and hides progress; BaseActivity implements it.
 */
public interface LoadingHost {
    void showLoading();

    void hideLoading();
}
