// Stand-in for MPAndroidChart's YAxis: the value range of a chart and its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends AxisBase {
    private Float mAxisMinimum;
    private Float mAxisMaximum;
    private ValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public void setAxisMaxValue(float max) {
        setAxisMaximum(max);
    }

    // The set minimum, or the smaller of 0 and the data's minimum.
    public float getAxisMinimum(float dataMin) {
        return mAxisMinimum != null ? mAxisMinimum : Math.min(0f, dataMin);
    }

    // The set maximum, or the data's maximum.
    public float getAxisMaximum(float dataMax) {
        return mAxisMaximum != null ? mAxisMaximum : dataMax;
    }

    // Label text for the axis; the formatter is given no entry and data set index -1.
    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
