/*
 * Base FrameLayout for custom views. When it is constructed with a BaseActivity context, it stores
 * that activity and calls its onBaseReady hook; with any other context, getBaseActivity returns
 * null.
 */
package com.weather.chanel.pandevaccu.forecast.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements ViewContract {
    private BaseActivity baseActivity;

    public BaseFrameView(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) context;
            this.baseActivity.onBaseReady();
        }
    }

    public BaseActivity getBaseActivity() {
        return this.baseActivity;
    }
}
