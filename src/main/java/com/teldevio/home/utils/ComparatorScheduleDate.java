package com.teldevio.home.utils;

import com.teldevio.home.spriteData.Schedule;

import java.util.Comparator;

/**
 * Orders schedules by their local start time, earliest first.
 */
public class ComparatorScheduleDate implements Comparator<Schedule> {

    @Override
    public int compare(Schedule s1, Schedule s2) {
        return s1.local_start_time.compareTo(s2.local_start_time);
    }
}
