package com.weather.chanel.pandevaccu.forecast.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a knob at the left end of a rounded track. Dragged to the right end and
 * let go, it reports onUnlock; let go earlier, it springs back.
 */
public class UnlockBar extends View {
    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnlockListener listener;
    /** The knob's distance from the left end, in px. */
    private float offset;
    private float grabX;
    private boolean dragging;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.argb(90, 255, 255, 255));
        knobPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    /** Puts the knob back at the left end. */
    public void reset() {
        offset = 0;
        dragging = false;
        invalidate();
    }

    private float knobRadius() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float maxOffset() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * knobRadius());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the knob starts a drag.
                float knobRight = getPaddingLeft() + offset + 2 * knobRadius();
                dragging = event.getX() <= knobRight;
                grabX = event.getX() - offset;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offset = Math.min(maxOffset(), Math.max(0, event.getX() - grabX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                // Within 10% of the right end counts as reaching it.
                boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP
                        && maxOffset() > 0 && offset >= 0.9f * maxOffset();
                reset();
                if (unlocked && listener != null) {
                    listener.onUnlock();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = knobRadius();
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(track, r, r, trackPaint);
        canvas.drawCircle(getPaddingLeft() + offset + r, getPaddingTop() + r, r, knobPaint);
    }
}
