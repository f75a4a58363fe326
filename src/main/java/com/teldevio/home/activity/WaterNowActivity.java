/*
 * Shows a screen that starts manual watering for the current device group's enabled zones, or
 * stops whatever is watering now. It renders from CurrentDeviceGroup, first loading schedules when
 * Cache.validSchedule is false, and renders again when EventBus messages arrive. Start and stop
 * each send a request, show a progress dialog and start a once-per-second countdown that stops
 * when a matching EventBus message arrives or runs out. The per-zone minutes live in the grid
 * adapter's row views and are read back from their text when watering starts.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.adapter.WaterNowZoneAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ViewUtil;
import com.teldevio.home.view.TimerTextView1;
import com.teldevio.home.view.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaterNowActivity extends BaseActivity implements View.OnClickListener, TimerTextView1.TimeStop {
    private static final String TAG = "WaterNowActivity";

    @BindView(R.id.top_finish_all)
    ImageButton top_finish_all;

    @BindView(R.id.zones_time_minus)
    ImageButton zone_time_minus;
    @BindView(R.id.zones_time_plus)
    ImageButton zone_time_plus;
    @BindView(R.id.zones_time_text)
    TextView zones_time_text;

    @BindView(R.id.item_zone_list)
    GridView item_zone_list;
    @BindView(R.id.zones_control_view)
    CardView zones_control_view;

    private WheelView wheelView;
    private Context mContext;
    /**
     * Minutes applied to every zone at once, kept between 0 and 60 by the plus/minus buttons and
     * the 61-item picker.
     */
    private int time = 0;

    private WaterNowZoneAdapter zoneAdapter;

    private CurrentDeviceGroup currentDeviceGroup;
    private CurrentDeviceGroup.WaterStatus waterStatus;

    /**
     * Replaced by initTask before each use, because a Timer that stopTimer has cancelled cannot
     * schedule again.
     */
    Timer waterTimer = new Timer();
    private TimerTask task;
    /**
     * Remaining countdown ticks, reset to SpriteConfig.mqttTimeout by initTask.
     */
    private int recLen = SpriteConfig.mqttTimeout;

    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_now);
        // Binding must come before initDataView, because initView writes to the bound views.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mContext = this;
        // Built before initDataView, which may show it while schedules load.
        progressDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.zoneWaternowCommunicating)
                .progress(true, 0)
                .canceledOnTouchOutside(false).build();
        initDataView();
        initListener();
        bindExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending countdown so its task can't touch the dialog or post a toast after
        // the screen is gone.
        stopTimer();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        String msg = event.getMessage();
        Log.i(TAG, "receive msg: " + msg);
        // A schedule reload request fetches schedules from the server. A device status message
        // only renders again from the data already held. Either way a reply has arrived, so the
        // countdown is cancelled.
        if (getString(R.string.intent_need_load_schedule_view).equals(msg)) {
            stopTimer();
            reloadView();
        } else if (getString(R.string.intent_key_device_status).equals(msg)) {
            stopTimer();
            initView();
        }
    }

    @Override
    public void setDate() {
        // Marks the schedule cache stale; in this class only initDataView checks the flag, so the
        // actual reload happens the next time it runs.
        Cache.validSchedule = false;
        initView();
    }

    public void initDataView() {
        // With a valid cache the screen renders at once. Otherwise it shows the loading dialog and
        // renders only after Schedule.load succeeds; on failure the dialog closes and the error is
        // shown.
        if (!Cache.validSchedule) {
            progressDialog.setContent(getString(R.string.homeLoading));
            progressDialog.show();
            Schedule.load(new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    initView();
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    ToastUtil.showException(mContext, error);
                }
            });
        } else {
            initView();
        }
    }

    public void reloadView() {
        // Unlike initDataView, this neither checks the cache nor shows the dialog, but still
        // dismisses whatever dialog is showing, such as the one shown by start or stop.
        Schedule.load(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                initView();
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ToastUtil.showException(mContext, error);
            }
        });
    }

    public void initView() {
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();

        top_finish_all.setVisibility(View.VISIBLE);

        // Sets waterStatus, which both this method and onClick branch on.
        getWaterStatus();
        if (waterStatus == CurrentDeviceGroup.WaterStatus.IDLE) {
            this.setTitle(getString(R.string.homeCellWaterNow));
            top_finish_all.setBackground(getDrawable(R.drawable.start));
            zones_time_text.setFocusable(true);
            zones_time_text.setFocusableInTouchMode(true);
            zones_time_text.requestFocus();

            // The all-zones time control only appears when more than one zone is enabled. With a
            // single zone, its own row in the grid holds the time.
            if (currentDeviceGroup.getEnabledZones().size() > 1) {
                zones_control_view.setVisibility(View.VISIBLE);
            } else {
                zones_control_view.setVisibility(View.GONE);
            }
        } else {
            Schedule wateringSchedule = currentDeviceGroup.getWateringSchedule();
            if (null != wateringSchedule) {
                // SMART shows the smart header; FIX shows the program whose id is the schedule's
                // reason, leaving the title unchanged if no such program exists; any other source
                // shows the water-now title.
                if (wateringSchedule.source == Schedule.ScheduleType.SMART) {
                    this.setTitle(getString(R.string.scheduleSmartHeader));
                } else if (wateringSchedule.source == Schedule.ScheduleType.FIX) {
                    Program program = Program.get(wateringSchedule.reason);
                    if (null != program) {
                        this.setTitle(program.name);
                    }
                } else {
                    this.setTitle(getString(R.string.homeCellWaterNow));
                }
            } else {
                this.setTitle(getString(R.string.homeCellWaterNow));
            }
            top_finish_all.setBackground(getDrawable(R.drawable.run_stop));
            zones_control_view.setVisibility(View.GONE);
        }

        zones_time_text.setText(ViewUtil.getTimeText(time));

        // The adapter is only created on the first render, so later renders refresh the rows in
        // place and keep any per-zone times already edited.
        if (null == zoneAdapter) {
            setAllZonesWaterTime();
        } else {
            zoneAdapter.notifyDataSetChanged();
            ViewUtil.setGridViewHeightBasedOnChildren(item_zone_list);
        }
    }

    private void initListener() {
        top_finish_all.setOnClickListener(this);
        zone_time_minus.setOnClickListener(this);
        zone_time_plus.setOnClickListener(this);
        zones_time_text.setOnClickListener(this);

        // Checked once at creation and not again in initView. When water now is unavailable, the
        // time text is struck through and the four controls ignore clicks; setPaintFlags(0) clears
        // every paint flag.
        if (CurrentDeviceGroup.getCurrent().waterNowAvailable()) {
            zones_time_text.setPaintFlags(0);
            zones_time_text.setClickable(true);
            zone_time_plus.setClickable(true);
            zone_time_minus.setClickable(true);
            top_finish_all.setClickable(true);
        } else {
            zones_time_text.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            zones_time_text.setClickable(false);
            zone_time_plus.setClickable(false);
            zone_time_minus.setClickable(false);
            top_finish_all.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_finish_all:
                // Any status other than IDLE (pending, manual or scheduled watering) makes the
                // same button a stop button.
                if (waterStatus == CurrentDeviceGroup.WaterStatus.IDLE) {
                    startWatering();
                } else {
                    stopWatering();
                }
                break;
            case R.id.zones_time_text:
                showWateringTimeView();
                break;
            case R.id.zones_time_minus:
                // Each step is one minute and resets every zone to the new value, replacing
                // per-zone edits.
                if (time > 0) {
                    time -= 1;
                    zones_time_text.setText(ViewUtil.getTimeText(time));
                    setAllZonesWaterTime();
                }
                break;
            case R.id.zones_time_plus:
                if (time < 60) {
                    time += 1;
                    zones_time_text.setText(ViewUtil.getTimeText(time));
                    setAllZonesWaterTime();
                }
                break;
            default:
                break;
        }
    }

    private void stopWatering() {
        Log.i(TAG, "stop water");
        // The countdown starts before the request; success handlers do nothing, so the dialog
        // stays up until a reload closes it, an error occurs or the countdown runs out.
        initTask();
        waterTimer.schedule(task, 10, 1000);
        progressDialog.setContent(getString(R.string.zoneWaternowCommunicating));
        progressDialog.show();
        if (waterStatus == CurrentDeviceGroup.WaterStatus.WATER_NOW_PENDING
                || waterStatus == CurrentDeviceGroup.WaterStatus.WATER_NOW_ACTIVE) {
            Schedule.stopWaterNow(new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    stopTimer();
                    ToastUtil.showException(mContext, error);
                }
            });
        } else if (waterStatus == CurrentDeviceGroup.WaterStatus.SCHEDULE_ACTIVE) {
            Schedule wateringSchedule = currentDeviceGroup.getWateringSchedule();
            wateringSchedule.skip(Schedule.ScheduleSkipType.SCHEDULE, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    stopTimer();
                    ToastUtil.showException(mContext, error);
                }
            });
        }
    }

    private void startWatering() {
        Log.i(TAG, "start water");
        List<Integer> waterZoneIds = new ArrayList<>();
        List<Integer> zonesTimes = new ArrayList<>();
        int selectedZonesCount = 0;

        List<Zone> zones = Zone.getEnabledZones();
        // Assumes grid child i is the row for enabled zone i. A row showing "5:00" parses to 5
        // minutes; rows at 0 are left out of the request.
        for (int i = 0; i < zones.size(); i++) {
            GridView gridView = item_zone_list;
            WaterNowZoneAdapter.ViewHolder viewHolder = (WaterNowZoneAdapter.ViewHolder) (gridView.getChildAt(i).getTag());
            int zoneTime = Integer.parseInt(viewHolder.timeText.getText().toString().trim().split(":")[0]);
            if (zoneTime > 0) {
                waterZoneIds.add(zones.get(i).id);
                zonesTimes.add(zoneTime);
                // Sums minutes, not zones; it is only tested for being above zero, so nothing is
                // sent when every row is 0.
                selectedZonesCount += zoneTime;
            }
        }

        if (selectedZonesCount > 0) {
            int[] zoneIds = new int[waterZoneIds.size()];
            for (int i = 0; i < waterZoneIds.size(); i++) {
                zoneIds[i] = waterZoneIds.get(i);
            }
            int[] zoneTimes = new int[zonesTimes.size()];
            for (int i = 0; i < zonesTimes.size(); i++) {
                zoneTimes[i] = zonesTimes.get(i);
            }

            int delayMinute = 0;
            // For a PIXIE group in SLEEPING state, the start is delayed until the next sync: a
            // negative difference becomes 0, and a non-negative one gains a minute when
            // safeDelayedWaternow is set. For example, a difference of 3 with the flag on gives a
            // delay of 4.
            if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE
                    && currentDeviceGroup.status() == Device.DeviceStatus.SLEEPING) {
                Date now = new Date();
                long diffMinute = SpriteUtils.timeDiffInMinutes(DateStringUtil.getUtcTime(currentDeviceGroup.next_sync().utc), now);
                if (diffMinute >= 0) {
                    if (SpriteConfig.safeDelayedWaternow) {
                        diffMinute += 1;
                    }
                } else {
                    diffMinute = 0;
                }
                delayMinute = (int) diffMinute;
            }

            if (delayMinute > 0) {
                String d;
                // Since delayMinute is positive here, only a delay of 1 takes the singular unit; 4
                // shows as "4" plus the plural unit.
                if (delayMinute <= 1) {
                    d = delayMinute + " " + mContext.getString(R.string.minuteLowerCase);
                } else {
                    d = delayMinute + " " + mContext.getString(R.string.minutesLowerCase);
                }
                progressDialog.setContent(R.string.dialogStartWaterNowDelay, d);
            } else {
                progressDialog.setContent(R.string.zoneWaternowCommunicating);
            }
            progressDialog.show();

            initTask();
            // Runs first after 10 ms, then once a second.
            waterTimer.schedule(task, 10, 1000);
            Schedule.startWaterNow(zoneIds, zoneTimes, delayMinute, new Response.Listener<Schedule[]>() {
                @Override
                public void onResponse(Schedule[] response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showException(mContext, error);
                    progressDialog.dismiss();
                    stopTimer();
                }
            });
        }
    }

    // Counts down the MQTT response timeout once per second and reports an error when it runs out.
    private void initTask() {
        // Clears any earlier timer and task so only one countdown runs at a time.
        if (waterTimer != null) {
            stopTimer();
        }
        waterTimer = new Timer();
        recLen = SpriteConfig.mqttTimeout;
        task = new TimerTask() {
            @Override
            public void run() {
                recLen--;
                // With mqttTimeout of 30 this branch is reached on the 31st run, about 30 seconds
                // after scheduling.
                if (recLen < 0) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Cancelling this task from inside its own run makes this run the last one.
                    cancel();
                    // A Toast must be shown from the UI thread, while this task runs on the
                    // Timer's own thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.Show(mContext, getString(R.string.zoneWaternowMqttError));
                        }
                    });
                }
            }
        };
    }

    private void stopTimer() {
        if (waterTimer != null) {
            waterTimer.cancel();
            // Nulling both fields lets initTask and a repeated stopTimer call see that nothing is
            // left to cancel.
            waterTimer.purge();
            waterTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void showWateringTimeView() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .title(getString(R.string.commonAllZones))
                .customView(R.layout.list_sel_with_check, true)
                .positiveText(R.string.okay)
                .negativeText(R.string.cancel)
                .onPositive((dialog, action) -> selectSetWaterTime())
                .build();
        View dialogView = materialDialog.getCustomView();

        wheelView = dialogView.findViewById(R.id.list_sel_wheel_view);
        wheelView.setOffset(1);

        // Item index equals the minute count (index 0 is "0 …", index 60 is "60 …"), which is why
        // setSeletion(time) selects the current value.
        List<String> values = new ArrayList<>(60);
        values.add("0" + " " + mContext.getString(R.string.minute));
        values.add("1" + " " + mContext.getString(R.string.minute));
        for (int i = 2; i < 61; i++) {
            values.add(i + " " + mContext.getString(R.string.minutes));
        }
        wheelView.setItems(values);
        wheelView.setSeletion(time);
        materialDialog.show();
    }

    private void selectSetWaterTime() {
        if (!wheelView.getSeletedItem().equals("")) {
            // Takes the number before the first space, so "15 minutes" gives 15; an empty
            // selection keeps the old value but still resets the zones.
            String str = wheelView.getSeletedItem().split(" ")[0];
            time = Integer.parseInt(str);
        }
        setAllZonesWaterTime();
    }

    private void setAllZonesWaterTime() {
        zones_time_text.setText(ViewUtil.getTimeText(time));
        // A fresh adapter pushes the same time to every zone row, discarding per-zone changes,
        // then the grid height is recomputed from its rows.
        zoneAdapter = new WaterNowZoneAdapter(mContext, this, time);
        item_zone_list.setAdapter(zoneAdapter);
        ViewUtil.setGridViewHeightBasedOnChildren(item_zone_list);
    }

    private void getWaterStatus() {
        // Watering maps to WATER_NOW_ACTIVE when manual, else SCHEDULE_ACTIVE; not watering maps
        // to WATER_NOW_PENDING when a manual run is pending, else IDLE.
        if (currentDeviceGroup.isWatering()) {
            if (currentDeviceGroup.isManualWatering()) {
                waterStatus = CurrentDeviceGroup.WaterStatus.WATER_NOW_ACTIVE;
            } else {
                waterStatus = CurrentDeviceGroup.WaterStatus.SCHEDULE_ACTIVE;
            }
        } else {
            if (currentDeviceGroup.isManualPending()) {
                waterStatus = CurrentDeviceGroup.WaterStatus.WATER_NOW_PENDING;
            } else {
                waterStatus = CurrentDeviceGroup.WaterStatus.IDLE;
            }
        }
    }
}
