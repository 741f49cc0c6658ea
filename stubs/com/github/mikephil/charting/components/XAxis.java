// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart 3.0.x), which no registry here serves.
package com.github.mikephil.charting.components;

/** The axis along the bottom of a chart, labelled at each whole x value. */
public class XAxis extends AxisBase {
}
