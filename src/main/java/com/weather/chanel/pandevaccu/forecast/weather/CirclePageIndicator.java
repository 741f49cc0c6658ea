/*
 * Size and drawing both come from dotCount: onMeasure reserves three radii of width per dot, and
 * onDraw centres the row and fills the dot that currentDot picks. Selecting a page re-measures and
 * redraws. Scrolling only forwards the event, so the filled dot moves when a page is selected, not
 * while dragging.
 */
package com.weather.chanel.pandevaccu.forecast.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weather.chanel.pandevaccu.forecast.adapters.LocationPagerAdapter;

/**
 * A row of page dots for a ViewPager, the current page's dot filled. It listens to the pager and
 * passes the pager's events on to the listener given to setOnPageChangeListener. Over a
 * LocationPagerAdapter there is one dot per place: the wrap-around copies light their place's
 * dot.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3 dp in pixels, for example 9 px at density 3.
        radius = 3 * getResources().getDisplayMetrics().density;
        currentPaint.setColor(Color.WHITE);
        // Alpha 110 of 255 leaves the other dots about 43% opaque.
        otherPaint.setColor(Color.argb(110, 255, 255, 255));
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the previous pager so it stops calling into this view.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        // A new pager can bring another adapter and so another dot count.
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * With no pager or adapter there are no dots. For a LocationPagerAdapter the count is the
     * number of places, not pages, so wrap-around copies add no dots.
     */
    private int dotCount() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter instanceof LocationPagerAdapter) {
            return ((LocationPagerAdapter) adapter).getAddressCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * This is reached only from onDraw after dotCount is above zero, so pager and its adapter are
     * set here.
     */
    private int currentDot() {
        int page = pager.getCurrentItem();
        if (pager.getAdapter() instanceof LocationPagerAdapter) {
            return ((LocationPagerAdapter) pager.getAdapter()).getAddressIndex(page);
        }
        return page;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = dotCount();
        // Each dot takes three radii: two for the circle and one of gap. For example, 4 dots at 9
        // px need 108 px plus padding.
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(count * 3 * radius);
        // Height is one diameter plus one pixel.
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = dotCount();
        if (count == 0) {
            return;
        }
        // Dots are 3 radii apart, centred in the view.
        float step = 3 * radius;
        // The row of count*step is centred in the padded width, and half a step moves to the first
        // dot's centre. For example, width 200, no padding, 4 dots at step 27: (200-108)/2 = 46,
        // so the first centre is 59.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2 + step / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = currentDot();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, i == current ? currentPaint : otherPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dot count can change with the adapter's list, so the size is measured again.
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
