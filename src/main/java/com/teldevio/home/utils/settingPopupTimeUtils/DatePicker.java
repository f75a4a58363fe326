/*
 * Shows a bottom-sheet dialog of three wheels, built from the range and selection set before
 * show(), and reports the chosen year, month and day to the listener on submit. show() fills the
 * year and month wheels first, because fillDays reads their selection to size the day wheel. A
 * listener on both wheels refills the days whenever either one changes. Indices that fall outside
 * a wheel are clamped, so a stored day too large for the month lands on its last day.
 */
package com.teldevio.home.utils.settingPopupTimeUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A bottom popup with year, month and day wheels. The day wheel follows the length of the chosen
 * month. The pick is reported as a four-digit year and two-digit month and day.
 */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private Activity activity;
    private String yearLabel = "";
    private String monthLabel = "";
    private String dayLabel = "";
    private int startYear;
    private int endYear;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private OnYearMonthDayPickListener onDatePickListener;

    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;

    public DatePicker(Activity activity) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        // The default range is 50 years on each side of the current year, 101 entries, with today
        // selected.
        startYear = now.get(Calendar.YEAR) - 50;
        endYear = now.get(Calendar.YEAR) + 50;
        selectedYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to keep selectedMonth in 1 to 12.
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
    }

    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        this.yearLabel = yearLabel;
        this.monthLabel = monthLabel;
        this.dayLabel = dayLabel;
    }

    /**
     * Takes effect at the next show().
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * month is 1 to 12.
     */
    public void setSelectedItem(int year, int month, int day) {
        // Values are not checked here; show() clamps them to the wheels.
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_date_picker, null);
        final Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        ((TextView) view.findViewById(R.id.picker_year_label)).setText(yearLabel);
        ((TextView) view.findViewById(R.id.picker_month_label)).setText(monthLabel);
        ((TextView) view.findViewById(R.id.picker_day_label)).setText(dayLabel);
        yearView = (WheelView) view.findViewById(R.id.picker_year);
        monthView = (WheelView) view.findViewById(R.id.picker_month);
        dayView = (WheelView) view.findViewById(R.id.picker_day);

        List<String> years = new ArrayList<>();
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
        }
        yearView.setOffset(2);
        yearView.setItems(years);
        // The index is the offset from startYear, so startYear + 20 gives 20. A year outside the
        // range is clamped to the first or last entry.
        yearView.setSeletion(clamp(selectedYear - startYear, years.size()));

        monthView.setOffset(2);
        monthView.setItems(numbers(1, 12));
        monthView.setSeletion(clamp(selectedMonth - 1, 12));

        dayView.setOffset(2);
        // Must follow the year and month wheels, since fillDays reads their current selection.
        fillDays(selectedDay);

        WheelView.OnWheelViewListener monthChanged = new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Keeps the day wheel's current index + 1, not the day first set. Day 31 becomes
                // 30 when a 30-day month is chosen, and it stays 30 on switching back to a 31-day
                // month.
                fillDays(dayView.getSeletedIndex() + 1);
            }
        };
        yearView.setOnWheelViewListener(monthChanged);
        monthView.setOnWheelViewListener(monthChanged);

        view.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.picker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onDatePickListener != null) {
                    // The year is sent as the wheel shows it, and the month and day zero-padded,
                    // such as 03 and 07.
                    onDatePickListener.onDatePicked(yearView.getSeletedItem(), monthView.getSeletedItem(),
                            dayView.getSeletedItem());
                }
            }
        });

        Window window = dialog.getWindow();
        // Bottom gravity and full width make the dialog a sheet along the screen's bottom edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Refills the day wheel for the chosen year and month and selects the given day, or the last
     * day of a shorter month.
     */
    private void fillDays(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() drops the time fields, so only the year, the month and day 1 count. The month
        // wheel's 0-based index already matches Calendar's month numbering; index 1 in a leap year
        // gives a maximum of 29.
        calendar.set(Integer.parseInt(yearView.getSeletedItem()), monthView.getSeletedIndex(), 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayView.setItems(numbers(1, maxDay));
        dayView.setSeletion(clamp(day - 1, maxDay));
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Locale.US keeps ASCII digits on any device language, and %02d pads 5 to 05.
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }

    private static int clamp(int index, int size) {
        // Keeps index within 0 to size - 1: -3 becomes 0, and 40 with size 31 becomes 30.
        return Math.max(0, Math.min(index, size - 1));
    }
}
