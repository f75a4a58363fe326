/*
 * Scrolls a vertical LinearLayout of TextViews in which offset blank rows sit above and below the
 * items, so scrollY = index * itemHeight puts that item in the middle band. The view's height is
 * fixed at 2 * offset + 1 rows. onScrollChanged tracks the nearest index and recolours the rows.
 * After a touch ends, scrollerTask polls scrollY every 50 ms until it stops changing, then snaps
 * to that row and notifies the listener. A position set in code is applied in onLayout through
 * positionPending.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items scroll past a band in the middle, and the item in the band is the
 * selected one. offset is the number of rows shown above and below the band. When a scroll stops
 * the wheel snaps to the nearest item.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#0288ce");
    private static final int NORMAL_COLOR = Color.parseColor("#bbbbbb");
    private static final long SCROLL_CHECK_MS = 50;

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    /**
     * Number of blank rows at each end. With offset 1 the wheel shows three rows.
     */
    private int offset = 1;
    private int selectedIndex = 0;
    /**
     * Height of one row in pixels, taken from the first TextView created. It stays 0 until then,
     * which turns off sizing, snapping and the band lines.
     */
    private int itemHeight = 0;
    /** The selection was set in code; the wheel is moved to it on the next layout. */
    private boolean positionPending = true;
    /**
     * The scrollY seen at the last poll. scrollerTask compares against it to tell when a fling has
     * stopped.
     */
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;
    private final Paint linePaint = new Paint();

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newY = getScrollY();
            // Still moving, so record the position and poll again 50 ms later.
            if (lastScrollY != newY) {
                lastScrollY = newY;
                postDelayed(this, SCROLL_CHECK_MS);
                return;
            }
            if (itemHeight == 0 || items.isEmpty()) {
                return;
            }
            // For example, itemHeight 60 and selectedIndex 3 snap to scrollY 180. The listener is
            // called at once, not after the smooth scroll ends.
            int target = selectedIndex * itemHeight;
            if (newY != target) {
                smoothScrollTo(0, target);
            }
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(SELECTED_COLOR);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    public void setOffset(int offset) {
        this.offset = offset;
        fillViews();
    }

    public void setItems(List<String> list) {
        // The list is copied, so later changes to the caller's list leave the wheel unchanged. The
        // selection resets to the first item.
        items = new ArrayList<>(list);
        selectedIndex = 0;
        fillViews();
    }

    /**
     * Stores the position as given. The scroll waits for onLayout, after the rows have been laid
     * out.
     */
    public void setSeletion(int position) {
        selectedIndex = position;
        positionPending = true;
        refreshColors();
        requestLayout();
    }

    /**
     * Returns "" when the wheel has no items.
     */
    public String getSeletedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return "";
        }
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private void fillViews() {
        views.removeAllViews();
        // Leading blank rows let the first item sit in the middle band at scrollY 0.
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        positionPending = true;
        refreshColors();
        requestLayout();
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(item);
        // Only the first row created is measured, with unspecified specs (0, 0). Its height is
        // used for every row, since all rows share the same text size and padding.
        if (itemHeight == 0) {
            tv.measure(0, 0);
            itemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    private void refreshColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child i holds item i - offset, so the selected item's row is selectedIndex + offset.
            tv.setTextColor(i == selectedIndex + offset ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // For example, itemHeight 60 and offset 1 give exactly 180 px, which is three rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (positionPending) {
            positionPending = false;
            // With offset rows above, scrolling to selectedIndex * itemHeight centres the item.
            // For example, index 2 with height 60 scrolls to 120.
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // While a position set in code waits for layout, scroll changes must not overwrite
        // selectedIndex.
        if (positionPending || itemHeight == 0 || items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row, then clamps to 0..size-1. For example, scrollY 95 with
        // itemHeight 60 gives 1.58, which rounds to 2.
        int index = Math.round((float) t / itemHeight);
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        refreshColors();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Polling starts from the current scroll, so a fling that carries on after lift-off is
            // followed until it stops.
            lastScrollY = getScrollY();
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, SCROLL_CHECK_MS);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight == 0) {
            return;
        }
        // The band's top is offset rows below the visible top. scrollY is added because the canvas
        // uses scrolled content coordinates.
        float top = getScrollY() + offset * itemHeight;
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }
}
