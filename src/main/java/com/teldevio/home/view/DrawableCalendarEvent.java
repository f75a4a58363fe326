/*
 * Extends the agenda library's base event with display data: a schedule icon resource id, another
 * drawable id, a configured start time string, a duration in seconds and an end time preformatted
 * as "HH:mm". The Calendar-based constructor fills all of these and derives the end time string
 * from endTime. The copy constructor carries each of them across, and copy() relies on it so
 * copies keep the extra fields. The renderer reads these values through the getters.
 */
package com.teldevio.home.view;

import com.github.tibolte.agendacalendarview.models.BaseCalendarEvent;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.teldevio.home.utils.DateStringUtil;

import java.util.Calendar;

public class DrawableCalendarEvent extends BaseCalendarEvent {
    private String mEndTime;
    private int mDrawableId;
    private int mDrawableSchdule;
    private String mConfigTime;
    private int mDuration;


    /**
     * Passes configTime only to the superclass; the fields declared here keep their defaults (null
     * strings, zero ints), so the renderer reads a zero duration for events built this way.
     */
    public DrawableCalendarEvent(long id, int color, String title, String description, String location, long start, long end, int allDay, String configTime,int duration) {
        super(id, color, title, description,location, start, end, allDay,configTime);
    }

    public DrawableCalendarEvent(long id, String title, int color, Calendar startTime, Calendar endTime, boolean allDay, int drawableSchdule,int drawableId,String configTime,int durationSeconds) {
        super(id, title, color, startTime, endTime, allDay);
        this.mDrawableSchdule = drawableSchdule;
        this.mDrawableId = drawableId;
        this.mConfigTime = configTime;
        this.mDuration = durationSeconds;
        // Keeps only the hour and minute of endTime, e.g. 14:30 for half past two in the
        // afternoon; the date part is dropped.
        mEndTime = DateStringUtil.getDateString("HH:mm",endTime.getTime());
    }

    public DrawableCalendarEvent(DrawableCalendarEvent event) {
        super(event);
        this.mDrawableId = event.getDrawableId();
        this.mConfigTime = event.getconfigTime();
        this.mDuration = event.getmDuration();
        this.mDrawableSchdule = event.getmDrawableSchdule();
        this.mEndTime = event.getmEndTime();
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public void setDrawableId(int drawableId) {
        this.mDrawableId = drawableId;
    }

    public int getmDrawableSchdule() {
        return mDrawableSchdule;
    }

    public void setmDrawableSchdule(int mDrawableSchdule) {
        this.mDrawableSchdule = mDrawableSchdule;
    }

    public String getconfigTime() {
        return mConfigTime;
    }

    public void setconfigTime(String mConfigTime) {
        this.mConfigTime = mConfigTime;
    }

    public int getmDuration() {
        return mDuration;
    }

    public String getmEndTime() {
        return mEndTime;
    }

    public void setmDuratione(int mDuration) {
        this.mDuration = mDuration;
    }

    @Override
    public CalendarEvent copy() {
        return new DrawableCalendarEvent(this);
    }

}
