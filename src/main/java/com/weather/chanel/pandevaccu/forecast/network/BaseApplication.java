/*
 * Application class that keeps a static reference to itself, one lazily built Volley request queue
 * reached through getInstance, and a static foreground flag flipped by enterForeground and
 * enterBackground. At startup it re-registers the widget clock receiver and registers a screen-on
 * receiver. addToRequestQueue tags each request so that callers can later cancel by tag.
 */
package com.weather.chanel.pandevaccu.forecast.network;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weather.chanel.pandevaccu.forecast.service.PhoneStateReceiver;
import com.weather.chanel.pandevaccu.forecast.widgets.WidgetStateCache;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();

    private RequestQueue requestQueue;

    /**
     * Set in onCreate; getInstance returns it once the application has started.
     */
    private static BaseApplication instance;

    /**
     * False until a screen of the app resumes (enterForeground) and again after it pauses.
     */
    private static boolean foreground = false;

    public static void enterBackground() {
        BaseApplication.foreground = false;
    }

    public static void enterForeground() {
        BaseApplication.foreground = true;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public static boolean isForeground() {
        return BaseApplication.foreground;
    }

    /**
     * Built on first use from the application context, so later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        MultiDex.install(this);

        // Unregistering and registering are wrapped separately, so a failure in the first still
        // lets the second run; failures are only printed.
        try {
            WidgetStateCache.unregisterClockReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WidgetStateCache.registerClockReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Screen-on reaches only receivers registered at run time; boot comes through the manifest.
        registerReceiver(new PhoneStateReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty is true for null and "", so both fall back to the class-name TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
}
