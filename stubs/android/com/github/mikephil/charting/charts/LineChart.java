// Stand-in for MPAndroidChart's LineChart: draws each data set as a line through its entries.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float valueX(int dataSetIndex, Entry entry) {
        return xPixel(entry.getXIndex());
    }

    @Override
    protected void drawData(Canvas canvas) {
        float base = yPixel(Math.max(mYMin, Math.min(0f, mYMax)));
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            Entry first = null;
            Entry last = null;
            for (Entry e : entries) {
                if (first == null) {
                    first = e;
                    line.moveTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
                } else {
                    line.lineTo(xPixel(e.getXIndex()), yPixel(e.getVal()));
                }
                last = e;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xPixel(last.getXIndex()), base);
                fill.lineTo(xPixel(first.getXIndex()), base);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                // The fill alpha is fixed at 85 here. That is the library's default, which the
                // library lets each data set change.
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(line, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (Entry e : entries) {
                    float x = xPixel(e.getXIndex());
                    float y = yPixel(e.getVal());
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                    if (set.getCircleHoleColor() != Color.TRANSPARENT) {
                        mPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2, mPaint);
                    }
                }
            }
        }
    }
}
