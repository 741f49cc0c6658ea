/*
 * Marker for custom views: BaseFrameView implements it through BaseActivityView.
 */
package com.weather.chanel.pandevaccu.forecast.base;

public interface ViewContract extends BaseActivityView {
}
