package com.teldevio.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down the seconds left of a running zone, shown as "mm:ss" (the part before ':' is the
 * minutes, which callers read back). When a running countdown reaches zero the TimeStop is told.
 */
public class TimerTextView1 extends TextView {

    public interface TimeStop {
        void setDate();
    }

    private TimeStop timeStop;
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds--;
            showTime();
            if (seconds > 0) {
                postDelayed(this, 1000);
            } else {
                if (timeStop != null) {
                    timeStop.setDate();
                }
            }
        }
    };

    public TimerTextView1(Context context) {
        super(context);
    }

    public TimerTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerTextView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTimeStopOncli(TimeStop timeStop) {
        this.timeStop = timeStop;
    }

    /**
     * Starts counting down from the given seconds. A value of zero or less only shows "00:00",
     * so a redraw caused by setDate cannot fire it again.
     */
    public void setTime(int seconds) {
        stopRun();
        this.seconds = Math.max(seconds, 0);
        showTime();
        if (this.seconds > 0) {
            postDelayed(tick, 1000);
        }
    }

    public void stopRun() {
        removeCallbacks(tick);
    }

    private void showTime() {
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
