/*
 * Draws a column of 27 labels, A to Z then "#", each in an equal slice of the padded height, with
 * the touched one in green bold. dispatchTouchEvent turns the finger's y into a slice index. When
 * that index changes, it reports the letter to the listener and shows it in the overlay TextView.
 * Lifting or cancelling the touch clears the highlight and hides the overlay. The listener and the
 * overlay are both optional and null-checked.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside the plant list: A to Z and "#" from top to bottom. Touching or sliding
 * over it reports the letter under the finger and shows it in the overlay TextView.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted letter, or -1 for none. Each new index is compared against it so
     * the listener fires once per change, not on every move event.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Integer division leaves any remainder unused below the last label.
        int singleHeight = height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == choose;
            paint.setColor(chosen ? Color.parseColor("#42bd56") : Color.parseColor("#666666"));
            paint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // This centres the baseline in its slice. Ascent is negative, so subtracting half of
            // (descent + ascent) moves the baseline down by about half the text height.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Maps y to a slice. For example, a height of 540 with no padding and y = 100 gives 100 /
        // 540 * 27 = 5.0, which is "F". The int cast truncates toward zero, so a finger less than
        // one slice above the top still maps to "A". Further out, or past the bottom, the index
        // falls outside 0..26 and is ignored below.
        int c = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.GONE);
            }
            return true;
        }
        if (c != choose && c >= 0 && c < LETTERS.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        // Always returns true, so the whole gesture keeps coming to this view.
        return true;
    }
}
