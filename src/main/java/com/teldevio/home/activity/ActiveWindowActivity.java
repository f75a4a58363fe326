/*
 * Lets the user edit the current device group's two active windows and one month selection that
 * both windows share, then saves them to the device group. Each window has an on/off switch plus a
 * start and an end time. onCreate binds the views, wires the listeners and calls initData, which
 * copies the stored windows into the rows. onClick routes taps: time rows go to
 * DateStringUtil.setTime, the month row launches MultiSelectActivity (its answer comes back
 * through onActivityResult), and the top-right Save text runs save. save validates the edits and
 * sends the update; on success getEffectiveTime works out the next start time to show before the
 * screen closes.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.ActiveWindow;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActiveWindowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the month picker; onActivityResult matches on it to take the returned month
     * flags.
     */
    public final int REST_MONTHS = 1;
    private Context context;
    private CurrentDeviceGroup currentDeviceGroup;
    /**
     * Both windows are held for the screen's life so save can write the edits back into the same
     * objects, then send them as a two-item list.
     */
    ActiveWindow activeWindowOne;
    ActiveWindow activeWindowTwo;
    /**
     * One flag per month, index 0 for the first entry of monthData; it is shared by both windows
     * and replaced whole when the picker returns.
     */
    boolean[] monthly = new boolean[12];

    @BindView(R.id.window_one_enabled)
    RelativeLayout window_one_enabled;
    @BindView(R.id.window_one_start_time)
    RelativeLayout window_one_start_time;
    @BindView(R.id.window_one_end_time)
    RelativeLayout window_one_end_time;
    @BindView(R.id.window_two_enabled)
    RelativeLayout window_two_enabled;
    @BindView(R.id.window_two_start_time)
    RelativeLayout window_two_start_time;
    @BindView(R.id.window_two_end_time)
    RelativeLayout window_two_end_time;
    @BindView(R.id.window_months)
    RelativeLayout window_months;

    @BindView(R.id.window_one_start_time_text)
    TextView window_one_start_time_text;
    @BindView(R.id.window_one_end_time_text)
    TextView window_one_end_time_text;
    @BindView(R.id.window_two_start_time_text)
    TextView window_two_start_time_text;
    @BindView(R.id.window_two_end_time_text)
    TextView window_two_end_time_text;
    @BindView(R.id.window_month_text)
    TextView window_month_text;

    @BindView(R.id.window_one_enabled_switch)
    Switch window_one_enabled_switch;
    @BindView(R.id.window_two_enabled_switch)
    Switch window_two_enabled_switch;

    @BindArray(R.array.monthType)
    String[] monthData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_window);
        context = this;
        ButterKnife.bind(this);

        monthData = getResources().getStringArray(R.array.monthType);
        bindCancel();
        // Passing this as the listener routes the Save tap to onClick under R.id.top_right_text.
        setRightText(getString(R.string.save), this);
        setTitle(getString(R.string.deviceSettingActiveWindowCell));
        // Both calls come after ButterKnife.bind, which sets the view fields they use.
        initListener();
        initData();
    }

    private void initData() {
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        List<ActiveWindow> active_windows = currentDeviceGroup.setting.active_windows;
        //没有数据返回空对象
        activeWindowOne = new ActiveWindow();
        activeWindowTwo = new ActiveWindow();
        //至少一个对象
        if (!active_windows.isEmpty()) {
            activeWindowOne = active_windows.get(0);
            //有两个窗口
            if (active_windows.size() > 1) {
                activeWindowTwo = active_windows.get(1);
            }
        }
        window_one_enabled_switch.setChecked(activeWindowOne.enabled);
        window_two_enabled_switch.setChecked(activeWindowTwo.enabled);
        // Times are shown as 24-hour HH:mm text; save reads them back from these same text views
        // through DateStringUtil.getTimeFromText, so the text is what carries the edit.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date local_start_time = activeWindowOne.local_start_time;
        window_one_start_time_text.setText(simpleDateFormat.format(local_start_time));
        Date local_end_time = activeWindowOne.local_end_time;
        window_one_end_time_text.setText(simpleDateFormat.format(local_end_time));
        Date local_start_time1 = activeWindowTwo.local_start_time;
        window_two_start_time_text.setText(simpleDateFormat.format(local_start_time1));
        Date local_end_time1 = activeWindowTwo.local_end_time;
        window_two_end_time_text.setText(simpleDateFormat.format(local_end_time1));
        // Only window one's month flags seed the screen; window two's stored flags are not shown,
        // and save overwrites both with the monthly array.
        monthly = activeWindowOne.monthly;
        //月份文本显示
        DateStringUtil.months(monthData, monthly, window_month_text, context);
    }

    private void initListener() {
        window_one_enabled.setOnClickListener(this);
        window_one_start_time.setOnClickListener(this);
        window_one_end_time.setOnClickListener(this);
        window_two_enabled.setOnClickListener(this);
        window_two_start_time.setOnClickListener(this);
        window_two_end_time.setOnClickListener(this);
        window_months.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            //保存操作
            case R.id.top_right_text:
                save();
                break;
            //月份
            case R.id.window_months:
                intent.setClass(this, MultiSelectActivity.class);
                // The current flags go out with the month names and the title; onActivityResult
                // reads the answer under intent_key_request_data.
                intent.putExtra(getString(R.string.intent_key_select_list), monthly);
                intent.putExtra(getString(R.string.intent_key_list_data), monthData);
                intent.putExtra(getString(R.string.intent_key_select_title), getString(R.string.commonMonths));
                startActivityForResult(intent, REST_MONTHS);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            //第一个窗口 开始时间
            case R.id.window_one_start_time:
                // Each time row hands its own text view to DateStringUtil.setTime; save later
                // reads the time back from that text, not from a field.
                DateStringUtil.setTime(window_one_start_time_text, ActiveWindowActivity.this);
                break;
            //第一个窗口 结束时间
            case R.id.window_one_end_time:
                DateStringUtil.setTime(window_one_end_time_text, ActiveWindowActivity.this);
                break;
            //第二个窗口 开始时间
            case R.id.window_two_start_time:
                DateStringUtil.setTime(window_two_start_time_text, ActiveWindowActivity.this);
                break;
            //第二个窗口 结束时间
            case R.id.window_two_end_time:
                DateStringUtil.setTime(window_two_end_time_text, ActiveWindowActivity.this);
                break;
        }
    }

    /**
     * 保存操作
     */
    private void save() {
        // Re-read at save time; with no current group nothing is saved and the screen stays open.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup == null)
            return;

        // Save Windows
        {
            //弹窗
            final MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .content(R.string.progressDialogSaving)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .show();

            //set window one
            activeWindowOne.enabled = window_one_enabled_switch.isChecked();
            // Both windows get the same array reference, so their months match after save.
            activeWindowOne.monthly = monthly;
            activeWindowOne.local_start_time = DateStringUtil.getTimeFromText(window_one_start_time_text);
            activeWindowOne.local_end_time = DateStringUtil.getTimeFromText(window_one_end_time_text);

            //set window two
            activeWindowTwo.enabled = window_two_enabled_switch.isChecked();
            activeWindowTwo.monthly = monthly;
            activeWindowTwo.local_start_time = DateStringUtil.getTimeFromText(window_two_start_time_text);
            activeWindowTwo.local_end_time = DateStringUtil.getTimeFromText(window_two_end_time_text);

            // 判断窗口 开启 并且时间有效性
            if (activeWindowOne.enabled
                    && SpriteUtils.isAfterByTime(activeWindowOne.local_start_time, activeWindowOne.local_end_time)) {
                // Each failed check dismisses the progress dialog itself before returning; the
                // edited values stay in the window objects but nothing is sent.
                ToastUtil.Show(context, getString(R.string.ruleEndTimeBeforeStart));
                dialog.dismiss();
                return;
            }

            // A disabled window skips this check, so its times are saved even if the range test
            // would reject them.
            if (activeWindowTwo.enabled
                    && SpriteUtils.isAfterByTime(activeWindowTwo.local_start_time, activeWindowTwo.local_end_time)) {
                ToastUtil.Show(context, getString(R.string.ruleEndTimeBeforeStart));
                dialog.dismiss();
                return;
            }

            // 判断 开启两个窗口 并且有冲突
            if (activeWindowOne.enabled && activeWindowTwo.enabled &&
                    !SpriteUtils.isAfterByTime(activeWindowOne.local_start_time, activeWindowTwo.local_end_time) &&
                    !SpriteUtils.isAfterByTime(activeWindowTwo.local_start_time, activeWindowOne.local_end_time)) {
                // Reached when both windows are on and isAfterByTime reports neither window's
                // start as after the other's end, the usual overlap test; taking isAfterByTime(a,
                // b) as a later than b, 08:00–10:00 with 09:00–11:00 lands here, while 08:00–10:00
                // with 11:00–12:00 does not.
                ToastUtil.Show(context, getString(R.string.deviceSettingActiveWindowConflict));
                dialog.dismiss();
                return;
            }

            //save
            List<ActiveWindow> list_active_windows = new ArrayList<>();
            // The list always holds two entries in window order, enabled or not, and replaces
            // whatever list the group held.
            list_active_windows.add(activeWindowOne);
            list_active_windows.add(activeWindowTwo);
            currentDeviceGroup.setting.active_windows = list_active_windows;
            // The progress dialog stays up until one of the two listeners below dismisses it.
            currentDeviceGroup.update(new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    // On success the next start time is worked out from the just-saved window
                    // objects; getEffectiveTime finishes the activity either directly or from its
                    // dialog.
                    getEffectiveTime();
                    dialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the screen stays open with the edits kept, so Save can be tapped
                    // again.
                    ToastUtil.showException(context, error);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a result without an intent leaves monthly unchanged.
        if (data == null)
            return;
        boolean[] returnValue;
        if (requestCode == REST_MONTHS) {
            returnValue = (boolean[]) data.getSerializableExtra(getString(R.string.intent_key_request_data));
            // The returned array replaces the field, so the windows only pick it up when save
            // copies monthly into them.
            monthly = returnValue;
            //月份文本显示
            DateStringUtil.months(monthData, monthly, window_month_text, context);
        }
    }

    /**
     * 获取最接近的生效日期并显示
     */
    private void getEffectiveTime() {
        // The epoch default is never after now, so a day whose month is not flagged drops out of
        // the final choice.
        Date effectiveOne = new Date(0);
        Date effectiveTwo = new Date(0);
        Date nowDate = new Date();
        // lastDate is whatever getTimeBeforeDay gives for offset -1; the candidate built on it is
        // only used when it lies after now.
        Date lastDate = DateStringUtil.getTimeBeforeDay(nowDate, -1);
        // getMonthInt is used as a 1-based month, hence the -1 when indexing the 12 flags.
        int nowMoth = DateStringUtil.getMonthInt(nowDate);
        int lastMonth = DateStringUtil.getMonthInt(DateStringUtil.getTimeBeforeDay(nowDate, -1));
        String effectiveTime = "";
        if (activeWindowOne.enabled || activeWindowTwo.enabled) {
            // Window two's switch selects the branch; window one's start counts only when it is on.
            boolean oneOn = activeWindowOne.enabled;
            if (activeWindowTwo.enabled) {
                // Months are looked up in window one's flags in both branches; save made them the
                // same array as window two's.
                if (activeWindowOne.monthly[nowMoth - 1]) {
                    // With window one off this takes window two's start, so effectiveOne equals
                    // todayTwo and the comparison below leaves window two's start in place.
                    effectiveOne = DateStringUtil.getFullFromDateTime(new Date(), (oneOn ? activeWindowOne : activeWindowTwo).local_start_time); //今日活动开启时间
                    Date todayTwo = DateStringUtil.getFullFromDateTime(new Date(), activeWindowTwo.local_start_time); //今日活动开启时间
                    // Picks the earlier of today's two starts that is still ahead of now; e.g. at
                    // 10:00 with starts 08:00 and 14:00, effectiveOne 08:00 is not after 14:00 and
                    // not after now, so 14:00 is taken, while at 07:00 08:00 stays.
                    if (effectiveOne.after(todayTwo)) { //one晚于two时间
                        if (todayTwo.after(nowDate)) {
                            effectiveOne = todayTwo;
                        }
                    } else {
                        if (!effectiveOne.after(nowDate)) {
                            effectiveOne = todayTwo;
                        }
                    }
                }
                // For the lastDate day the earlier of the two starts is kept without comparing it
                // to now; the final check below does that.
                if (activeWindowOne.monthly[lastMonth - 1]) {
                    Date lastOne = DateStringUtil.getFullFromDateTime(lastDate, (oneOn ? activeWindowOne : activeWindowTwo).local_start_time);
                    effectiveTwo = DateStringUtil.getFullFromDateTime(lastDate, activeWindowTwo.local_start_time);
                    if (!lastOne.after(effectiveTwo)) { //one不晚于two时间
                        effectiveTwo = lastOne;
                    }
                }
            } else { //只开启了one
                // Only window one is on here, so each day simply uses its start.
                if (activeWindowOne.monthly[nowMoth - 1]) {
                    effectiveOne = DateStringUtil.getFullFromDateTime(new Date(), activeWindowOne.local_start_time); //今日活动开启时间
                }

                if (activeWindowOne.monthly[lastMonth - 1]) {
                    effectiveTwo = DateStringUtil.getFullFromDateTime(lastDate, activeWindowOne.local_start_time);
                }
            }
            // Today's candidate wins if it is still ahead; otherwise the lastDate candidate is
            // used if ahead; if neither is, effectiveTime stays empty.
            if (effectiveOne.after(nowDate)) {
                effectiveTime = DateStringUtil.getDateString("yyyy-MM-dd HH:mm:ss", effectiveOne);
            } else if (effectiveTwo.after(nowDate)) {
                effectiveTime = DateStringUtil.getDateString("yyyy-MM-dd HH:mm:ss", effectiveTwo);
            }
        }

        // Empty means no future start was found, so the screen closes with a plain success toast
        // instead of the dialog.
        if (effectiveTime != "") {
            String displayText = getString(R.string.deviceSettingActiveWindowEffetiveTime) + " " + effectiveTime;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(displayText);
            builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Closing waits for OK, so the user sees the effective time before leaving.
                    finish();
                }
            }).show();
        } else {
            ToastUtil.Show(context, getString(R.string.commonSuccess));
            finish();
        }
    }
}
