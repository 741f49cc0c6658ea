/*
 * Receives one network reply: a success flag and the result object.
 */
package com.weather.chanel.pandevaccu.forecast.network;

public interface ResponseCallback {

    void onResponse(boolean success, Object object);
}
