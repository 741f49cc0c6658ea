/*
 * Base fragment that gives weather screens shared helpers and empty callback methods. It reads
 * unit and time-format flags stored as string preferences and shows long toasts. While the
 * fragment lives, from onCreate to onDestroy, it is registered with the screen-on, screen-off and
 * day-change notifiers. Subclasses override only the request, error and state callbacks they need
 * and inherit no-op versions of the rest.
 */
package com.weather.chanel.pandevaccu.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.chanel.pandevaccu.forecast.MainActivity;
import com.weather.chanel.pandevaccu.forecast.base.BaseActivity;
import com.weather.chanel.pandevaccu.forecast.database.PreferenceHelper;
import com.weather.chanel.pandevaccu.forecast.network.RequestCallback;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;
import com.weather.chanel.pandevaccu.forecast.weather.ScreenReceiver;
import com.weather.chanel.pandevaccu.forecast.weather.WeatherStateListener;
import com.weather.chanel.pandevaccu.forecast.weather.listener.daychange.DayChangeListener;
import com.weather.chanel.pandevaccu.forecast.weather.listener.screenoff.ScreenOffListener;
import com.weather.chanel.pandevaccu.forecast.weather.listener.screenon.ScreenOnListener;

public class BaseWeatherFragment
        extends Fragment
        implements WeatherStateListener,RequestCallback, Response.ErrorListener, ScreenOnListener,ScreenOffListener, DayChangeListener {



    /**
     * Set once, when the fragment object is constructed, so it keeps whatever
     * MainActivity.getInstance() returned at that moment and not any instance created later.
     */
    public MainActivity mainActivity = MainActivity.getInstance();


    public BaseWeatherFragment() {
    }

    public void showToast(String message) {
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null to makeText.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }

    public boolean isTimeFormat12h() {
        // The flag is stored as a string, and Boolean.parseBoolean is true only for "true" in any
        // letter case, so a missing or any other value reads as false; the other two flag getters
        // behave the same way.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    @Override
    public Context getContext() {
        return BaseActivity.getCurrentActivity();
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getContext()));
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is built with this fragment, and no reference to it is kept here.
        new ScreenReceiver(this);

        // Each addListener here is paired with a removeListener in onDestroy; without that, the
        // notifiers would keep calling a destroyed fragment.
        AdHolder.screenOnNotifier.addListener(this);
        AdHolder.screenOffNotifier.addListener(this);
        AdHolder.dayChangeNotifier.addListener(this);
    }

    @Override
    public void onDestroy() {
        AdHolder.screenOnNotifier.removeListener(this);
        AdHolder.screenOffNotifier.removeListener(this);
        AdHolder.dayChangeNotifier.removeListener(this);
        super.onDestroy();
    }


    /**
     * Empty default implementations, so subclasses override only the callbacks they care about.
     */
    @Override
    public void onWeatherStateChanged() {

    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public void onDayChanged() {

    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String locationName) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {

    }
}
