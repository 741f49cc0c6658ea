// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart 3.0.x), which no registry here serves:
// the text drawn in the lower right corner of a chart.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public Description() {
        setTextSize(8f);
    }

    public String getText() {
        return "Description Label";
    }
}
