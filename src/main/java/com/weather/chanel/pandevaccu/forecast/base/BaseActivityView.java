/*
 * Marker for activity views; it adds nothing beyond MvpView.
 */
package com.weather.chanel.pandevaccu.forecast.base;

public interface BaseActivityView extends MvpView {
}
