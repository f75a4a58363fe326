/*
 * Static helpers shared across the app: date arithmetic and comparisons through Calendar in the
 * device's default time zone, a click debouncer, a reflective field-by-field difference, a
 * duration formatter using string resources, and small Android UI and resource helpers. The only
 * mutable state is lastClickTime, which isFastClick reads and overwrites on every call.
 * Comparisons that build two Calendars judge dates by the local calendar fields, not by raw
 * millisecond order.
 */
package com.teldevio.home.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.teldevio.home.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SpriteUtils {
    // milliseconds
    static final long ONE_MINUTE_IN_MILLIS = 60000;
    static final long ONE_SECOND_IN_MILLIS = 1000;
    /**
     * 60,000 × 60 × 24 = 86,400,000 ms, a fixed day length that ignores daylight-saving changes.
     */
    static final long ONE_DAY_IN_MILLIS = ONE_MINUTE_IN_MILLIS * 60 * 24;
    // click delay in milliseconds
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first isFastClick call sees a very large gap and returns false.
     */
    private static long lastClickTime;

    public static void sleep(int m) {
        try {
            // On interruption the exception is only logged and the method returns early, so the
            // caller may sleep less than m.
            Thread.sleep(m);
        } catch (Exception e) {
            Log.wtf(LogTag.SPRITE_UTILS, "Exception in sleep: " + e.getMessage());
        }
    }

    /**
     * The gap is measured from the previous call whether or not that call was judged fast. With
     * calls at 1000, 1400 and 1800 ms, each gap is 400 ≤ 500, so the second and third calls both
     * return true. A gap of exactly 500 ms also counts as fast.
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) <= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // The timestamp is updated before returning, so a rejected click still restarts the 500 ms
        // window.
        lastClickTime = curClickTime;
        return flag;
    }

    // Other functions
    public static Date addYears(Date d, int years) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Calendar.add clamps the day when it would not exist, so Feb 29 plus one year gives Feb
        // 28.
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }

    public static Date addMonths(Date d, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Day clamping applies here too: Jan 31 plus one month gives the last day of February.
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    public static Date addDays(Date d, int days) {
        // Because the constant is long, days is widened before multiplying and does not overflow
        // int. Adding fixed 24-hour days across a daylight-saving change shifts the local clock
        // time by an hour.
        return new Date(d.getTime() + days * ONE_DAY_IN_MILLIS);
    }

    public static Date addMinutes(Date d, int minutes) {
        return new Date(d.getTime() + minutes * ONE_MINUTE_IN_MILLIS);
    }

    public static Date addSeconds(Date d, int seconds) {
        return new Date(d.getTime() + seconds * ONE_SECOND_IN_MILLIS);
    }

    public static int timeDiffInMinutes(Date d1, Date d2) {
        final long diff = d1.getTime() - d2.getTime();
        // Rounds to the nearest minute and is negative when d1 is earlier. 90,000 ms gives 1.5,
        // which rounds to 2, while −90,000 ms gives −1.5, which rounds to −1 because Math.round
        // rounds halves upward.
        return (int) Math.round(diff / ((double) ONE_MINUTE_IN_MILLIS));
    }

    public static int timeDiffInSeconds(Date d1, Date d2) {
        final long diff = d1.getTime() - d2.getTime();
        return (int) Math.round(diff / ((double) ONE_SECOND_IN_MILLIS));
    }

    public static boolean sameDate(Date d_1, Date d_2) {
        // A null on either side gives false rather than an exception.
        if (d_1 != null && d_2 != null) {
            Calendar date_1 = Calendar.getInstance();
            date_1.setTime(d_1);
            Calendar date_2 = Calendar.getInstance();
            date_2.setTime(d_2);
            return date_1.get(Calendar.YEAR) == date_2.get(Calendar.YEAR)
                    && date_1.get(Calendar.MONTH) == date_2.get(Calendar.MONTH)
                    && date_1.get(Calendar.DAY_OF_YEAR) == date_2.get(Calendar.DAY_OF_YEAR);
        } else return false;
    }

    public static boolean isToday(Date d1) {
        Calendar now = Calendar.getInstance();
        Calendar d = Calendar.getInstance();
        d.setTime(d1);
        // Matching year and day of year is enough to identify a calendar day, so the time of day
        // is ignored.
        return d.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && (d.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * True only when d1 falls on a later local calendar day than d2. The same day gives false
     * whatever the times are.
     */
    public static boolean isAfterByDate(Date d1, Date d2) {
        Calendar date_1 = Calendar.getInstance();
        date_1.setTime(d1);
        Calendar date_2 = Calendar.getInstance();
        date_2.setTime(d2);
        if (date_1.get(Calendar.YEAR) != date_2.get(Calendar.YEAR)) {
            return date_1.get(Calendar.YEAR) > date_2.get(Calendar.YEAR);
        } else if (date_1.get(Calendar.MONTH) != date_2.get(Calendar.MONTH)) {
            return date_1.get(Calendar.MONTH) > date_2.get(Calendar.MONTH);
        } else if (date_1.get(Calendar.DAY_OF_YEAR) != date_2.get(Calendar.DAY_OF_YEAR)) {
            return date_1.get(Calendar.DAY_OF_YEAR) > date_2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }

    /**
     * Only hour, minute and second are compared; the date and milliseconds are ignored. Equal
     * times to the second return true, so this gives the same results as isGreaterOrEqualByTime
     * below.
     */
    public static boolean isAfterByTime(Date d1, Date d2) {
        Calendar date_1 = Calendar.getInstance();
        date_1.setTime(d1);
        Calendar date_2 = Calendar.getInstance();
        date_2.setTime(d2);
        if (date_1.get(Calendar.HOUR_OF_DAY) != date_2.get(Calendar.HOUR_OF_DAY)) {
            return date_1.get(Calendar.HOUR_OF_DAY) > date_2.get(Calendar.HOUR_OF_DAY);
        } else if (date_1.get(Calendar.MINUTE) != date_2.get(Calendar.MINUTE)) {
            return date_1.get(Calendar.MINUTE) > date_2.get(Calendar.MINUTE);
        } else if (date_1.get(Calendar.SECOND) != date_2.get(Calendar.SECOND)) {
            return date_1.get(Calendar.SECOND) > date_2.get(Calendar.SECOND);
        } else {
            return true;
        }
    }

    public static boolean isGreaterOrEqualByTime(Date d1, Date d2) {
        Calendar date_1 = Calendar.getInstance();
        date_1.setTime(d1);
        Calendar date_2 = Calendar.getInstance();
        date_2.setTime(d2);
        if (date_1.get(Calendar.HOUR_OF_DAY) != date_2.get(Calendar.HOUR_OF_DAY)) {
            return date_1.get(Calendar.HOUR_OF_DAY) > date_2.get(Calendar.HOUR_OF_DAY);
        } else if (date_1.get(Calendar.MINUTE) != date_2.get(Calendar.MINUTE)) {
            return date_1.get(Calendar.MINUTE) > date_2.get(Calendar.MINUTE);
        } else if (date_1.get(Calendar.SECOND) != date_2.get(Calendar.SECOND)) {
            return date_1.get(Calendar.SECOND) > date_2.get(Calendar.SECOND);
        } else {
            // 10:30:15 against 10:30:15 reaches this branch and returns true.
            return true;
        }
    }

    public static boolean intArrayContains(int a[], int key) {
        // A null or empty array contains nothing and gives false.
        if (a == null || a.length < 1) return false;
        for (int anA : a) {
            if (anA == key){
                return true;
            }
        }
        return false;
    }

    /**
     * Only fields declared on a's own class are checked, not inherited ones, and values are
     * compared by their toString text. Null and "" therefore count as equal. If b lacks the field,
     * for example because it is a different class, f.get throws. The stack trace is printed and
     * the names collected so far are returned.
     */
    public static List<String> getChangedField(Object a, Object b){
        List<String> ret = new ArrayList<>();
        try {
            for (Field f : a.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object value1 = f.get(a);
                Object value2 = f.get(b);
                String text1 = value1 == null ? "" : value1.toString();
                String text2 = value2 == null ? "" : value2.toString();
                if(!text1.equals(text2)){
                    ret.add(f.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean sameObject(Object a, Object b){
        boolean ret = true;
        try {
            // Nulls are compared as "", so null and an object whose toString is empty are the
            // same.
            String value1 = a == null ? "" : a.toString();
            String value2 = b == null ? "" : b.toString();
            ret = (value1.equals(value2));
        } catch (Exception e) {
            e.printStackTrace();
            // If either toString throws, the objects are reported as different.
            ret = false;
        }
        return ret;
    }

    // Formats a duration in seconds as minutes, or hours and minutes; under a minute gives an empty string.
    public static String secToTime(final Context context, final int sec) {
        if (sec < 60) {
            return "";
        }

        String minutes = "";
        // Leftover seconds are dropped by integer division, so 119 seconds gives min = 1,
        // formatted with the singular minute string.
        int min = sec / 60;
        if (min < 60 && min > 1) {
            minutes = min + " " + context.getString(R.string.minutes);
        } else if (min == 1) {
            minutes = min + " " + context.getString(R.string.minute);
        } else if (min >= 60) {
            // For example, 3720 s gives min 62, hr 1 and m 2, which becomes hour text plus "2" and
            // the minutes string. 3600 s gives m 0, so mins stays empty and only the hour text is
            // returned.
            final int hr = min / 60;
            final int m = min % 60;
            final String hours = hr > 1 ? hr + " " + context.getString(R.string.hours) : hr + " " + context.getString(R.string.hour);
            String mins = "";
            if (m > 1) {
                mins = m + " " + context.getString(R.string.minutes);
            } else if (m == 1) {
                mins = m + " " + context.getString(R.string.minute);
            }
            minutes = !TextUtils.isEmpty(mins) ? hours + " " + mins : hours;
        }
        return minutes;
    }

    public static void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // The cast requires the dialog's context to be a ContextWrapper; the context it wraps
            // is the one tested for being an Activity.
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                Activity currentActivity = (Activity) context;
                // Dismissing is skipped when the owning activity is finishing or destroyed.
                if (!currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
                    dialog.dismiss();
                }
            } else {
                // If none of above, dismiss the dialog anyway.
                dialog.dismiss();
            }
        }
    }

    public static void setStatusBarUpper(final Activity act, final int color) {
        // set status bar color
        Window window = act.getWindow();
        // The translucent flag is cleared and system-bar drawing is enabled, because the window
        // applies the status bar color only in that state.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // color is a color resource id, resolved here into an ARGB value.
        window.setStatusBarColor(ContextCompat.getColor(act, color));
    }

    public static String getItemFromArray(final Context context, final int arrayResId, final int index) {
        final String[] array = context.getResources().getStringArray(arrayResId);
        // An index at or past the array's length logs the request and returns "" instead of
        // throwing.
        if (array == null || array.length < 1 || array.length <= index) {
            Log.i("SpriteUtils", "getItemFromArray error, arrayId:" + arrayResId + "index: " + index);
            return "";
        }
        return array[index];
    }

    public static int bool2Int(final boolean bool) {
        return bool ? 1 : 0;
    }

    // Rescales the raw level so that 15% and below counts as empty.
    public static int getRealBatteryLevel(float curBatteryLevel) {
        if(curBatteryLevel <= 0.15) return 0;
        // The input is a fraction from 0 to 1. For 0.66, tmp is 34 and 34 × 100 / 85 = 40, so the
        // result is 60. For 1.0, tmp is 0 and the result is 100.
        float tmp = 100 - curBatteryLevel * 100;
        return 100 - (int) (tmp * 100 / 85);
    }
}
