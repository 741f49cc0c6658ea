// Stand-in for com.github.mikephil.charting.interfaces.datasets.ILineDataSet (MPAndroidChart 3.0.x), which no registry here serves.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set that a line chart draws; LineData holds its data sets under this type. */
public interface ILineDataSet {
}
