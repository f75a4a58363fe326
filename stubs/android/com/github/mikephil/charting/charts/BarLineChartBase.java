// Stand-in for MPAndroidChart's BarLineChartBase: the axes, grid and value labels shared by line and bar charts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    protected float mYMin;
    protected float mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * This flag is only stored, as are the scale and pinch-zoom flags below. The stub takes no
     * touches, so it never drags or zooms, whereas in the library these flags switch those
     * gestures.
     */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    // The x position (px) of the centre of an x index.
    protected float xPixel(float xIndex) {
        RectF r = mViewPortHandler.getContentRect();
        return r.left + (xIndex + 0.5f) * r.width() / Math.max(1, mData.getXCount());
    }

    protected float yPixel(float value) {
        RectF r = mViewPortHandler.getContentRect();
        return r.bottom - (value - mYMin) / (mYMax - mYMin) * r.height();
    }

    // Where the value label of an entry is centred.
    protected abstract float valueX(int dataSetIndex, Entry entry);

    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws no chart at all, where the library shows its no-data text.
        if (mData == null || !mData.hasEntries()) {
            return;
        }
        // In this stub, one range serves both axes and every data set: the left axis, unless only
        // the right one is enabled. The library scales each data set by the axis it depends on.
        YAxis range = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
        mYMin = range.getAxisMinimum(mData.getYMin());
        mYMax = range.getAxisMaximum(mData.getYMax());
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }

        float pad = dp(6);
        float xLabelHeight = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? dp(mXAxis.getTextSize()) + dp(4) : 0;
        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        RectF content = mViewPortHandler.getContentRect();
        content.set(pad + labelWidth(mAxisLeft), pad + (xTop ? xLabelHeight : 0),
                getWidth() - pad - labelWidth(mAxisRight),
                getHeight() - pad - (xTop ? 0 : xLabelHeight) - footerHeight());
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas, xTop);
        drawData(canvas);
        drawValues(canvas);
        drawLegendAndDescription(canvas);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled() || mData == null) {
            return 0;
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float min = axis.getAxisMinimum(mData.getYMin());
        float max = axis.getAxisMaximum(mData.getYMax());
        float width = Math.max(mTextPaint.measureText(format(axis.getValueFormatter(), min, null, -1)),
                mTextPaint.measureText(format(axis.getValueFormatter(), max, null, -1)));
        return width + dp(4);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        int count = axis.getLabelCount();
        float step = Math.max((mYMax - mYMin) / (count - 1), axis.getGranularity());
        mPaint.setStrokeWidth(dp(0.5f));
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v = mYMin; v <= mYMax + step / 1000f; v += step) {
            float y = yPixel(v);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = format(axis.getValueFormatter(), v, null, -1);
                float x = left ? content.left - dp(2) : content.right + dp(2);
                canvas.drawText(label, x, y + mTextPaint.getTextSize() / 3, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = left ? content.left : content.right;
            mPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(x, content.top, x, content.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, boolean top) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        List<String> xVals = mData.getXVals();
        mPaint.setStrokeWidth(dp(0.5f));
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mData.getXCount(); i += mXAxis.getLabelsToSkip() + 1) {
            float x = xPixel(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, content.top, x, content.bottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled() && i < xVals.size()) {
                float y = top ? content.top - dp(4) : content.bottom + dp(4) + mTextPaint.getTextSize();
                canvas.drawText(xVals.get(i), x, y, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            float y = top ? content.top : content.bottom;
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(content.left, y, content.right, y, mPaint);
        }
    }

    private void drawValues(Canvas canvas) {
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            for (Entry e : set.getEntries()) {
                String text = format(set.getValueFormatter(), e.getVal(), e, i);
                canvas.drawText(text, valueX(i, e), yPixel(e.getVal()) - dp(5), mTextPaint);
            }
        }
    }

    @Override
    protected int legendCount() {
        return mData.getDataSets().size();
    }

    @Override
    protected String legendLabel(int index) {
        return mData.getDataSets().get(index).getLabel();
    }

    @Override
    protected int legendColor(int index) {
        return mData.getDataSets().get(index).getColor(0);
    }
}
