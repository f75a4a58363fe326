/*
 * Shows the form that creates or edits one watering program, one-time run, reminder or backup
 * program for the current device group, and sends it with Program.save or Program.update. onCreate
 * reads the intent extras; initDate then builds the label arrays, initView binds the views and
 * picks edit or add mode (setEditData or setAddData fills the form), and initList attaches the
 * click handlers. The working selection lives in selectedZones, zoneList and zoneID2DurationMap,
 * and the list adapter reads the same list and map. getTotalDuration reads them to recompute the
 * end time whenever the start time, the zones or a duration changes. save rebuilds the Program
 * from the widgets and checks it before sending it. A water-now request starts a one-second Timer
 * countdown, which ends on an EventBus device-status message or when the count runs out.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.adapter.ProgramDetailsAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.ComparatorDate;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.DeviceUtil;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ViewUtil;
import com.teldevio.home.utils.settingPopupTimeUtils.DatePicker;
import com.teldevio.home.utils.settingPopupTimeUtils.TimePicker;
import com.teldevio.home.view.ListViewForScrollView;
import com.teldevio.home.view.WheelView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProgramDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Spinner shown by save(). Each early return and each network callback in save dismisses it.
     */
    private MaterialDialog progress;
    /**
     * Written to program.repeat_opt when saving. It starts as INTERVAL and is changed by the
     * repeat tabs in onClick, by setAddData and save for one-time runs, and by initView in edit
     * mode.
     */
    Program.RepeatOpt repeatType = Program.RepeatOpt.INTERVAL;
    RelativeLayout program_details_name;
    EditText text_program_name;
    RelativeLayout program_details_zones;
    private ListViewForScrollView setting_programs_details_list;
    RelativeLayout program_details_time;
    TextView program_details_time_text;
    RelativeLayout program_details_months;
    TextView program_details_months_text;
    LinearLayout program_details_weekday;
    RelativeLayout program_details_interval;
    TextView program_details_every_text;
    RelativeLayout program_details_startOn;
    /**
     * Request codes that onActivityResult matches. PROGRAM_MONTHS below is 3, so the three codes
     * must stay distinct.
     */
    public final int PROGRAM_NAME = 0x1;
    public final int PROGRAM_ZONES = 0x2;
    LinearLayout weekly_layout1, weekly_layout2, weekly_layout3, weekly_layout4, weekly_layout5, weekly_layout6, weekly_layout7;
    WheelView wv;
    Switch program_details_enabled;
    CheckBox program_details_checkbox1, program_details_checkbox2, program_details_checkbox3, program_details_checkbox4,
            program_details_checkbox5, program_details_checkbox6, program_details_checkbox7;
    TextView program_details_name_text, program_details_startOn_text, program_details_text1, program_details_text2,
            program_details_text3, program_details_text4, start_on_text;
    /**
     * Zone ids in the order they are saved. Entry i pairs by position with zoneList entry i and
     * with the duration that getDuration reads from adapter row i.
     */
    List<Integer> selectedZones = new ArrayList<>();
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place, never
     * replaced.
     */
    List<Zone> zoneList = new ArrayList<>();
    /**
     * Minutes per zone id, shared with the adapter. getTotalDuration counts a zone missing from
     * the map as defaultDurations.
     */
    private Map<Integer, Integer> zoneID2DurationMap = new HashMap<>();
    public final int MAX_DURATION_MINUTES = 60;
    /**
     * Labels for 1 to 60 minutes. Index is minutes minus one, so DURATION[14] is the 15-minute
     * label.
     */
    public String[] DURATION = new String[MAX_DURATION_MINUTES];
    public final int MAX_INTERVAL_DAYS = 30;
    public final int PROGRAM_MONTHS = 3;
    /**
     * One flag per month, January first. A month-picker result replaces the whole array.
     */
    boolean[] monthly = new boolean[12];
    /**
     * Labels for 1 to 30 days. Index is days minus one, so everyData[2], the default set by
     * setAddData, is the 3-day label.
     */
    public String[] everyData = new String[MAX_INTERVAL_DAYS];
    ProgramDetailsAdapter.ViewHolder holder;
    /**
     * Adapter row id of the last row clicked in onItemClick. The confirm callback uses it as the
     * key into zoneID2DurationMap.
     */
    public static int select_id;
    /**
     * The object that save fills and sends. It comes from the add-program extra, or is new when
     * that extra is absent.
     */
    Program program;
    private MaterialDialog progressDialog;
    LinearLayout water_now;
    String[] monthData;
    TextView program_delete, program_duration, program_footer_title_view;
    TextView zones_text;
    /**
     * The program being edited, replaced in onCreate by the intent extra. In edit mode its id and
     * is_backup are copied onto program before saving.
     */
    Program editProgram = new Program();
    private ProgramDetailsAdapter programs_detailsAdapter;
    Context context;
    TextView programs_repeat_view;
    LinearLayout program_repeat_all;
    /**
     * Non-null only between initTask and stopTimer. onMoonEvent uses this to know that a water-now
     * countdown is pending.
     */
    private TimerTask task;
    /**
     * Seconds left in the water-now countdown. It is decremented on the Timer thread.
     */
    private int recLen;
    private String programSource = null;
    private String programStartOn = null;
    private String programsUsage = null;
    private CurrentDeviceGroup currentDeviceGroup;
    /**
     * One-time run mode. In edit mode initView recomputes it from the edited program's repeat
     * option, overriding the intent extra.
     */
    private boolean isRunTimeProgram = false;
    private boolean isBackupProgram = false;
    private static final String TAG = "ProgramsDetail";
    /**
     * Minutes given to each zone in add mode, and assumed for any zone without a map entry.
     */
    private final int defaultDurations = 10;
    /**
     * Replaced by initTask and set to null by stopTimer, because a cancelled Timer cannot schedule
     * again.
     */
    private Timer waterTimer = new Timer();
    private TextView program_details_endTime_text;
    RelativeLayout program_details_endTime;
    TextView program_details_zones_text;
    RelativeLayout relative_enabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_details);
        context = this;
        // Registration is undone in onDestroy, so onMoonEvent only receives events while this
        // screen exists.
        EventBus.getDefault().register(this);
        programSource = getIntent().getStringExtra(getString(R.string.intent_key_program_source));
        programStartOn = getIntent().getStringExtra(getString(R.string.intent_key_program_startOn_time));
        programsUsage = getIntent().getStringExtra(getString(R.string.intent_key_programs_usage));
        isBackupProgram = getIntent().getBooleanExtra(getString(R.string.intent_value_program_backup), false);
        isRunTimeProgram = getIntent().getBooleanExtra(getString(R.string.intent_value_program_programType), false);
        // Null in add mode. Only code that runs for the programsEdit usage reads it without a null
        // check.
        editProgram = (Program) getIntent().getSerializableExtra(getString(R.string.intent_key_programs));
        program = (Program) getIntent().getSerializableExtra(getString(R.string.intent_key_add_program));
        if (program == null) {
            program = new Program();
        }
        // Month labels. They are passed to the month picker and to DateStringUtil.months to build
        // the summary text.
        monthData = getResources().getStringArray(R.array.monthType);
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        // Registers this activity as the listener of the title-bar Save text. onClick's
        // top_right_text case then calls save.
        setRightText(getString(R.string.save), this);
        // initDate must come before initView, because setAddData reads everyData[2]. initView must
        // come before initList, which attaches handlers to the views that initView looks up.
        initDate();
        initView();
        initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels any pending countdown, so its task cannot post successWaterOperation after the
        // screen is destroyed.
        stopTimer();
    }

    /**
     * Runs on the main thread. A reload request closes this screen, and a device-status message
     * ends the pending water-now countdown, if one is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        String msg = messageEvent.getMessage();
        Log.i(TAG, "receive msg: " + msg);
        if (getString(R.string.intent_need_load_all_view).equals(msg)) {
            finish();
        } else if (getString(R.string.intent_key_device_status).equals(msg) && task != null) {
            successWaterOperation();
        }
    }

    private void initDate() {
        // Entry 1 takes the singular word. For example, i = 1 fills DURATION[0] with "1 " plus the
        // minute string, and i = 60 fills DURATION[59] with the plural.
        for (int i = 1; i <= MAX_DURATION_MINUTES; i++) {
            if (i == 1) {
                DURATION[i - 1] = i + " " + getString(R.string.minute);
            } else {
                DURATION[i - 1] = i + " " + getString(R.string.minutes);
            }
        }

        for (int i = 1; i <= MAX_INTERVAL_DAYS; i++) {
            if (i == 1) {
                everyData[i - 1] = i + " " + getString(R.string.day);
            } else {
                everyData[i - 1] = i + " " + getString(R.string.days);
            }
        }
    }

    private void initEndTimeView() {
        // Also stores the parsed start time into program.start_time, so the time later sent by
        // save matches what was shown.
        program.start_time = DateStringUtil.getTimeFromText(program_details_time_text);
        // Example: start 06:00 and a total of 32 minutes give an end label of 06:32.
        int totalDuration = getTotalDuration();
        Date endTime = ComparatorDate.minutePlus(program.start_time, totalDuration);
        program_details_endTime_text.setText(DateStringUtil.getDateString("HH:mm", endTime));
    }

    /**
     * Sums zone minutes plus min_schedule_gap per zone and drops the gap after the last zone. For
     * ORGANIZE groups the sum is made per device, and the largest device sum is the result.
     */
    private int getTotalDuration() {
        int totalDuration = 0;
        if (currentDeviceGroup.group_type == DeviceGroup.GroupType.ORGANIZE) {
            List<Device> deviceList = Device.get();
            for (Device device : deviceList) {
                int totalDuration4Device = 0;
                for (Zone zone : zoneList) {
                    if (zone.device_id == device.id) {
                        Integer dur = zoneID2DurationMap.get(zone.id);
                        // Each zone adds its minutes and one gap. For example, 10 and 15 minutes
                        // with a gap of 2 give (10+2)+(15+2)-2 = 27.
                        totalDuration4Device += ((dur != null) ? dur : defaultDurations)
                                + currentDeviceGroup.setting.min_schedule_gap;
                    }
                }
                // Removes the gap that was added after the last zone. A device with no zones in
                // zoneList ends at minus the gap, which Math.max against a total starting at 0
                // discards.
                totalDuration4Device -= currentDeviceGroup.setting.min_schedule_gap;
                totalDuration = Math.max(totalDuration, totalDuration4Device);
            }
        } else {
            for (Zone zone : zoneList) {
                Integer dur = zoneID2DurationMap.get(zone.id);
                totalDuration += ((dur != null) ? dur : defaultDurations)
                        + currentDeviceGroup.setting.min_schedule_gap;
            }
            // Same trailing-gap removal. With an empty zoneList the result is minus the gap.
            totalDuration -= currentDeviceGroup.setting.min_schedule_gap;
        }

        return totalDuration;
    }

    private void save() {
        // Re-reads the current group, because it may have changed since onCreate. Without a group,
        // nothing is saved and no spinner is shown.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup == null) {
            return;
        }
        progress = new MaterialDialog.Builder(context)
                .content(R.string.progressDialogSaving)
                .canceledOnTouchOutside(false)
                .progress(true, 0).show();

        // Stays 0 in add mode. The duplicate check below then skips only programs whose id is 0.
        int program_id = 0;
        if (programsUsage.equals("programsEdit")) {
            program_id = editProgram.id;
            program.id = editProgram.id;
            // Keeps the edited program's backup flag, unless the backup intent extra overrides it
            // just below.
            program.is_backup = editProgram.is_backup;
        }
        if (isBackupProgram) {
            program.is_backup = isBackupProgram;
        }

        String nameString = text_program_name.getText().toString().trim();
        // A name that is empty after trimming is rejected before any other field is read.
        if (nameString.isEmpty()) {
            ToastUtil.Show(context, getString(R.string.ruleEmptyName));
            progress.dismiss();
            return;
        } else {
            boolean isNameDuplicate = false;
            List<Program> programList = Program.get();
            for (Program p : programList) {
                // Another program with the same name blocks the save, unless it has the id being
                // edited. For example, editing program 7 may keep its own name, but may not take a
                // name used by program 8.
                if (nameString.equals(p.name) && p.id != program_id) {
                    isNameDuplicate = true;
                    break;
                }
            }

            if (isNameDuplicate) {
                ToastUtil.Show(context, getString(R.string.ruleNameUsed));
                progress.dismiss();
                return;
            } else {
                program.name = nameString;
            }
        }

        // Everything up to the network call needs at least one zone. With none selected, the
        // branch at the end only shows a message.
        if (!selectedZones.isEmpty()) {
            int[] s = new int[selectedZones.size()];
            for (int i = 0; i < selectedZones.size(); i++) {
                s[i] = selectedZones.get(i);
            }
            program.zones = s;
            // Set provisionally. The enabled switch overwrites it further down.
            program.enabled = true;
            // Durations come from the list rows by position, in the same order as the zone ids
            // just copied.
            program.durations = getDuration();
            // The time rows are hidden for virtual groups, so these programs start at midnight
            // today.
            if (currentDeviceGroup.isVirtual()) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                program.start_time = calendar.getTime();
            } else {
                program.start_time = DateStringUtil.getTimeFromText(program_details_time_text);
            }
            program.monthly = monthly;
            int totalDuration = getTotalDuration();
            Date endTime = ComparatorDate.minutePlus(program.start_time, totalDuration);
            Boolean isToday = SpriteUtils.isToday(endTime);
            // When the computed end time fails SpriteUtils.isToday, the programAcrossDay message
            // is shown and the form stays open.
            if (!isToday) {
                ToastUtil.Show(context, getString(R.string.programAcrossDay));
                progress.dismiss();
                return;
            }
            // The flags are checkbox2 through checkbox7, then checkbox1 in the last slot.
            // setEditData reads them back with the same mapping, so both places must change
            // together.
            boolean[] weekly = {program_details_checkbox2.isChecked(), program_details_checkbox3.isChecked(),
                    program_details_checkbox4.isChecked(), program_details_checkbox5.isChecked(),
                    program_details_checkbox6.isChecked(), program_details_checkbox7.isChecked(), program_details_checkbox1.isChecked()};
            program.weekly = weekly;
            // Takes the leading number of the interval label. For example, "3 days" gives 3.
            String[] parts = program_details_every_text.getText().toString().trim().split(" ");
            if (parts != null) {
                program.interval_days = Integer.parseInt(parts[0]);
            } else {
                program.interval_days = 1;
            }
            String startTimeString = program_details_startOn_text.getText().toString().trim();
            // The start-on text is in yyyy-MM-dd form, as written by setAddData, setEditData and
            // the date picker.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date startDate = sdf.parse(startTimeString);
                program.start_on = startDate;
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                // end_on is set 50 years after start_on. If parsing fails, the stack trace is
                // printed and start_on and end_on keep their previous values.
                cal.add(Calendar.YEAR, 50);
                program.end_on = cal.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            program.enabled = program_details_enabled.isChecked();
            // 一次运行的闹铃需要关时间对比；设备类型：PIXIE，运行时间比控制器的下次同步时间晚；SPRITE，运行时间比当前时间晚;
            if (isRunTimeProgram) {
                repeatType = Program.RepeatOpt.NONE; // 一次运行的闹铃 不需要重复;
                // Builds the gateway's next sync time as "yyyy-MM-dd HH:mm:ss" text, then parses
                // it back with that same pattern.
                String gatewayStartTimeString = DateStringUtil.getFullStringFromDateTime(currentDeviceGroup.next_sync().local_date,
                        currentDeviceGroup.next_sync().local_time);
                Date startTime = DateStringUtil.getDateByString("yyyy-MM-dd HH:mm:ss", gatewayStartTimeString);
                if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
                    if (!startIsLaterThan(startTime)) {
                        String text = getString(R.string.programOneTimeEarlierThanNextSyncTimer) + " " + gatewayStartTimeString;
                        new MaterialDialog.Builder(context)
                                .content(text)
                                .positiveText(R.string.okay).show();
                        progress.dismiss();
                        return;
                    }
                } else if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.SPARK || currentDeviceGroup.device_type == DeviceGroup.GroupSerial.SPRITE) {
                    Date currentTime = new Date();
                    if (!startIsLaterThan(currentTime)) {
                        String text = getString(R.string.programOneTimeEarlierThanNextSyncController) + " " + currentTime;
                        new MaterialDialog.Builder(context)
                                .content(text)
                                .positiveText(R.string.okay).show();
                        progress.dismiss();
                        return;
                    }
                }
            }
            program.repeat_opt = repeatType;

            // The Save text gets a null listener while the request is in flight. Each error
            // callback passes this activity again, so the user can retry.
            setRightText(getString(R.string.save), null);
            // Only the add usage creates a new program. Every other usage, including a null one,
            // sends an update.
            if (programsUsage != null && programsUsage.equals(getString(R.string.intent_value_program_add))) {
                program.save(new Response.Listener<Program>() {
                    @Override
                    public void onResponse(Program response) {
                        ToastUtil.Show(context, getString(R.string.commonSuccess));
                        // Announces the change over MQTT, then closes the screen. The error path
                        // keeps the form open with its contents.
                        MqttAPI.notifyProgramUpdate();
                        progress.dismiss();
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setRightText(getString(R.string.save), ProgramDetailsActivity.this);
                        ToastUtil.showException(context, error);
                        progress.dismiss();
                    }
                });
            } else {
                program.update(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        ToastUtil.Show(context, getString(R.string.commonSuccess));
                        MqttAPI.notifyProgramUpdate();
                        progress.dismiss();
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        setRightText(getString(R.string.save), ProgramDetailsActivity.this);
                        ToastUtil.showException(context, error);
                    }
                });
            }
        } else {
            // Virtual groups select sensors rather than zones, so they get a different
            // empty-selection message.
            if (currentDeviceGroup.isVirtual()) {
                ToastUtil.Show(context, getString(R.string.toastUtilProgramsDetailNoSelectSensors));
            } else {
                ToastUtil.Show(context, getString(R.string.ruleEmptyZone));
            }
            progress.dismiss();
            return;
        }
    }

    /**
     * Reads each adapter row's duration label and keeps its leading number, so "15 minutes" gives
     * 15. Virtual groups skip the rows and get MAX_DURATION_MINUTES (60) for every entry.
     */
    private int[] getDuration() {
        int count = programs_detailsAdapter.getCount();
        int[] zoneDurations = new int[count];
        for (int i = 0; i < count; i++) {
            if (currentDeviceGroup.isVirtual()) {
                zoneDurations[i] = MAX_DURATION_MINUTES;
                continue;
            }
            // Row i's view carries its ViewHolder as the tag, and the holder gives the duration
            // text for position i.
            View view = setting_programs_details_list.getChildAt(i);
            ProgramDetailsAdapter.ViewHolder holder = (ProgramDetailsAdapter.ViewHolder) view.getTag();
            String[] parts = holder.item_details_zones_text2.getText().toString().trim().split(" ");
            zoneDurations[i] = Integer.parseInt(parts[0]);
        }
        return zoneDurations;
    }

    /**
     * Compares the program's start_on date and start_time time of day with the given moment, field
     * by field: year, month, day, hour, minute. Seconds are ignored, and an equal minute returns
     * false. For example, on the same day, 08:05 against 08:05:30 is false and 08:06 is true.
     */
    private boolean startIsLaterThan(Date gatewayTime) {
        Calendar gatewayCale = Calendar.getInstance();
        gatewayCale.setTime(gatewayTime);

        Calendar pCale = Calendar.getInstance();
        pCale.setTime(program.start_on);

        Calendar pTimeCale = Calendar.getInstance();
        pTimeCale.setTime(program.start_time);

        return (pCale.get(Calendar.YEAR) > gatewayCale.get(Calendar.YEAR)) ?
                true : (pCale.get(Calendar.YEAR) < gatewayCale.get(Calendar.YEAR)) ?
                false : (pCale.get(Calendar.MONTH) > gatewayCale.get(Calendar.MONTH)) ?
                true : (pCale.get(Calendar.MONTH) < gatewayCale.get(Calendar.MONTH)) ?
                false : (pCale.get(Calendar.DAY_OF_MONTH) > gatewayCale.get(Calendar.DAY_OF_MONTH)) ?
                true : (pCale.get(Calendar.DAY_OF_MONTH) < gatewayCale.get(Calendar.DAY_OF_MONTH)) ?
                false : (pTimeCale.get(Calendar.HOUR_OF_DAY) > gatewayCale.get(Calendar.HOUR_OF_DAY)) ?
                true : (pTimeCale.get(Calendar.HOUR_OF_DAY) < gatewayCale.get(Calendar.HOUR_OF_DAY)) ?
                false : (pTimeCale.get(Calendar.MINUTE) > gatewayCale.get(Calendar.MINUTE)) ? true : false;
    }

    /**
     * Copies editProgram into the widgets and the shared zone collections, then selects its repeat
     * tab.
     */
    private void setEditData() {
        text_program_name.setText(editProgram.name);
        if (currentDeviceGroup != null) {
            selectedZones.clear();
            zoneList.clear();
            zoneID2DurationMap.clear();
            // zones and durations are parallel arrays. Index i of each gives one zone and its
            // minutes.
            for (int i = 0; i < editProgram.zones.length; i++) {
                Zone z = Zone.get(editProgram.zones[i]);
                selectedZones.add(z.id);
                zoneList.add(z);
                zoneID2DurationMap.put(z.id, editProgram.durations[i]);
            }
            // The adapter holds the same zoneList and map, so notifying it is enough to redraw the
            // rows.
            programs_detailsAdapter.notifyDataSetChanged();
            zonesText();
        }
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        Date sartTime = editProgram.start_time;
        program_details_time_text.setText(sdfTime.format(sartTime));
        Date endTime = editProgram.end_time();
        program_details_endTime_text.setText(DateStringUtil.getDateString("HH:mm", endTime));
        monthly = editProgram.monthly;
        DateStringUtil.months(monthData, monthly, program_details_months_text, context);
        // One-time runs have no month choice, so the months row is hidden.
        if (editProgram.repeat_opt == Program.RepeatOpt.NONE) {
            program_details_months.setVisibility(View.GONE);
        }

        boolean[] weekly = editProgram.weekly;
        // Reverses the mapping used in save: slots 0 to 5 go to checkbox2 through checkbox7, and
        // slot 6 goes to checkbox1.
        program_details_checkbox2.setChecked(weekly[0]);
        program_details_checkbox3.setChecked(weekly[1]);
        program_details_checkbox4.setChecked(weekly[2]);
        program_details_checkbox5.setChecked(weekly[3]);
        program_details_checkbox6.setChecked(weekly[4]);
        program_details_checkbox7.setChecked(weekly[5]);
        program_details_checkbox1.setChecked(weekly[6]);
        int days = editProgram.interval_days;
        // The label must match the everyData wording, because save parses its leading number.
        if (days == 1) {
            program_details_every_text.setText(days + " " + getString(R.string.day));
        } else {
            program_details_every_text.setText(days + " " + getString(R.string.days));
        }
        Date programStartDate = editProgram.start_on;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String timeStr = sdf.format(programStartDate);
        program_details_startOn_text.setText(timeStr);
        program_details_enabled.setChecked(editProgram.enabled);
        // Resets the even and odd tabs to their unselected look before the switch below picks a
        // tab.
        program_details_text3.setBackgroundResource(R.drawable.programs_tab_interval1);
        program_details_text4.setBackgroundResource(R.drawable.programs_tab_even1);
        relative_enabled.setVisibility(View.VISIBLE);

        Device.DeviceStatus status = DeviceUtil.getDeviceStatus();
        // Water-now is offered only for a non-virtual, non-backup program while the device status
        // reads ONLINE.
        if (currentDeviceGroup == null || status != Device.DeviceStatus.ONLINE || currentDeviceGroup.isVirtual() || editProgram.is_backup) {
            water_now.setVisibility(View.GONE);
        } else {
            water_now.setVisibility(View.VISIBLE);
        }

        // Reuses the tab click handling, which also sets repeatType. A one-time program instead
        // hides every repeat control.
        switch (editProgram.repeat_opt) {
            case WEEKLY:
                onClick(program_details_text1);
                break;
            case INTERVAL:
                onClick(program_details_text2);
                break;
            case EVENDAY:
                onClick(program_details_text3);
                break;
            case ODDDAY:
                onClick(program_details_text4);
                break;
            case NONE:
                program_repeat_all.setVisibility(View.GONE);
                programs_repeat_view.setVisibility(View.GONE);
                program_details_interval.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * New programs start with every enabled zone selected at defaultDurations minutes, all months
     * on, an interval of 3 days, and today as the start date.
     */
    private void setAddData() {
        if (currentDeviceGroup != null) {
            List<Zone> enabledZones = Zone.getEnabledZones();
            selectedZones.clear();
            zoneList.clear();
            zoneID2DurationMap.clear();
            for (Zone z : enabledZones) {
                selectedZones.add(z.id);
                zoneList.add(z);
                zoneID2DurationMap.put(z.id, defaultDurations);
            }
            int totalDuration = getTotalDuration();
            // Uses the start time already in program, from the add-program extra or a new Program,
            // before the time text is filled below.
            Date endTime = ComparatorDate.minutePlus(program.start_time, totalDuration);
            program_details_endTime_text.setText(DateStringUtil.getDateString("HH:mm", endTime));
        }
        programs_detailsAdapter.notifyDataSetChanged();
        zonesText();
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        Date sartTime = program.start_time;
        program_details_time_text.setText(sdfTime.format(sartTime));
        for (int i = 0; i < monthly.length; i++) {
            monthly[i] = true;
        }
        DateStringUtil.months(monthData, monthly, program_details_months_text, context);
        program_details_enabled.setChecked(true);
        program_details_every_text.setText(everyData[2]);
        // A one-time run hides all repeat controls and forces the repeat option to NONE.
        if (isRunTimeProgram) {
            program_repeat_all.setVisibility(View.GONE);
            programs_repeat_view.setVisibility(View.GONE);
            program_details_months.setVisibility(View.GONE);
            program_details_interval.setVisibility(View.GONE);
            repeatType = Program.RepeatOpt.NONE;
        }
        // Only in this branch does this code show the even-day and odd-day tabs. It also takes the
        // start date from the intent when one is given.
        if (programSource != null && programSource.equals("programFromSchedule")) {
            program_details_text3.setVisibility(View.VISIBLE);
            program_details_text4.setVisibility(View.VISIBLE);
            if (programStartOn != null) {
                program_details_startOn_text.setText(programStartOn);
            } else {
                Date today = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String data = simpleDateFormat.format(today);
                program_details_startOn_text.setText(data);
            }
        } else {
            Date today = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String data = simpleDateFormat.format(today);
            program_details_startOn_text.setText(data);
        }
    }

    /**
     * Sets the zones summary: a count with a zone or sensor word for two or more, the zone's name
     * for one, and empty text for none.
     */
    private void zonesText() {
        if (selectedZones.size() >= 2) {
            if (currentDeviceGroup.isVirtual()) {
                program_details_zones_text.setText(selectedZones.size() + " " + getString(R.string.settingSensorsCell));
            } else {
                program_details_zones_text.setText(selectedZones.size() + " " + getString(R.string.settingZonesCell));
            }
        }
        if (selectedZones.size() == 1) {
            String zoneName = zoneList.get(0).getName();
            program_details_zones_text.setText(zoneName);
        }
        if (selectedZones.size() == 0) {
            program_details_zones_text.setText("");
        }
    }

    private void initView() {
        program_details_name = (RelativeLayout) findViewById(R.id.program_details_name);
        text_program_name = (EditText) findViewById(R.id.text_program_name);

        program_details_zones = (RelativeLayout) findViewById(R.id.program_details_zones);
        program_details_zones_text = (TextView) findViewById(R.id.programs_detail_zones_text);
        zones_text = (TextView) findViewById(R.id.zones_title);
        program_duration = (TextView) findViewById(R.id.program_duration);
        setting_programs_details_list = (ListViewForScrollView) findViewById(R.id.setting_programs_details_list);
        // The adapter receives the activity's own list and map, so later in-place changes reach it
        // through notifyDataSetChanged.
        programs_detailsAdapter = new ProgramDetailsAdapter(zoneList, zoneID2DurationMap);
        setting_programs_details_list.setAdapter(programs_detailsAdapter);


        program_details_time = (RelativeLayout) findViewById(R.id.program_details_time);
        program_details_time_text = (TextView) findViewById(R.id.programs_details_time_text);

        program_details_endTime = (RelativeLayout) findViewById(R.id.program_details_endTime);
        program_details_endTime_text = (TextView) findViewById(R.id.program_details_endTime_text);

        program_details_months = (RelativeLayout) findViewById(R.id.program_details_months);
        program_details_months_text = (TextView) findViewById(R.id.program_details_months_text);

        program_details_text1 = (TextView) findViewById(R.id.program_details_text1);
        program_details_text2 = (TextView) findViewById(R.id.program_details_text2);
        program_details_text3 = (TextView) findViewById(R.id.program_details_text3);
        program_details_text4 = (TextView) findViewById(R.id.program_details_text4);


        program_details_weekday = (LinearLayout) findViewById(R.id.program_details_weekday);
        program_details_checkbox1 = (CheckBox) findViewById(R.id.program_details_chekbox1);
        program_details_checkbox2 = (CheckBox) findViewById(R.id.program_details_chekbox2);
        program_details_checkbox3 = (CheckBox) findViewById(R.id.program_details_chekbox3);
        program_details_checkbox4 = (CheckBox) findViewById(R.id.program_details_chekbox4);
        program_details_checkbox5 = (CheckBox) findViewById(R.id.program_details_chekbox5);
        program_details_checkbox6 = (CheckBox) findViewById(R.id.program_details_chekbox6);
        program_details_checkbox7 = (CheckBox) findViewById(R.id.program_details_chekbox7);
        weekly_layout1 = (LinearLayout) findViewById(R.id.weekly_layout1);
        weekly_layout2 = (LinearLayout) findViewById(R.id.weekly_layout2);
        weekly_layout3 = (LinearLayout) findViewById(R.id.weekly_layout3);
        weekly_layout4 = (LinearLayout) findViewById(R.id.weekly_layout4);
        weekly_layout5 = (LinearLayout) findViewById(R.id.weekly_layout5);
        weekly_layout6 = (LinearLayout) findViewById(R.id.weekly_layout6);
        weekly_layout7 = (LinearLayout) findViewById(R.id.weekly_layout7);

        program_details_interval = (RelativeLayout) findViewById(R.id.program_details_interval);
        program_details_every_text = (TextView) findViewById(R.id.program_details_every_text);

        program_details_startOn = (RelativeLayout) findViewById(R.id.program_details_starton);
        program_details_startOn_text = (TextView) findViewById(R.id.program_details_starton_text);
        start_on_text = (TextView) findViewById(R.id.start_on_text);
        program_details_enabled = (Switch) findViewById(R.id.program_details_toogle);
        program_repeat_all = (LinearLayout) findViewById(R.id.program_repeat_all);
        programs_repeat_view = (TextView) findViewById(R.id.program_repeat_view);
        relative_enabled = (RelativeLayout) findViewById(R.id.relative_enabled);
        water_now = (LinearLayout) findViewById(R.id.program_water_now);
        program_delete = (TextView) findViewById(R.id.program_delete);
        program_footer_title_view = (TextView) findViewById(R.id.program_footer_title_view);

        // A group with a single zone does not offer the zone picker.
        if (currentDeviceGroup.zone_num == 1) {
            program_details_zones.setVisibility(View.GONE);
        }

        text_program_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Closes the keyboard on the Next action. Returning false lets the editor's
                // default handling still run.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    //隐藏软键盘
                    InputMethodManager manager = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Virtual groups have no durations and no start or end time, and they pick sensors, so
        // those rows are hidden and the title is relabelled.
        if (currentDeviceGroup.isVirtual()) {
            program_duration.setVisibility(View.GONE);
            setting_programs_details_list.setVisibility(View.GONE);
            program_details_time.setVisibility(View.GONE);
            program_details_endTime.setVisibility(View.GONE);
            zones_text.setText(getString(R.string.settingSensorsCell));
        }
        // Edit mode is keyed by the literal usage string. A NONE repeat option makes the screen a
        // one-time run, whatever the intent said.
        if (programsUsage.equals("programsEdit")) {
            repeatType = editProgram.repeat_opt;
            if (repeatType == Program.RepeatOpt.NONE) {
                setTitle(getString(R.string.onetimeFormEditNav));
                isRunTimeProgram = true;
            } else {
                if (currentDeviceGroup.isVirtual()) {
                    setTitle(getString(R.string.reminderFormEditNav));
                } else if (editProgram.is_backup) {
                    setTitle(getString(R.string.backupProgramFormEditNav));
                } else {
                    setTitle(getString(R.string.programFormEditNav));
                }
                isRunTimeProgram = false;
            }
            // Only edit mode shows the delete button.
            program_delete.setVisibility(View.VISIBLE);
            setEditData();
        } else {
            if (isRunTimeProgram) {
                setTitle(getString(R.string.onetimeFormNewNav));
            } else if (currentDeviceGroup.isVirtual()) {
                setTitle(getString(R.string.reminderFormNewNav));
            } else if (isBackupProgram) {
                setTitle(getString(R.string.backupProgramFormNewNav));
            } else {
                setTitle(getString(R.string.programFormNewNav));
            }
            setAddData();
        }

        // Picks the footer explanation and the start-day label, which read differently for
        // one-time runs.
        if (isRunTimeProgram) {
            if (currentDeviceGroup != null && currentDeviceGroup.getMasterDevice().category == Device.DeviceCategory.IRRIGATION_CONTROLLER) {
                program_footer_title_view.setText(R.string.programOneTimeCalendarExplanation);
            }
            start_on_text.setText(getString(R.string.ruleFormRunDayCell));
        } else {
            program_footer_title_view.setText(R.string.programCalendarExplanationRegular);
            start_on_text.setText(getString(R.string.ruleFormStartDayCell));
        }
        // Runs last, so read-only mode applies to views that already hold their final data.
        permissionSetting();
    }

    /**
     * A PLAYER relationship gets a read-only form: inputs are disabled, delete and two images are
     * hidden, and the Save text is cleared. Other relationships keep the form editable.
     */
    private void permissionSetting() {
        if (currentDeviceGroup == null) {
            return;
        }
        if (currentDeviceGroup.relationship() == Share.ShareRelationship.PLAYER) {
            text_program_name.setEnabled(false);
            program_details_zones.setEnabled(false);
            setting_programs_details_list.setEnabled(false);
            program_details_time.setEnabled(false);
            program_details_months.setEnabled(false);
            program_repeat_all.setEnabled(false);
            // Disabling a ViewGroup does not disable its children, so each repeat tab and each
            // weekday row is disabled one by one.
            for (int i = 0; i < program_repeat_all.getChildCount(); i++) {
                program_repeat_all.getChildAt(i).setEnabled(false);
            }
            program_details_interval.setEnabled(false);
            program_details_weekday.setEnabled(false);
            for (int i = 0; i < program_details_weekday.getChildCount(); i++) {
                program_details_weekday.getChildAt(i).setEnabled(false);
            }
            program_details_startOn.setEnabled(false);
            program_details_enabled.setClickable(false);
            program_delete.setVisibility(View.GONE);
            findViewById(R.id.program_details_image2).setVisibility(View.GONE);
            findViewById(R.id.program_details_image3).setVisibility(View.GONE);
            // Empty Save text with a null listener, so the title bar offers no save action.
            setRightText("", null);
            bindExit();
        } else {
            bindCancel();
        }
    }

    /**
     * Routes every tappable row to onClick, and duration rows to onItemClick.
     */
    private void initList() {
        program_details_name.setOnClickListener(this);
        program_details_zones.setOnClickListener(this);
        setting_programs_details_list.setOnItemClickListener(this);
        program_details_time.setOnClickListener(this);
        program_details_months.setOnClickListener(this);
        program_details_text1.setOnClickListener(this);
        program_details_text2.setOnClickListener(this);
        program_details_text3.setOnClickListener(this);
        program_details_text4.setOnClickListener(this);
        program_details_interval.setOnClickListener(this);
        program_details_startOn.setOnClickListener(this);
        water_now.setOnClickListener(this);
        program_delete.setOnClickListener(this);

        weekly_layout1.setOnClickListener(this);
        weekly_layout2.setOnClickListener(this);
        weekly_layout3.setOnClickListener(this);
        weekly_layout4.setOnClickListener(this);
        weekly_layout5.setOnClickListener(this);
        weekly_layout6.setOnClickListener(this);
        weekly_layout7.setOnClickListener(this);
    }

    /**
     * One handler for every clickable view. It dispatches on view id.
     */
    @Override
    public void onClick(View v) {
        // Used only by the zone and month cases, which start a picker activity for a result.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.top_right_text:
                save();
                break;

            case R.id.program_delete:
                // Shows a spinner while destroying the program. Success notifies over MQTT and
                // closes the screen, and failure shows the error and stays.
                if (editProgram != null) {
                    boolean isBackup = editProgram.is_backup;
                    final MaterialDialog deletePopWin = new MaterialDialog.Builder(context)
                            .content(R.string.progressDialogSending)
                            .progress(true, 0)
                            .canceledOnTouchOutside(false)
                            .show();
                    editProgram.destroy(new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            deletePopWin.dismiss();
                            ToastUtil.Show(context, getString(R.string.commonSuccess));
                            MqttAPI.notifyProgramUpdate();
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            deletePopWin.dismiss();
                            ToastUtil.showException(context, error);
                        }
                    });
                }
                break;

            case R.id.program_details_zones:
                intent.setClass(this, ProgramZonesActivity.class);
                // Sends the current ids. The result comes back under intent_key_request_data and
                // is handled in the PROGRAM_ZONES case of onActivityResult.
                intent.putExtra(getString(R.string.intent_key_selected_zone), (Serializable) selectedZones);
                startActivityForResult(intent, PROGRAM_ZONES);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.program_water_now:
                waterNow();
                break;

            case R.id.program_details_months:
                intent.setClass(this, MultiSelectActivity.class);
                // Sends the current flags with the month labels. The returned array replaces
                // monthly.
                intent.putExtra(getString(R.string.intent_key_select_list), monthly);
                intent.putExtra(getString(R.string.intent_key_list_data), monthData);
                intent.putExtra(getString(R.string.intent_key_select_title), getString(R.string.commonMonths));
                startActivityForResult(intent, PROGRAM_MONTHS);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            case R.id.program_details_time:
                // Splits the HH:mm text into hour and minute to seed the picker. A picked time
                // rewrites the text and recomputes the end time.
                final String[] s = program_details_time_text.getText().toString().trim().split(":");
                TimePicker picker = new TimePicker(this, 0);
                picker.setTopLineVisible(false);
                picker.setSelectedItem(s[0], s[1]);
                picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        program_details_time_text.setText(hour + ":" + minute);
                        initEndTimeView();
                    }
                });
                picker.show();
                break;

            case R.id.program_details_text1:
                // Each repeat tab first resets all four through nitRepeat, then highlights itself.
                // Only the weekly and interval tabs show an extra row.
                nitRepeat();
                program_details_weekday.setVisibility(View.VISIBLE);
                program_details_text1.setBackgroundResource(R.drawable.programs_tab_interval2);
                program_details_text1.setTextColor(Color.WHITE);
                repeatType = Program.RepeatOpt.WEEKLY;
                break;

            case R.id.program_details_text2:
                nitRepeat();
                program_details_interval.setVisibility(View.VISIBLE);
                program_details_text2.setBackgroundResource(R.drawable.programs_tab_week2);
                program_details_text2.setTextColor(Color.WHITE);
                repeatType = Program.RepeatOpt.INTERVAL;
                break;

            case R.id.program_details_text3:
                nitRepeat();
                program_details_text3.setBackgroundResource(R.drawable.programs_tab_even2);
                program_details_text3.setTextColor(Color.WHITE);
                repeatType = Program.RepeatOpt.EVENDAY;
                break;

            case R.id.program_details_text4:
                nitRepeat();
                program_details_text4.setBackgroundResource(R.drawable.programs_tab_oddday2);
                program_details_text4.setTextColor(Color.WHITE);
                repeatType = Program.RepeatOpt.ODDDAY;
                break;

            case R.id.program_details_interval:
                // The wheel writes the chosen label straight into the text view. save later parses
                // the leading number from that text.
                ViewUtil.selectByWheelView(Arrays.asList(everyData), program_details_every_text, context);
                break;

            case R.id.program_details_starton:
                // Splits the yyyy-MM-dd text into numbers to seed a picker limited to years 2000
                // to 2050. The picked value is written back with dashes, in the form that save
                // parses.
                final String[] startOnString = program_details_startOn_text.getText().toString().trim().split("-");
                int year = Integer.parseInt(startOnString[0]);
                int month = Integer.parseInt(startOnString[1]);
                int day = Integer.parseInt(startOnString[2]);
                DatePicker picker2 = new DatePicker(this);
                picker2.setLabel("-", "-", "");
                picker2.setRange(2000, 2050);
                picker2.setSelectedItem(year, month, day);
                picker2.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        program_details_startOn_text.setText(year + "-" + month + "-" + day);
                    }
                });
                picker2.show();
                break;

            case R.id.weekly_layout1:
                // The whole weekday row is tappable, and each tap flips that row's checkbox.
                program_details_checkbox1.setChecked(!program_details_checkbox1.isChecked());
                break;

            case R.id.weekly_layout2:
                program_details_checkbox2.setChecked(!program_details_checkbox2.isChecked());
                break;

            case R.id.weekly_layout3:
                program_details_checkbox3.setChecked(!program_details_checkbox3.isChecked());
                break;

            case R.id.weekly_layout4:
                program_details_checkbox4.setChecked(!program_details_checkbox4.isChecked());
                break;

            case R.id.weekly_layout5:
                program_details_checkbox5.setChecked(!program_details_checkbox5.isChecked());
                break;

            case R.id.weekly_layout6:
                program_details_checkbox6.setChecked(!program_details_checkbox6.isChecked());
                break;

            case R.id.weekly_layout7:
                program_details_checkbox7.setChecked(!program_details_checkbox7.isChecked());
                break;
        }
    }

    /**
     * Starts watering the selected zones with their row durations now. Completion is learned from
     * a device-status event or from the countdown, not from the request's success callback.
     */
    private void waterNow() {
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        // Checked in order: at least one zone, no schedule already watering, and the device not on
        // STANDBY. Each failure shows a message and sends nothing.
        if (selectedZones.isEmpty()) {
            ToastUtil.Show(context, getString(R.string.ruleEmptyZone));
            return;
        } else if (currentDeviceGroup.getWateringSchedule() != null) {
            new MaterialDialog.Builder(context)
                    .content(R.string.zoneCellDeviceWatering)
                    .positiveText(R.string.okay).show();
            return;
        } else if (currentDeviceGroup != null && currentDeviceGroup.status() == Device.DeviceStatus.STANDBY) {
            new MaterialDialog.Builder(context)
                    .content(R.string.dialogWaterNowOnStandby)
                    .positiveText(R.string.okay).show();
            return;
        }
        int[] zones = new int[selectedZones.size()];
        for (int i = 0; i < selectedZones.size(); i++) {
            zones[i] = selectedZones.get(i);
        }
        int[] durations = getDuration();
        progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.zoneWaternowCommunicating)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .show();
        // The countdown starts before the request is sent, so it is already running when a status
        // event arrives.
        initTask();
        // The first tick comes after 10 ms and then every second.
        waterTimer.schedule(task, 10, 1000);
        Schedule.startWaterNow(zones, durations, 0, new Response.Listener<Schedule[]>() {
            @Override
            public void onResponse(Schedule[] response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows the error and ends the countdown, so no start message
                // follows.
                ToastUtil.showException(context, error);
                progressDialog.dismiss();
                stopTimer();
            }
        });
    }

    // Resets all repeat tabs to their unselected look
    private void nitRepeat() {
        // Also hides both extra rows. The tab handler that called this shows the one its option
        // needs.
        program_details_weekday.setVisibility(View.GONE);
        program_details_interval.setVisibility(View.GONE);
        program_details_text1.setBackgroundResource(R.drawable.programs_tab_interval1);
        program_details_text2.setBackgroundResource(R.drawable.programs_tab_week1);
        program_details_text3.setBackgroundResource(R.drawable.programs_tab_even1);
        program_details_text4.setBackgroundResource(R.drawable.programs_tab_oddday1);
        program_details_text1.setTextColor(0xff42bd56);
        program_details_text2.setTextColor(0xff42bd56);
        program_details_text3.setTextColor(0xff42bd56);
        program_details_text4.setTextColor(0xff42bd56);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a result leaves the form unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case PROGRAM_NAME:
                program_details_name_text.setText(data.getStringExtra(getString(R.string.intent_key_request_data)));
                break;
            case PROGRAM_MONTHS:
                // Replaces the array reference. save later stores whichever array is current.
                monthly = (boolean[]) data.getSerializableExtra(getString(R.string.intent_key_request_data));
                DateStringUtil.months(monthData, monthly, program_details_months_text, context);
                break;
            case PROGRAM_ZONES:
                selectedZones.clear();
                // A new list replaces selectedZones, which the adapter does not hold. zoneList,
                // which it does hold, is rebuilt in place. Zones added here have no map entry, so
                // getTotalDuration counts them at defaultDurations.
                selectedZones = (List<Integer>) data.getSerializableExtra(getString(R.string.intent_key_request_data));
                zoneList.clear();
                for (int i = 0; i < selectedZones.size(); i++) {
                    zoneList.add(Zone.get(selectedZones.get(i)));
                }
                programs_detailsAdapter.notifyDataSetChanged();
                zonesText();
                // A different zone set changes the total, so the end time is recomputed.
                initEndTimeView();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in fields so the dialog's confirm callback acts on the row that was clicked last.
        select_id = (int) id;
        holder = (ProgramDetailsAdapter.ViewHolder) view.getTag();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout linearLayout = new LinearLayout(context);
        View dialogView = inflater.inflate(R.layout.wheel_view, linearLayout, false);
        wv = (WheelView) dialogView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(2);
        wv.setItems(Arrays.asList(DURATION));
        String oldDur = holder.item_details_zones_text2.getText().toString();
        // Preselects the wheel entry whose label equals the row's current duration text.
        for (int i = 0; i < DURATION.length; i++) {
            if (DURATION[i].equals(oldDur)) {
                wv.setSeletion(i);
            }
        }
        new AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        holder.item_details_zones_text2.setText(wv.getSeletedItem());
                        // The leading number of the chosen label is the minutes. For example, "25
                        // minutes" stores 25 under select_id, and the end time is then recomputed.
                        String[] s = wv.getSeletedItem().split(" ");
                        zoneID2DurationMap.put(select_id, Integer.parseInt(s[0]));
                        initEndTimeView();
                    }
                })
                .setNegativeButton(context.getString(R.string.commonCancelUpper), null)
                .show();
    }

    /**
     * Stops any earlier timer, then builds a new Timer and task and resets recLen to
     * SpriteConfig.mqttTimeout.
     */
    private void initTask() {
        if (waterTimer != null) {
            stopTimer();
        }
        waterTimer = new Timer();
        recLen = SpriteConfig.mqttTimeout;
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. Starting from N, recLen drops below zero on tick N+1,
                // which falls about N seconds after scheduling because the first tick comes at 10
                // ms.
                recLen--;
                Log.e(TAG, "recLen" + recLen);
                if (recLen < 0) {
                    // successWaterOperation shows a toast, so it runs on the UI thread.
                    runOnUiThread(() -> successWaterOperation());
                }
            }
        };
    }

    /**
     * Shared by the status-event path and the timeout path. Both end the countdown, hide the
     * spinner and show the same started message.
     */
    private void successWaterOperation() {
        stopTimer();
        SpriteUtils.hideDialog(progressDialog);
        ToastUtil.Show(context, R.string.textProgramStartWater);
    }

    /**
     * Cancels and drops both the Timer and the task. A null task then makes onMoonEvent ignore
     * status messages, and the next initTask builds fresh objects.
     */
    private void stopTimer() {
        if (waterTimer != null) {
            waterTimer.cancel();
            waterTimer.purge();
            waterTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
