// Stand-in for MPAndroidChart's ChartData (v2 API): the x labels and the data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<String> mXVals;
    private final List<T> mDataSets;
    private float mYMin;
    private float mYMax;
    private int mXCount;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
        calcMinMax();
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    // Reads the entries again; charts call it from notifyDataSetChanged.
    public void calcMinMax() {
        boolean any = false;
        mYMin = 0f;
        mYMax = 0f;
        mXCount = mXVals.size();
        for (T set : mDataSets) {
            for (Entry e : set.getEntries()) {
                if (!any || e.getVal() < mYMin) {
                    mYMin = e.getVal();
                }
                if (!any || e.getVal() > mYMax) {
                    mYMax = e.getVal();
                }
                any = true;
                mXCount = Math.max(mXCount, e.getXIndex() + 1);
            }
        }
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    // The number of x positions: the labels, or more when an entry lies past the last label.
    public int getXCount() {
        return mXCount;
    }

    public boolean hasEntries() {
        for (T set : mDataSets) {
            if (!set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
