/*
 * Sends forecast requests through VolleyRequester on two independent channels: a main request
 * reported as requestType and a timed request reported as WEATHER_REQUEST_HOURLY. getWeatherData
 * and getWeatherDataIfStale30 first refuse requests whose updatedTime is newer than 15 or 30
 * minutes, then requestWeather sends the main request unless a timed one is in flight. Each
 * channel tags its request with "GET_WEATHER_DATA" plus its type and posts a 10-second timeout on
 * a lazily created Handler that cancels matching requests. A reply counts as success only if its
 * text contains both "timezone" and "hourly"; otherwise the listener gets onError with -101.
 */
package com.weather.chanel.pandevaccu.forecast.network;

import android.os.Handler;
import android.util.Log;

import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;

public class WeatherRequester {
    /**
     * Defaults to WEATHER_REQUEST; the two-argument constructor replaces it.
     */
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;

    private Handler timeoutHandler;
    private Handler hourlyTimeoutHandler;
    /**
     * requesting gates timeoutRunnable; requestingHourly blocks both channels while a timed
     * request is open.
     */
    private boolean requesting = false;
    private boolean requestingHourly = false;

    private RequestCallback listener;
    /**
     * Copied per main request and returned as the third onSuccess argument.
     */
    private String extraData = "";

    public WeatherRequester(RequestCallback listener) {
        this.listener = listener;
    }

    public WeatherRequester(RequestType requestType, RequestCallback listener) {
        this.listener = listener;
        this.requestType = requestType;
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while requesting is true; requestWeather does not set it, only
            // setRequesting does, and a main reply clears it.
            if (requesting) {
                DebugLog.loge("Cancel get weather data");
                // Volley matches a tag by identity; this tag is built anew, so it is matched by value.
                BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ("GET_WEATHER_DATA" + requestType.toString()).equals(request.getTag()));
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        }
    };

    Runnable hourlyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (requestingHourly) {
                DebugLog.loge("Cancel get weather data hourly");
                // The cancelled request never answers, so the flag is cleared here.
                requestingHourly = false;
                BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ("GET_WEATHER_DATA" + hourlyRequestType.toString()).equals(request.getTag()));
                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };

    public void getWeatherDataIfStale30(double latitude, double longitude, long updatedTime) {
        // Example: an updatedTime 20 minutes ago gives 1,200,000 ms, below 1,800,000, so the call
        // reports -101 without any request; an updatedTime of 0 skips the check.
        if (updatedTime > 0 && System.currentTimeMillis() - updatedTime < 1000 * 60 * 30) {
            Log.e(WeatherRequester.class.getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: \nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + WeatherUtils.formatTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }

        requestWeather(latitude, longitude);
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void getWeatherData(double latitude, double longitude, long updatedTime) {
        DebugLog.loge("getWeatherData");
        // Same rule with a 900,000 ms (15-minute) window; an updatedTime in the future also gives
        // a small difference and is refused.
        if (updatedTime > 0 && System.currentTimeMillis() - updatedTime < 1000 * 60 * 15) {
            Log.d(WeatherRequester.class.getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: \nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\nUpdated Time: " + WeatherUtils.formatTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }

        requestWeather(latitude, longitude);
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    private void requestWeather(double latitude, double longitude) {
        // check if getting weather hourly is running
        if (requestingHourly) {
            if (listener != null) {
                listener.onError(requestType, -101, "");
            }
            return;
        }

        requestingHourly = false;
        // The key set when this request is sent; a later setExtraData does not change it.
        final String requestExtra = extraData;

        // The tag is the same string the timeout compares against, so the two must stay in step.
        new VolleyRequester().requestGet(WeatherUrlBuilder.buildForecastUrl(latitude, longitude), "GET_WEATHER_DATA" + requestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object object) {
                requesting = false;

                if (success) {
                    String result = String.valueOf(object);
                    // String.valueOf turns a null object into "null", which fails the content
                    // check.
                    if (result != null && !result.isEmpty() && (result.contains("timezone") && result.contains("hourly"))) {
                        if (listener != null) {
                            listener.onSuccess(requestType, result, requestExtra);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(requestType, -101, "");
                }
            }
        });

        // Created on the first request, on the calling thread, whose Looper then runs the timeout.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }

        // Removing first restarts the 10-second window, so only the latest main request is timed.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 10000);
    }

    public void requestWeatherHourly(double latitude, double longitude, long updatedTime) {
        if (requestingHourly) {
            if (listener != null) {
                listener.onError(hourlyRequestType, -101, "");
            }
            return;
        }

        // Set before sending and cleared by the reply or by the timeout; while set, both channels
        // refuse new requests.
        requestingHourly = true;

        new VolleyRequester().requestGet(WeatherUrlBuilder.buildTimedForecastUrl(latitude, longitude, updatedTime), "GET_WEATHER_DATA" + hourlyRequestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object object) {
                requestingHourly = false;
                if (success) {
                    String result = String.valueOf(object);
                    if (result != null && !result.isEmpty() && (result.contains("timezone") && result.contains("hourly"))) {
                        if (listener != null) {
                            // The third argument is updatedTime as text, so the caller can match
                            // the reply to the time it asked for.
                            listener.onSuccess(hourlyRequestType, result, String.valueOf(updatedTime));
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onError(hourlyRequestType, -101, "");
                }
            }
        });

        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }

        // Restarts the 10-second window for the timed channel.
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutRunnable);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutRunnable, 10000);
    }
}
