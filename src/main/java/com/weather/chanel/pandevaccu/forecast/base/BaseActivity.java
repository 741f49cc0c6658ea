/*
 * Common base for the app's activities. It keeps a static reference to the activity most recently
 * created or resumed, builds a dialog in onCreate, and registers with AdHolder's OpenScreens and
 * AnalyticsHook, undoing all of this in onDestroy. As a request callback and Volley error
 * listener, it sends successes through onLocationResult and logs failures, and every path ends in
 * hideLoading. Back presses go through onBackRequested, and a touch that ends outside a focused
 * EditText hides the soft keyboard.
 */
package com.weather.chanel.pandevaccu.forecast.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.weather.chanel.pandevaccu.forecast.network.RequestCallback;
import com.weather.chanel.pandevaccu.forecast.network.RequestType;
import com.weather.chanel.pandevaccu.forecast.util.WeatherUtils;
import com.weather.chanel.pandevaccu.forecast.weather.AdHolder;
import com.weather.chanel.pandevaccu.forecast.weather.listener.screenoff.ScreenOffListener;
import com.weather.chanel.pandevaccu.forecast.weather.listener.screenon.ScreenOnListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity
        implements BaseActivityView, LoadingHost,
        ScreenOnListener, ScreenOffListener, RequestCallback, Response.ErrorListener {
    /**
     * The activity last created or resumed; cleared when that activity is destroyed.
     */
    private static Activity currentActivity;
    /**
     * Built in onCreate by WeatherUtils.buildDialog, then dismissed and set to null in onDestroy.
     */
    private com.afollestad.materialdialogs.MaterialDialog dialog;
    /**
     * Dismissed by dismissProgress and set to null in onDestroy.
     */
    private ProgressDialog progressDialog;

    private void createDialog() {
        this.dialog = WeatherUtils.buildDialog(this);
    }

    // Hides the soft keyboard when a touch ends outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch because the view that handles the touch may move or clear
        // it.
        View focused = getCurrentFocus();
        // The result of super is returned unchanged, so hiding the keyboard never consumes the
        // event.
        boolean handled = super.dispatchTouchEvent(event);

        if (focused instanceof EditText) {
            // Handling the touch may have cleared focus; the EditText focused as it arrived is
            // used then.
            View view = getCurrentFocus() != null ? getCurrentFocus() : focused;
            int screenCoords[] = new int[2];
            view.getLocationOnScreen(screenCoords);
            // Converts raw screen coordinates into the parent's frame so they can be compared with
            // getLeft, getRight, getTop and getBottom. Example: a view at screen x 100 with left
            // 20 and rawX 90 gives x = 90 + 20 - 100 = 10, which is below 20, so the touch is
            // outside.
            float x = event.getRawX() + view.getLeft() - screenCoords[0];
            float y = event.getRawY() + view.getTop() - screenCoords[1];

            // Acts only on ACTION_UP; the right edge counts as outside and the bottom edge as
            // inside.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom())) {

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Any exception from the input method manager is ignored.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return handled;
    }

    /**
     * Does nothing when the dialog is null or hidden, for example after onDestroy has cleared it.
     */
    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-null attached fragment gets the result before the activity's own handling in
        // super.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and in onResume, so getCurrentActivity follows the newest created or resumed
        // activity.
        currentActivity = this;
        createDialog();
        // Paired with the unregister calls in onDestroy.
        AdHolder.OpenScreens.register(this);
        AdHolder.AnalyticsHook.register(this);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are dropped.
        dismissProgress();
        dismissDialog();
        dialog = null;
        progressDialog = null;
        AdHolder.OpenScreens.unregister(this);
        AdHolder.AnalyticsHook.unregister(this);
        super.onDestroy();
        // Cleared only if it still points here, so an activity created or resumed since then keeps
        // its place.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    /**
     * Returns null before any activity is created and after the tracked one is destroyed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * System back goes through onBackRequested, which subclasses override with their own back
     * handling.
     */
    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    public void onBackRequested() {
        // This is the platform's default back behaviour; an override that skips super suppresses
        // it.
        super.onBackPressed();
    }

    protected void finishWithTransition() {
        finish();
    }

    /**
     * Results of requests made with this activity as callback; successes go to onLocationResult.
     */
    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        // Every success is routed here whatever the request type.
        onLocationResult(type, response, extra);
    }

    /**
     * Subclasses override this to use the response; an override that does not call super skips
     * hideLoading.
     */
    public void onLocationResult(RequestType type, String response, String extra) {
        hideLoading();
    }

    @Override
    public void onError(RequestType type, int code, String message) {
        // Logs, for example, "X failed (404): message".
        DebugLog.loge(type + " failed (" + code + "): " + message);
        hideLoading();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.loge(error);
        hideLoading();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Empty by default, so every loading call in this class has no effect unless a subclass
     * overrides this pair.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    /**
     * Called by BaseFrameView when it is constructed with this activity as its context.
     */
    public void onBaseReady() {

    }

    public Context getActivityContext() {
        return this;
    }
}
