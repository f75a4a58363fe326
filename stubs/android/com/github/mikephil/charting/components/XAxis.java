// Stand-in for MPAndroidChart's XAxis (v2 API): where the x labels go and how many are skipped.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mLabelsToSkip = 0;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    // Draws every (skip + 1)-th label.
    public void setLabelsToSkip(int skip) {
        mLabelsToSkip = Math.max(0, skip);
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }
}
