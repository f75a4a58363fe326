/*
 * Draws a 270-degree arc that turns 12 degrees every 30 ms while the view is shown. The spin
 * runnable advances startAngle, requests a redraw, and reposts itself only while isShown() is
 * still true. Attaching to a window and visibility changes restart the loop, and detaching cancels
 * it.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while content loads. It turns only while it is shown.
 */
public class LoadingView extends View {
    private static final int STEP_DEGREES = 12;
    private static final long FRAME_MS = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int startAngle;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            // The modulo keeps the angle in 0..348, and after 30 frames (0.9 s) it comes back to
            // 0.
            startAngle = (startAngle + STEP_DEGREES) % 360;
            invalidate();
            // The loop stops here once this view or an ancestor is hidden, and onVisibilityChanged
            // starts it again.
            if (isShown()) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#42bd56"));
        // A 4 dp stroke, converted to pixels.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is inset by one stroke width on each side so the round caps stay inside the
        // view. For example, a 100x60 view with an 8 px stroke gets a 44 px square at left 28, top
        // 8.
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcBounds.set(left, top, left + size, top + size);
        canvas.drawArc(arcBounds, startAngle, 270, false, paint);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The pending spin is removed first so only one chain runs, otherwise repeated changes
        // would speed up the rotation.
        removeCallbacks(spin);
        if (isShown()) {
            post(spin);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(spin);
        post(spin);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(spin);
        super.onDetachedFromWindow();
    }
}
