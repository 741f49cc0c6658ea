/*
 * Finds the device's location from its network address in two stages: with no stored lookup key it
 * first fetches one, saves it through PreferenceHelper and then runs the lookup, otherwise it runs
 * the lookup directly. Each stage sends a tagged Volley request and posts a 10-second timeout that
 * cancels requests with that tag. The volatile flags are shared between the response callbacks and
 * the timeout runnables, so a timeout acts only while its stage is still open. Results reach the
 * listener as onSuccess with the raw reply or onError with code -101.
 */
package com.weather.chanel.pandevaccu.forecast.network;

import android.content.Context;
import android.os.Handler;

import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;

public class LocationDetector {

    /**
     * Each stage gets 10000 ms, that is 10 seconds, before its timeout runnable fires.
     */
    private static int TIMEOUT_MS = 10000;

    /**
     * Never changed here, so every callback reports CURRENT_LOCATION_IP.
     */
    private RequestType type = RequestType.CURRENT_LOCATION_IP;

    private Handler handler;

    private RequestCallback listener;

    /**
     * Set by the first key request and never cleared, so an instance fetches a key at most once;
     * later calls with an empty stored key go straight to the lookup.
     */
    private boolean apiKeyRequested = false;
    private volatile boolean locating = false;
    /**
     * Both start true so a timeout that runs with no stage open does nothing.
     */
    private volatile boolean apiKeyReceived = true;
    private volatile boolean networkDone = true;

    public LocationDetector(RequestCallback listener) {
        this.listener = listener;
        // new Handler() uses the Looper of the constructing thread, so the timeouts run there and
        // that thread needs a Looper.
        handler = new Handler();
    }

    Runnable networkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while the lookup is still unanswered; it cancels requests with the lookup
            // tag and reports -101.
            if(!networkDone){
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                locating = false;
                if (listener != null) {
                    listener.onError(type, -101, "Detect current location failed.");
                }
            }
        }
    };

    Runnable apiKeyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(!apiKeyReceived){
                DebugLog.loge("Cancel get API key");
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                locating = false;
                if (listener != null) {
                    listener.onError(type, -101, "Detect current location failed.");
                }
            }
        }
    };

    private void requestApiKey(final Context context) {
        apiKeyRequested = true;
        apiKeyReceived = false;
        locating = true;
        new VolleyRequester().requestGet(WeatherUrlBuilder.buildCurrentIpUrl(), "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object object) {
                apiKeyReceived = true;

                handler.removeCallbacks(networkTimeoutRunnable);
                handler.removeCallbacks(apiKeyTimeoutRunnable);

                if (success) {
                    String apiKey = String.valueOf(object);
                    DebugLog.logd("apiKey received");
                    // A reply that is empty or whose text contains "com.android.volley" or
                    // "Exception" is treated as failure rather than stored as a key.
                    if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
                        if (listener != null) {
                            locating = false;
                            listener.onError(type, -101, "Detect current location failed.");
                        }
                        return;
                    }

                    // The key is written only when it differs from the stored one.
                    if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                        PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                    }

                    // detectLocation now finds a non-empty stored key and runs the lookup stage.
                    detectLocation(context);
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onError(type, -101, "Detect current location failed.");
                    }
                }
            }
        });

        // Clearing both runnables first leaves exactly one timeout pending, the one for this
        // stage.
        try {
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(apiKeyTimeoutRunnable);
            handler.postDelayed(apiKeyTimeoutRunnable, TIMEOUT_MS);
        } catch (Exception e) {
        }
    }

    public boolean isLocating() {
        return locating;
    }

    /**
     * Get current location
     */
    public void detectLocation(final Context context) {
        // A null context returns without any callback.
        if (context == null) {
            return;
        }

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // Example: an empty stored key on the first call starts requestApiKey, which calls back
        // here after saving the key.
        if (apiKey.isEmpty() && !apiKeyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.logd("getAddressFromNetwork");
        networkDone = false;
        locating = true;
        new VolleyRequester().requestGetWithContext(context, WeatherUrlBuilder.buildIpFindUrl(apiKey), "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object object) {
                locating = false;
                networkDone = true;

                handler.removeCallbacks(networkTimeoutRunnable);
                handler.removeCallbacks(apiKeyTimeoutRunnable);

                if (success) {
                    DebugLog.logd("response: " + object);
                    // A null object, an empty reply or one without "country_code" counts as
                    // failure.
                    if (object == null || String.valueOf(object).isEmpty() || !String.valueOf(object).contains("country_code")) {
                        if (listener != null) {
                            listener.onError(type, -101, "Detect current location failed.");
                        }
                        return;
                    }

                    listener.onSuccess(type, String.valueOf(object), "");
                } else {
                    if (listener != null) {
                        listener.onError(type, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeoutRunnable);
            handler.removeCallbacks(apiKeyTimeoutRunnable);
            handler.postDelayed(networkTimeoutRunnable, TIMEOUT_MS);
        } catch (Exception e) {
        }
    }
}
