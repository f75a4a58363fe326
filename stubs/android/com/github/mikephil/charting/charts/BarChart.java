// Stand-in for MPAndroidChart's BarChart: draws the entries as bars, one bar per data set at each x index.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float barWidth() {
        RectF r = mViewPortHandler.getContentRect();
        float slot = r.width() / Math.max(1, mData.getXCount());
        return slot / (mData.getDataSets().size() + mData.getGroupSpace() / 100f);
    }

    private float barLeft(int dataSetIndex, int xIndex) {
        float width = barWidth();
        return xPixel(xIndex) - width * mData.getDataSets().size() / 2 + dataSetIndex * width;
    }

    @Override
    protected float valueX(int dataSetIndex, Entry entry) {
        return barLeft(dataSetIndex, entry.getXIndex()) + barWidth() / 2;
    }

    /**
     * Every bar is drawn at full height straight away, whereas the library's chart grows the bars
     * when animateY is called.
     */
    @Override
    protected void drawData(Canvas canvas) {
        float base = yPixel(Math.max(mYMin, Math.min(0f, mYMax)));
        float width = barWidth();
        List<IBarDataSet> sets = mData.getDataSets();
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < sets.size(); i++) {
            IBarDataSet set = sets.get(i);
            List<BarEntry> entries = set.getEntries();
            for (int k = 0; k < entries.size(); k++) {
                BarEntry e = entries.get(k);
                float left = barLeft(i, e.getXIndex());
                float y = yPixel(e.getVal());
                mPaint.setColor(set.getColor(k));
                canvas.drawRect(left, Math.min(y, base), left + width, Math.max(y, base), mPaint);
            }
        }
    }
}
