// Stand-in for MPAndroidChart's PieChart: draws the entries as slices of a ring, with the hole, centre text and value labels set on it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues = false;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mTransparentCircleRadius = 55f;
    private float mHoleRadius = 50f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private int mCenterTextColor = Color.BLACK;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTap = true;
    private Highlight[] mHighlighted;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The coefficient is stored but never read, so it has no effect in this stub; MPAndroidChart
     * clamps it below 1 and uses it to slow the spin after a drag.
     */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    // In percent of the radius, like the hole radius.
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /**
     * Stored but never read, so dragging never turns the pie in this stub, whereas MPAndroidChart
     * rotates it on drag while this is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /**
     * Stored but never read, so a tap never highlights a slice in this stub, unlike
     * MPAndroidChart; only highlightValues marks slices here.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    // Highlighted slices are drawn pushed out; null clears them.
    public void highlightValues(Highlight[] highs) {
        mHighlighted = highs;
        invalidate();
    }

    private boolean isHighlighted(int xIndex) {
        if (mHighlighted == null) {
            return false;
        }
        for (Highlight h : mHighlighted) {
            if (h != null && h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float shift = dp(12);
        float footer = footerHeight();
        float cx = getWidth() / 2f;
        float cy = (getHeight() - footer) / 2f;
        float radius = Math.min(getWidth(), getHeight() - footer) / 2f - shift;
        if (radius <= 0) {
            return;
        }
        float holeRadius = mDrawHole ? radius * mHoleRadius / 100f : 0f;

        if (mData != null && mData.hasEntries()) {
            PieDataSet set = mData.getDataSet();
            List<Entry> entries = set.getEntries();
            float total = 0f;
            for (Entry e : entries) {
                total += Math.abs(e.getVal());
            }
            float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
            float angle = mRotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float sweep = total == 0 ? 0 : Math.abs(e.getVal()) / total * 360f;
                float push = isHighlighted(e.getXIndex()) ? shift : 0f;
                double mid = Math.toRadians(angle + sweep / 2);
                float ox = cx + (float) Math.cos(mid) * push;
                float oy = cy + (float) Math.sin(mid) * push;
                float drawSweep = sweep > gap ? sweep - gap : sweep;
                mPaint.setColor(set.getColor(i));
                if (mDrawHole) {
                    // A ring from the hole to the edge.
                    float middle = (radius + holeRadius) / 2;
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(radius - holeRadius);
                    canvas.drawArc(new RectF(ox - middle, oy - middle, ox + middle, oy + middle),
                            angle + (sweep - drawSweep) / 2, drawSweep, false, mPaint);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawArc(new RectF(ox - radius, oy - radius, ox + radius, oy + radius),
                            angle + (sweep - drawSweep) / 2, drawSweep, true, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    drawSliceValue(canvas, set, e, total, mid, ox, oy, radius, holeRadius);
                }
                angle += sweep;
            }
        }

        if (mDrawHole) {
            mPaint.setStyle(Paint.Style.FILL);
            if (Color.alpha(mHoleColor) > 0) {
                mPaint.setColor(mHoleColor);
                canvas.drawCircle(cx, cy, holeRadius, mPaint);
            }
            float transparentRadius = radius * mTransparentCircleRadius / 100f;
            if (transparentRadius > holeRadius) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(transparentRadius - holeRadius);
                mPaint.setColor(mTransparentCircleColor);
                mPaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(cx, cy, (transparentRadius + holeRadius) / 2, mPaint);
            }
        }

        if (mDrawCenterText && mCenterText.length() > 0) {
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setColor(mCenterTextColor);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            String[] lines = mCenterText.toString().split("\n");
            float lineHeight = mTextPaint.getTextSize() * 1.2f;
            float y = cy - lineHeight * (lines.length - 1) / 2 + mTextPaint.getTextSize() / 3;
            for (String line : lines) {
                canvas.drawText(line, cx, y, mTextPaint);
                y += lineHeight;
            }
        }
        drawLegendAndDescription(canvas);
    }

    private void drawSliceValue(Canvas canvas, PieDataSet set, Entry e, float total,
                                double mid, float ox, float oy, float radius, float holeRadius) {
        float value = mUsePercentValues && total != 0 ? e.getVal() / total * 100f : e.getVal();
        String text = format(set.getValueFormatter(), value, e, 0);
        if (mUsePercentValues && set.getValueFormatter() == null) {
            text += " %";
        }
        float at = set.getXValuePosition() == PieDataSet.ValuePosition.INSIDE_SLICE
                ? (radius + holeRadius) / 2 : radius + dp(10);
        float x = ox + (float) Math.cos(mid) * at;
        float y = oy + (float) Math.sin(mid) * at;
        if (set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(set.getValueLineColor());
            canvas.drawLine(ox + (float) Math.cos(mid) * radius, oy + (float) Math.sin(mid) * radius, x, y, mPaint);
        }
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y + mTextPaint.getTextSize() / 3, mTextPaint);
    }

    @Override
    protected int legendCount() {
        return Math.min(mData.getXVals().size(), mData.getDataSet().getEntries().size());
    }

    @Override
    protected String legendLabel(int index) {
        return mData.getXVals().get(index);
    }

    @Override
    protected int legendColor(int index) {
        return mData.getDataSet().getColor(index);
    }
}
