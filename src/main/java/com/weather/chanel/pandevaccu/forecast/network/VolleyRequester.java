package com.weather.chanel.pandevaccu.forecast.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * HTTP GET with a string body through the application's Volley queue. Each request carries the
 * given tag, so it can be cancelled with RequestQueue.cancelAll(tag).
 */
public class VolleyRequester {

    public void requestGet(String url, String tag, boolean shouldCache, ResponseCallback callback) {
        send(BaseApplication.getInstance(), url, tag, shouldCache, callback);
    }

    public void requestGetWithContext(Context context, String url, String tag, boolean shouldCache, ResponseCallback callback) {
        send((BaseApplication) context.getApplicationContext(), url, tag, shouldCache, callback);
    }

    /**
     * Reports the body as onSuccess(type, body, tag), a failure as onError(type, -101, message).
     */
    public void requestTyped(String url, final String tag, boolean shouldCache, final RequestCallback callback, final RequestType type) {
        requestGet(url, tag, shouldCache, (success, object) -> {
            if (success) {
                callback.onSuccess(type, String.valueOf(object), tag);
            } else {
                callback.onError(type, -101, String.valueOf(object));
            }
        });
    }

    private void send(BaseApplication application, String url, String tag, boolean shouldCache, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> callback.onResponse(true, response),
                error -> callback.onResponse(false, error));
        request.setShouldCache(shouldCache);
        application.addToRequestQueue(request, tag);
    }
}
