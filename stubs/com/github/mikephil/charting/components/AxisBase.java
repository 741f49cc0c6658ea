// Stand-in for com.github.mikephil.charting.components.AxisBase (MPAndroidChart 3.0.x), which no registry here serves: the
// range of an axis and how its line, grid and labels are drawn.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean granularityEnabled;
    private boolean customMinimum, customMaximum;
    private float axisMinimum, axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** Whether the labels keep to whole steps of 1. */
    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    /** Fixes the lower end of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Space added above and below the data, as a share of its range, where the ends are not fixed. */
    protected float spaceShare() {
        return 0f;
    }

    /** Sets the ends that are not fixed from the range of the data. */
    public void calculate(float dataMin, float dataMax) {
        float space = (dataMax - dataMin) * spaceShare();
        float min = customMinimum ? axisMinimum : dataMin - space;
        float max = customMaximum ? axisMaximum : dataMax + space;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        axisMinimum = min;
        axisMaximum = max;
    }
}
