/*
 * GridView that measures to its full content height instead of scrolling. onMeasure swaps the
 * height constraint for an AT_MOST spec, so the grid grows to fit every row.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class WrapContentGridView extends GridView {
    public WrapContentGridView(Context context) {
        super(context);
    }

    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Largest size a MeasureSpec can hold, so the grid measures all of its rows
        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Width keeps the parent's spec; only the height constraint is replaced.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
