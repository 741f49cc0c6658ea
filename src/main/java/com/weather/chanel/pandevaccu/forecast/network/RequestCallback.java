package com.weather.chanel.pandevaccu.forecast.network;

/**
 * Result of a request: the response body comes second, then data the requester attaches.
 */
public interface RequestCallback {

    void onSuccess(RequestType type, String response, String extra);

    void onError(RequestType type, int code, String message);
}
