/*
 * Empty marker interface that presenters and view contracts are typed on.
 */
package com.weather.chanel.pandevaccu.forecast.base;

public interface MvpView {
}
