package com.weather.chanel.pandevaccu.forecast.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sun's arc: a half circle from the left end (sunrise) over the top to the right end
 * (sunset), drawn up to progress out of max, with the sun as a dot at that point.
 */
public class CircularSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(90, 255, 255, 255));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(255, 200, 40));
        sunPaint.setColor(Color.rgb(255, 200, 40));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sunRadius = 3 * trackPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * sunRadius;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * sunRadius;
        float radius = Math.min(width / 2, height);
        if (radius <= 0 || max <= 0) {
            return;
        }
        // The circle's centre sits on the bottom edge, so only its upper half shows.
        float cx = getPaddingLeft() + sunRadius + width / 2;
        float cy = getPaddingTop() + sunRadius + radius;
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 180f * Math.max(0, Math.min(progress, max)) / max;
        canvas.drawArc(arc, 180, 180, false, trackPaint);
        canvas.drawArc(arc, 180, sweep, false, progressPaint);
        double angle = Math.toRadians(180 + sweep);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), sunRadius, sunPaint);
    }
}
