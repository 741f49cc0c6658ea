/*
 * Empty marker interface for presenters, typed by their MvpView.
 */
package com.weather.chanel.pandevaccu.forecast.base;

public interface  MvpPresenter<V extends MvpView> {
}
