/*
 * Shifts a Date by whole minutes with Calendar, e.g. 10:50 plus 15 gives 11:05. A negative count
 * goes back.
 */
package com.teldevio.home.utils;

import java.util.Calendar;
import java.util.Date;

public class ComparatorDate {

    public static Date minutePlus(Date date, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }
}
