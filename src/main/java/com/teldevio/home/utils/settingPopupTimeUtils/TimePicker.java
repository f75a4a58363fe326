/*
 * Shows a bottom-sheet dialog with an hour wheel and a minute wheel, and reports the two chosen
 * values to the listener on submit. The constructor fixes the hour range from the mode and
 * preselects the current time in that range. setSelectedItem may override the selection, and
 * show() clamps it into the wheels before display.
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
 * A bottom popup with hour and minute wheels; mode 0 offers the hours 00 to 23, any other mode 01
 * to 12. The pick is reported as two-digit strings.
 */
public class TimePicker {

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private Activity activity;
    private int firstHour;
    private int lastHour;
    private boolean topLineVisible = true;
    private int selectedHour;
    private int selectedMinute;
    private OnTimePickListener onTimePickListener;

    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
        firstHour = mode == 0 ? 0 : 1;
        lastHour = mode == 0 ? 23 : 12;
        Calendar now = Calendar.getInstance();
        // Calendar.HOUR is 0 to 11, with 0 at midnight and noon, so 0 is shown as 12 to fit the 01
        // to 12 wheel.
        selectedHour = mode == 0 ? now.get(Calendar.HOUR_OF_DAY) : (now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR));
        selectedMinute = now.get(Calendar.MINUTE);
    }

    public void setTopLineVisible(boolean topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    public void setSelectedItem(String hour, String minute) {
        // Strings such as " 7" or "07" are accepted; anything that is not a number throws
        // NumberFormatException. The hour is read in the picker's own mode.
        selectedHour = Integer.parseInt(hour.trim());
        selectedMinute = Integer.parseInt(minute.trim());
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_time_picker, null);
        final Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        view.findViewById(R.id.picker_top_line).setVisibility(topLineVisible ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.picker_time_separator)).setText(":");
        final WheelView hourView = (WheelView) view.findViewById(R.id.picker_hour);
        final WheelView minuteView = (WheelView) view.findViewById(R.id.picker_minute);

        hourView.setOffset(2);
        hourView.setItems(numbers(firstHour, lastHour));
        // The index is the hour minus firstHour, clamped to the wheel. In 12-hour mode, an hour of
        // 0 shows 01 and 13 shows 12.
        hourView.setSeletion(Math.max(0, Math.min(selectedHour - firstHour, lastHour - firstHour)));
        minuteView.setOffset(2);
        minuteView.setItems(numbers(0, 59));
        // The minute doubles as its index, since the wheel starts at 00.
        minuteView.setSeletion(Math.max(0, Math.min(selectedMinute, 59)));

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
                if (onTimePickListener != null) {
                    // Both values are passed zero-padded as the wheels show them, such as 07 and
                    // 05.
                    onTimePickListener.onTimePicked(hourView.getSeletedItem(), minuteView.getSeletedItem());
                }
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.show();
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Locale.US keeps ASCII digits whatever the device language.
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }
}
