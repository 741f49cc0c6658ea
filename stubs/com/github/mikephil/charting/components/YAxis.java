// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart 3.0.x), which no registry here serves: a value
// axis at the left or right side of a chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** The axis whose range a data set is drawn against. */
    public enum AxisDependency {LEFT, RIGHT}

    private final AxisDependency position;
    private boolean drawZeroLine;

    public YAxis(AxisDependency position) {
        this.position = position;
    }

    public AxisDependency getAxisDependency() {
        return position;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    @Override
    protected float spaceShare() {
        return 0.1f;
    }
}
