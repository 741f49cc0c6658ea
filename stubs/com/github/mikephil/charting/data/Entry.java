// Stand-in for com.github.mikephil.charting.data.Entry (MPAndroidChart 3.0.x), which no registry here serves.
package com.github.mikephil.charting.data;

/** One point of a data set, with an optional object attached to it. */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
