// Stand-in for agendacalendarview's BaseCalendarEvent: an agenda entry with id, colour, title and times.
package com.github.tibolte.agendacalendarview.models;

import java.util.Calendar;

/**
 * Only id, colour and title can be read back, and only colour can be set, whereas the library's
 * event also exposes and sets its times, description, location and all-day flag.
 */
public class BaseCalendarEvent implements CalendarEvent {
    private long mId;
    private int mColor;
    private String mTitle;
    private String mDescription;
    private String mLocation;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private boolean mAllDay;
    private String mConfigTime;

    public BaseCalendarEvent(long id, int color, String title, String description, String location,
                             long dateStart, long dateEnd, int allDay, String configTime) {
        mId = id;
        mColor = color;
        mTitle = title;
        mDescription = description;
        mLocation = location;
        mStartTime = Calendar.getInstance();
        mStartTime.setTimeInMillis(dateStart);
        mEndTime = Calendar.getInstance();
        mEndTime.setTimeInMillis(dateEnd);
        mAllDay = allDay == 1;
        mConfigTime = configTime;
    }

    // The calendars are copied: callers reuse theirs for the next event.
    public BaseCalendarEvent(long id, String title, int color, Calendar startTime, Calendar endTime, boolean allDay) {
        mId = id;
        mTitle = title;
        mColor = color;
        mStartTime = (Calendar) startTime.clone();
        mEndTime = (Calendar) endTime.clone();
        mAllDay = allDay;
    }

    public BaseCalendarEvent(BaseCalendarEvent other) {
        mId = other.mId;
        mColor = other.mColor;
        mTitle = other.mTitle;
        mDescription = other.mDescription;
        mLocation = other.mLocation;
        mStartTime = (Calendar) other.mStartTime.clone();
        mEndTime = (Calendar) other.mEndTime.clone();
        mAllDay = other.mAllDay;
        mConfigTime = other.mConfigTime;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public CalendarEvent copy() {
        return new BaseCalendarEvent(this);
    }
}
