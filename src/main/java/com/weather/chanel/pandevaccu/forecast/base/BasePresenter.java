/*
 * Holds one view per presenter: setView attaches it, getView returns it, and detachView resets it
 * to null.
 */
package com.weather.chanel.pandevaccu.forecast.base;

public abstract class BasePresenter<V extends MvpView> implements MvpPresenter<V> {
    private V view;

    public void setView(V view) {
        this.view = view;
    }

    public V getView() {
        return this.view;
    }

    public void detachView() {
        this.view = null;
    }
}
