/*
 * A ViewPager whose swiping can be switched off and whose page changes and touch handling catch
 * exceptions instead of letting them propagate.
 */
package com.weather.chanel.pandevaccu.forecast.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true in both constructors; setPagingEnabled can change it at any time.
     */
    private boolean pagingEnabled;

    public CustomViewPager(Context context) {
        super(context);
        this.pagingEnabled = true;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        try {
            // Any exception from the superclass is logged instead of being thrown to the caller.
            super.setCurrentItem(position, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Short-circuits before reaching the superclass: when paging is off, there are no
            // child views, or an attached adapter has zero pages, the pager neither intercepts nor
            // handles the event, so touches reach the children. An exception also yields false.
            return this.pagingEnabled && getChildCount() != 0 && !(getAdapter() != null && getAdapter().getCount() == 0) && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return this.pagingEnabled && getChildCount() != 0 && !(getAdapter() != null && getAdapter().getCount() == 0) && super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
