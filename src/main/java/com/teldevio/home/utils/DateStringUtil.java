package com.teldevio.home.utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teldevio.home.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers. Every date is read and written in the phone's default time zone.
 */
public class DateStringUtil {

    public static String getDateString(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date getDateByString(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date getTimePastSeconds(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /**
     * The server's UTC values carry no zone, so they are read as local wall-clock time. Adding
     * the zone and DST offset turns such a value into the real instant.
     */
    public static Date getUtcTime(Date utc) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(utc);
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, offset);
        return cal.getTime();
    }

    /**
     * The calendar day of day with the time of day of time.
     */
    public static Date getFullFromDateTime(Date day, Date time) {
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static String getFullStringFromDateTime(Date day, Date time) {
        return getDateString("yyyy-MM-dd HH:mm:ss", getFullFromDateTime(day, time));
    }

    public static String getDayString(Date date) {
        return getDateString("MM/dd", date);
    }

    public static String getWeekString(Context context, Date date) {
        return new SimpleDateFormat("EEE", getCurrentLocale(context)).format(date);
    }

    public static String getMonthString(Context context, Date date) {
        return new SimpleDateFormat("MMM", getCurrentLocale(context)).format(date);
    }

    public static int getHourInt(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 1 for January to 12 for December.
     */
    public static int getMonthInt(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MONTH) + 1;
    }

    /**
     * A negative number of days gives a later date.
     */
    public static Date getTimeBeforeDay(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return cal.getTime();
    }

    public static String getTimeStringBeforeDay(int days) {
        return getDateString("yyyy-MM-dd", getTimeBeforeDay(new Date(), days));
    }

    /**
     * Reads "HH:mm" from the view as that time today; null when it holds no such text.
     */
    public static Date getTimeFromText(TextView textView) {
        Date time = getDateByString("HH:mm", textView.getText().toString());
        return time == null ? null : getFullFromDateTime(new Date(), time);
    }

    /**
     * A span as number and unit joined by "-", e.g. "5-minutes"; "" for a negative span.
     */
    public static String getTimeString(long seconds, Context context) {
        if (seconds < 0) {
            return "";
        }
        long value;
        int one, many;
        if (seconds < 60 * 60) {
            value = seconds / 60;
            one = R.string.minute;
            many = R.string.minutes;
        } else if (seconds < 24 * 60 * 60) {
            value = seconds / (60 * 60);
            one = R.string.hour;
            many = R.string.hours;
        } else {
            value = seconds / (24 * 60 * 60);
            one = R.string.day;
            many = R.string.days;
        }
        return value + "-" + context.getString(value == 1 ? one : many);
    }

    /**
     * Lets the user pick a time starting from the view's "HH:mm" text and writes the choice back
     * in the same form.
     */
    public static void setTime(final TextView textView, Context context) {
        Calendar cal = Calendar.getInstance();
        Date current = getTimeFromText(textView);
        if (current != null) {
            cal.setTime(current);
        }
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                textView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
    }

    /**
     * Shows the names of the chosen months, in calendar order.
     */
    public static void months(String[] monthNames, boolean[] monthly, TextView textView, Context context) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < monthly.length; i++) {
            if (monthly[i]) {
                names.add(monthNames[i]);
            }
        }
        textView.setText(StringUtils.stringListToString(names, ", "));
    }

    public static String transformedPlantValue(List<String> plantNames) {
        return StringUtils.stringListToString(plantNames, ", ");
    }

    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
