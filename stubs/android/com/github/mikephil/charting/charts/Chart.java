// Stand-in for MPAndroidChart's Chart: a View that keeps its data and draws it plainly, with a description and a legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend mLegend = new Legend();
    private String mDescription = "Description";
    private boolean mTouchEnabled = true;
    private final DecimalFormat mDefaultFormat = new DecimalFormat("0.#");

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    // Reads the data again after its entries changed; invalidate() then redraws.
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.calcMinMax();
        }
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * This flag is only stored. The stub handles no touches, while in the library turning touch
     * off stops highlighting and gestures.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    // Not animated: the chart shows its data at once.
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected String format(ValueFormatter formatter, float value, Entry entry, int dataSetIndex) {
        if (formatter != null) {
            return formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler);
        }
        return mDefaultFormat.format(value);
    }

    // Space at the bottom for the legend and the description, in px.
    protected float footerHeight() {
        boolean legend = mLegend.isEnabled() && mData != null && hasLegendLabels();
        boolean description = mDescription != null && mDescription.length() > 0;
        return legend || description ? dp(mLegend.getTextSize()) + dp(6) : 0;
    }

    private boolean hasLegendLabels() {
        for (int i = 0; i < legendCount(); i++) {
            String label = legendLabel(i);
            if (label != null && label.length() > 0) {
                return true;
            }
        }
        return false;
    }

    // The legend keys: how many, and each one's label and colour.
    protected abstract int legendCount();

    protected abstract String legendLabel(int index);

    protected abstract int legendColor(int index);

    protected void drawLegendAndDescription(Canvas canvas) {
        float baseline = getHeight() - dp(4);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        if (mLegend.isEnabled() && mData != null) {
            mTextPaint.setTextSize(dp(mLegend.getTextSize()));
            mTextPaint.setColor(mLegend.getTextColor());
            float x = dp(4);
            float box = dp(mLegend.getTextSize()) * 0.8f;
            for (int i = 0; i < legendCount(); i++) {
                String label = legendLabel(i);
                if (label == null || label.length() == 0) {
                    continue;
                }
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(legendColor(i));
                canvas.drawRect(x, baseline - box, x + box, baseline, mPaint);
                x += box + dp(3);
                canvas.drawText(label, x, baseline, mTextPaint);
                x += mTextPaint.measureText(label) + dp(8);
            }
        }
        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setTextSize(dp(9));
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dp(4), baseline, mTextPaint);
        }
    }
}
