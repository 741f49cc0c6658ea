// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart 3.0.x), which no registry here serves: a
// View that draws its data sets as lines (with fill, circles and the value labels their formatters give), the enabled
// axes, legend and description, and marks the touched entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/**
 * Draws the whole data range in one fixed frame, unlike the library chart, which zooms and pans.
 * setData recomputes the axis ranges. Each draw sets the content rectangle held by the
 * ViewPortHandler, then paints the background, axes, data sets, border, legend and description in
 * that order. A touch stores an x position, and the next draw turns it into a highlight line.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat labelFormat = new DecimalFormat("###,###,##0.0");
    private LineData data;
    private boolean touchEnabled = true, dragEnabled = true, scaleXEnabled = true, scaleYEnabled = true;
    private boolean pinchZoom, doubleTapToZoom = true, dragDeceleration = true, highlightPerDrag = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawGridBackground, drawBorders;
    private Float highlightX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlightX = null;
        notifyDataSetChanged();
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Takes the axis ranges from the data again; call it after the data changed. */
    public void notifyDataSetChanged() {
        if (data == null) return;
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Without touch, touches pass on to the views around the chart. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Touches that move along the chart mark the entry under them as they go. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    // The chart is always shown whole (never zoomed), so the drag, zoom and fling settings are only kept.
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        dragDeceleration = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    /** Fills the data area with light grey. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Frames the data area. */
    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        int action = event.getActionMasked();
        // Each ACTION_DOWN sets the highlight, even when it lands on the entry that is already
        // marked. The library's chart clears the highlight when the same entry is tapped again.
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && highlightPerDrag)) {
            RectF content = viewPortHandler.getContentRect();
            float x = xAxis.getAxisMinimum() + (event.getX() - content.left) / content.width()
                    * (xAxis.getAxisMaximum() - xAxis.getAxisMinimum());
            highlightX = Math.max(data.getXMin(), Math.min(data.getXMax(), x));
            invalidate();
        }
        return true;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float toX(float x) {
        RectF c = viewPortHandler.getContentRect();
        return c.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * c.width();
    }

    private float toY(float y, YAxis axis) {
        RectF c = viewPortHandler.getContentRect();
        return c.bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * c.height();
    }

    private void text(Canvas canvas, String text, float x, float y, int color, float sizeDp, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(dp(sizeDp));
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    private void line(Canvas canvas, float x1, float y1, float x2, float y2, int color, float widthDp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(dp(widthDp));
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXMin() > data.getXMax()) {
            text(canvas, "No chart data available.", getWidth() / 2f, getHeight() / 2f,
                    Color.rgb(247, 189, 51), 12f, Paint.Align.CENTER);
            return;
        }
        float offset = dp(15f);
        float legendSpace = legend.isEnabled() && !legend.isDrawInsideEnabled() ? dp(legend.getTextSize()) * 2 : 0;
        RectF c = viewPortHandler.getContentRect();
        c.set(getPaddingLeft() + offset, getPaddingTop() + offset, getWidth() - getPaddingRight() - offset,
                getHeight() - getPaddingBottom() - offset - legendSpace);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }
        drawXAxis(canvas, c);
        drawYAxis(canvas, c, axisLeft, c.left, Paint.Align.LEFT);
        drawYAxis(canvas, c, axisRight, c.right, Paint.Align.RIGHT);
        for (int i = 0; i < data.getDataSetCount(); i++) drawDataSet(canvas, c, (LineDataSet) data.getDataSetByIndex(i), i);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(dp(1f));
            canvas.drawRect(c, paint);
        }
        drawLegend(canvas, c);
        if (description.isEnabled())
            text(canvas, description.getText(), getWidth() - getPaddingRight() - dp(5f), getHeight() - getPaddingBottom() - dp(5f),
                    description.getTextColor(), description.getTextSize(), Paint.Align.RIGHT);
    }

    private void drawXAxis(Canvas canvas, RectF c) {
        if (!xAxis.isEnabled()) return;
        // A label goes under the data area at each whole x value from the rounded-up minimum; an
        // axis from 0.5 to 3.2 gives 1, 2 and 3. The library spaces its labels by a computed
        // interval and places the x axis on top by default.
        for (float x = (float) Math.ceil(xAxis.getAxisMinimum()); x <= xAxis.getAxisMaximum(); x++) {
            if (xAxis.isDrawGridLinesEnabled()) line(canvas, toX(x), c.top, toX(x), c.bottom, Color.GRAY, 1f);
            text(canvas, labelFormat.format(x), toX(x), c.bottom + dp(xAxis.getTextSize()) + dp(2f),
                    xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
        }
        if (xAxis.isDrawAxisLineEnabled()) line(canvas, c.left, c.bottom, c.right, c.bottom, Color.GRAY, 1f);
    }

    private void drawYAxis(Canvas canvas, RectF c, YAxis axis, float side, Paint.Align align) {
        if (!axis.isEnabled()) return;
        float min = axis.getAxisMinimum(), max = axis.getAxisMaximum();
        for (int k = 0; k < 6; k++) {
            float value = min + (max - min) * k / 5;
            if (axis.isGranularityEnabled()) value = Math.round(value);
            float y = toY(value, axis);
            if (axis.isDrawGridLinesEnabled()) line(canvas, c.left, y, c.right, y, Color.GRAY, 1f);
            // The labels sit inside the data area, next to the axis line.
            text(canvas, labelFormat.format(value), side + (align == Paint.Align.LEFT ? dp(4f) : -dp(4f)), y - dp(2f),
                    axis.getTextColor(), axis.getTextSize(), align);
        }
        if (axis.isDrawAxisLineEnabled()) line(canvas, side, c.top, side, c.bottom, Color.GRAY, 1f);
        if (axis.isDrawZeroLineEnabled() && min < 0 && max > 0)
            line(canvas, c.left, toY(0, axis), c.right, toY(0, axis), Color.GRAY, 1f);
    }

    private void drawDataSet(Canvas canvas, RectF c, LineDataSet set, int index) {
        int count = set.getEntryCount();
        if (count == 0) return;
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) path.moveTo(toX(e.getX()), toY(e.getY(), axis));
            else path.lineTo(toX(e.getX()), toY(e.getY(), axis));
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            // The fill always closes at the bottom of the data area. The library's default fill
            // formatter closes at zero when the data spans it, and at the top when all values are
            // negative.
            fill.lineTo(toX(set.getEntryForIndex(count - 1).getX()), c.bottom);
            fill.lineTo(toX(set.getEntryForIndex(0).getX()), c.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                Rect bounds = new Rect();
                c.roundOut(bounds);
                drawable.setBounds(bounds);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, paint);

        float radius = dp(set.getCircleRadius()), holeRadius = dp(4f);
        IValueFormatter formatter = set.getValueFormatter();
        Entry highlighted = null;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toX(e.getX()), y = toY(e.getY(), axis);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled() && holeRadius < radius) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, holeRadius, paint);
                }
            }
            // Labels are drawn for any number of entries, while the library skips them once the
            // entry count reaches its visible-value limit, 100 by default.
            if (set.isDrawValuesEnabled()) {
                String label = formatter != null ? formatter.getFormattedValue(e.getY(), e, index, viewPortHandler)
                        : labelFormat.format(e.getY());
                float above = set.isDrawCirclesEnabled() ? radius * 1.75f : radius * 1.75f / 2;
                text(canvas, label, x, y - above, set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
            }
            if (highlightX != null && (highlighted == null
                    || Math.abs(e.getX() - highlightX) < Math.abs(highlighted.getX() - highlightX)))
                highlighted = e;
        }
        // Only a vertical 1 dp line marks the highlighted entry, while the library by default also
        // draws a horizontal line, 0.5 dp wide.
        if (highlighted != null && set.isHighlightEnabled())
            line(canvas, toX(highlighted.getX()), c.top, toX(highlighted.getX()), c.bottom, set.getHighLightColor(), 1f);
    }

    private void drawLegend(Canvas canvas, RectF c) {
        if (!legend.isEnabled()) return;
        float size = dp(legend.getTextSize());
        float x = c.left, y = legend.isDrawInsideEnabled() ? c.bottom - size / 2 : c.bottom + size * 1.5f;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawCircle(x + size / 2, y - size / 3, size / 2, paint);
            String label = set.getLabel() == null ? "" : set.getLabel();
            text(canvas, label, x + size * 1.5f, y, legend.getTextColor(), legend.getTextSize(), Paint.Align.LEFT);
            x += size * 3f + paint.measureText(label);
        }
    }
}
