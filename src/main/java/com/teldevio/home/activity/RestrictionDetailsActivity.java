/*
 * Lets the user create a new restriction (a Constraint) or edit an existing one, then saves it to
 * the server. onCreate reads the mode flag and any Constraint from the launching Intent. It finds
 * every view and attaches this activity as the single click listener, then fills the form either
 * from that Constraint or from defaults. Selections with no widget of their own (zone ids, month
 * flags, repeat type, all-day flag) are kept in fields and changed by onClick and
 * onActivityResult. save() reads those fields and the widgets back into a Constraint, then calls
 * update or save, notifies MqttAPI and finishes. Views must be bound before the listeners are
 * attached and before either fill method runs, because both fill paths call onClick directly.
 */
package com.teldevio.home.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.spriteData.Constraint;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ViewUtil;
import com.teldevio.home.utils.settingPopupTimeUtils.DatePicker;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * activity_restriction_details
 */

public class RestrictionDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The Constraint passed in the Intent, or null when that extra is absent. In edit mode save()
     * writes the form into this same object and sends it with update(), and the delete button
     * destroys it.
     */
    Constraint editConstraint;
    RelativeLayout restriction_details_name;                // Edit Name
    TextView restriction_details_name_text;
    RelativeLayout restriction_details_zones;               // Edit Zones
    TextView restriction_details_zones_text;
    RelativeLayout restriction_details_months;              // Edit Month
    TextView restriction_details_months_text;

    /**
     * The four repeat tabs act as one single-choice group: each click first resets all four
     * through initDaySelectView, then highlights the chosen one and sets repeatType.
     */
    TextView restriction_interval_item;                     // Interval
    TextView restriction_weekly_item;                       // Weekly
    TextView restriction_even_item;                         // Even (if choose Even, no need fill in 'Start on')
    TextView restriction_odd_item;                          // Odd (if choose Odd, no need fill in 'Start on')

    RelativeLayout restriction_details_interval;            // Interval day picker
    LinearLayout restriction_weekly_detail;
    /**
     * save() and setEditDate() map checkbox2..checkbox7 to weekly[0..5] and checkbox1 to
     * weekly[6]; the comments in save() mark index 0 as Monday and index 6 as Sunday.
     */
    CheckBox restriction_details_checkbox1;
    CheckBox restriction_details_checkbox2;
    CheckBox restriction_details_checkbox3;
    CheckBox restriction_details_checkbox4;
    CheckBox restriction_details_checkbox5;
    CheckBox restriction_details_checkbox6;
    CheckBox restriction_details_checkbox7;
    /**
     * Each row layout toggles the checkbox with the same number in onClick, so the whole row can
     * be tapped, not just the box.
     */
    LinearLayout restriction_layout1;
    LinearLayout restriction_layout2;
    LinearLayout restriction_layout3;
    LinearLayout restriction_layout4;
    LinearLayout restriction_layout5;
    LinearLayout restriction_layout6;
    LinearLayout restriction_layout7;

    /**
     * Holds a label such as "3 days"; save() parses the text before the first space as the
     * interval, so anything written here must start with an integer followed by a space.
     */
    TextView restriction_details_every_text;

    /**
     * The All Day and Specific Time tabs are reset together by nitRepeat; allDayOnclick records
     * which one is active.
     */
    TextView restriction_details_text1;                         // All Day
    TextView restriction_details_text4;                         // Specific Time

    /**
     * The start and end rows are shown only in Specific Time mode; their text is written as
     * 24-hour HH:mm and read back by DateStringUtil.getTimeFromText in save().
     */
    RelativeLayout restriction_details_startTime;
    TextView restriction_details_startTime_text;
    RelativeLayout restriction_details_endTime;
    TextView restriction_details_endTime_text;

    /**
     * Shown only for the Interval repeat type. Its text must stay in yyyy-MM-dd form, because
     * setStartOn splits it on '-' and save() parses it with that pattern.
     */
    RelativeLayout res_starton_rl;                              // Start on
    TextView res_starton_text;

    Switch restriction_details_switch_enable;
    /**
     * Row holding the enable switch; it is made visible only in setEditDate, while new
     * restrictions get the switch checked by default.
     */
    RelativeLayout enabled;
    /**
     * Made visible only in edit mode by onCreate.
     */
    TextView restriction_delete;

    /**
     * Request codes for startActivityForResult. REST_ZONES and REST_MONTHS are matched again in
     * onActivityResult; being final ints with constant values, they can serve as case labels.
     */
    public final int REST_NAME = 1;
    public final int REST_ZONES = 2;
    public final int REST_MONTHS = 3;

    /**
     * Set to this activity in onCreate and used for toasts, dialogs and colors inside the
     * anonymous callbacks.
     */
    Context context;
    /**
     * Selected zone ids. They come from editConstraint, from the current group's enabled zones in
     * add mode, or from the ProgramZonesActivity result. In add mode with no current device group,
     * the field is left unset.
     */
    int[] zoneIDs;
    /**
     * Month labels from R.array.monthType, read by index in parallel with monthly and passed to
     * the month picker.
     */
    String[] monthData;
    /**
     * One flag per month, index-aligned with monthData. Edit data or the picker result replaces
     * the whole array rather than copying into it.
     */
    boolean[] monthly = new boolean[12];
    /**
     * True only while the All Day tab is active. nitRepeat clears it, and save() maps it to
     * range_opt ALLDAY or SPECIFIC.
     */
    boolean allDayOnclick;
    /**
     * Changed only by the four repeat tab cases in onClick; add mode keeps this INTERVAL default
     * because setAddData clicks no tab.
     */
    Constraint.RepeatOpt repeatType = Constraint.RepeatOpt.INTERVAL;

    /**
     * everyData[i] holds the label for i + 1 days, so index 0 is "1 day" and index 29 is "30
     * days".
     */
    final int MAX_INTERVAL_DAYS = 30;                       // MAX interval day 30, day start from 1
    String[] everyData = new String[MAX_INTERVAL_DAYS];

    boolean isEditRestrictionsUsage = false;              // judge Add or Edit state
    /**
     * Zero in add mode and editConstraint.id in edit mode. The duplicate-name check in save()
     * skips the constraint with this id, so an edited restriction may keep its own name.
     */
    int isEditRestrictionId = 0;                       // Restriction ID
    private ProgressDialog progress;                        // Loading bar

    /**
     * Order matters here. initView must bind the views before initList attaches listeners.
     * everyData must be filled before setAddData reads everyData[2]. Both fill paths call onClick
     * on views that must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restriction_details);

        // Judge add or edit restrictions. If the value is true, it is Edit state (default is Add)
        isEditRestrictionsUsage = getIntent().getBooleanExtra(getString(R.string.intent_key_restriction_usage), false);
        // getSerializableExtra gives null when no Constraint was passed; only the edit path
        // dereferences it.
        editConstraint = (Constraint) getIntent().getSerializableExtra(getString(R.string.intent_key_restriction_data));
        context = this;

        monthData = getResources().getStringArray(R.array.monthType);

        bindCancel();
        // Passes this activity as the listener for the top-right Save label; onClick handles its
        // id by calling save().
        setRightText(getString(R.string.save), this);
        initView();
        initList();

        // Builds the wheel labels. For example, i = 1 gives "1 day" at index 0 and i = 2 gives "2
        // days" at index 1, with the plural string used from 2 upward.
        for (int i = 1; i <= MAX_INTERVAL_DAYS; i++) {
            if (i == 1) {
                everyData[i - 1] = i + " " + getString(R.string.day);
            } else {
                everyData[i - 1] = i + " " + getString(R.string.days);
            }
        }

        // The MQTT listener is registered only when editing, and only then is the delete button
        // shown.
        if (isEditRestrictionsUsage) {
            setTitle(getString(R.string.constraintFormEditNav));
            setEditDate();
            setMqttCallback();
            restriction_delete.setVisibility(View.VISIBLE);
        } else {
            setTitle(getString(R.string.constraintSettingAdd));
            setAddData();
        }
    }

    /**
     * Registers one MQTT message listener for this screen. It closes the screen when a GetIndex
     * action arrives and shows a toast on network failure. Connection-complete and failure
     * callbacks do nothing.
     */
    private void setMqttCallback() {
        MqttAPI.setMqttCallbackMessage(new MqttConnection.callbackMqttMessageListener() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
            }

            @Override
            public void onSuccess(String topic, String action, String source, String params) {
                // Comparing against the enum constant's name means the incoming action string must
                // match it exactly, case included.
                if (action.equals(MqttAPI.Actions.GetIndex.name())) {
                    finish();
                }

            }

            @Override
            public void onFailNetwork(VolleyError error) {
                ToastUtil.Show(context, getString(R.string.commonNetworkError));
            }

            @Override
            public void onFailure(String message, Throwable error) {

            }
        });
    }

    /**
     * Shows a progress dialog, validates the name and zones, and copies every form value into a
     * Constraint. It then either updates the edited one or saves a new one. Every early return and
     * both result callbacks dismiss the dialog.
     */
    private void save() {
        progress = ProgressDialog.show(this, "", getString(R.string.progressDialogSaving));
        Constraint constraint;
        if (isEditRestrictionsUsage) {
            // Editing changes editConstraint in place, and its id is recorded so the name check
            // below can skip it.
            isEditRestrictionId = editConstraint.id;
            constraint = editConstraint;
        } else {
            constraint = new Constraint();
        }

        String name = restriction_details_name_text.getText().toString().trim();
        if (name.isEmpty()) {
            ToastUtil.Show(context, getString(R.string.ruleEmptyName));
            progress.dismiss();
            return;
        } else {
            //Check if the name is already used
            for (Constraint c : Constraint.get()) {
                if (name.equals(c.name) && c.id != isEditRestrictionId) {
                    ToastUtil.Show(context, getString(R.string.ruleNameUsed));
                    progress.dismiss();
                    return;
                }
            }

        }
        constraint.name = name;
        // An empty zone list aborts with a toast. By this point the name has already been assigned
        // to the constraint object.
        if (zoneIDs.length != 0) {
            constraint.zones = zoneIDs;
        } else {
            ToastUtil.Show(context, getString(R.string.ruleEmptyZone));
            progress.dismiss();
            return;
        }
        // Stores the monthly array reference itself, so the constraint and this activity share the
        // same array.
        constraint.monthly = monthly;
        constraint.repeat_opt = repeatType;

        // The checkboxes are read Monday-first: checkbox2 goes to index 0 and checkbox1, Sunday,
        // to index 6, matching the order setEditDate reads back.
        boolean[] weekly = new boolean[]{restriction_details_checkbox2.isChecked(),// monday
                restriction_details_checkbox3.isChecked(),
                restriction_details_checkbox4.isChecked(),
                restriction_details_checkbox5.isChecked(),
                restriction_details_checkbox6.isChecked(),
                restriction_details_checkbox7.isChecked(),
                restriction_details_checkbox1.isChecked()}; //sunday
        constraint.weekly = weekly;
        // Start and end times are parsed from the HH:mm labels, and the start date from the
        // yyyy-MM-dd label; these formats must match what the fill methods and pickers write.
        constraint.start_time = DateStringUtil.getTimeFromText(restriction_details_startTime_text);
        constraint.end_time = DateStringUtil.getTimeFromText(restriction_details_endTime_text);
        constraint.start_on = DateStringUtil.getDateByString("yyyy-MM-dd", res_starton_text.getText().toString());

        // Only a new restriction gets an end date: the start date plus 50 years, so day D gives D
        // plus 50 years. An edit keeps the end_on already stored on editConstraint.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(constraint.start_on);
        if (!isEditRestrictionsUsage) {
            calendar.add(Calendar.YEAR, 50);
            constraint.end_on = calendar.getTime();
        }
        constraint.enabled = restriction_details_switch_enable.isChecked();
        constraint.range_opt = allDayOnclick ? Constraint.TimeConditionRange.ALLDAY : Constraint.TimeConditionRange.SPECIFIC;

        // Takes the number before the first space, so "12 days" splits to ["12", "days"] and gives
        // 12.
        String[] every = restriction_details_every_text.getText().toString().trim().split(" ");
        if (every != null) {
            constraint.interval_days = Integer.parseInt(every[0]);
        } else {
            constraint.interval_days = 1;
        }

        // Registers the Save label again without a listener, so further taps do not start a second
        // request. The error callbacks put this activity back as the listener.
        setRightText(getString(R.string.save), null);
        if (isEditRestrictionsUsage) {
            constraint.update(new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    ToastUtil.Show(context, getString(R.string.commonSuccess));
                    // Other clients are notified of the change before the screen closes.
                    MqttAPI.notifyConstraintUpdate();
                    finish();
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showException(context, error);
                    setRightText(getString(R.string.save), RestrictionDetailsActivity.this);
                    progress.dismiss();
                }
            });
        } else {
            constraint.save(new Response.Listener<Constraint>() {
                @Override
                public void onResponse(Constraint c) {
                    ToastUtil.Show(context, getString(R.string.commonSuccess));
                    MqttAPI.notifyConstraintUpdate();
                    finish();
                    progress.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showException(context, error);
                    setRightText(getString(R.string.save), RestrictionDetailsActivity.this);
                    progress.dismiss();
                }
            });
        }
    }

    //Load data
    private void setEditDate() {
        // Copies editConstraint into the form: name, zones, months, repeat tab, weekdays, start
        // date, enable switch, interval label, times and time range. It then shows the enable row.
        restriction_details_name_text.setText(editConstraint.name);// name
        zoneIDs = editConstraint.zones;
        // name for drawing
        setZonesText(zoneIDs);
        // month
        monthly = editConstraint.monthly;
        DateStringUtil.months(monthData, monthly, restriction_details_months_text, context);
        //repeat type
        repeatType = editConstraint.repeat_opt;

        // Calls onClick on the matching tab so that its highlight and the visibility of the
        // interval, weekly and start-on rows are applied exactly as a user tap would.
        switch (repeatType) {
            case INTERVAL:
                onClick(restriction_interval_item);
                break;
            case WEEKLY:
                onClick(restriction_weekly_item);
                break;
            case EVENDAY:
                onClick(restriction_even_item);
                break;
            case ODDDAY:
                onClick(restriction_odd_item);
                break;
            default:
                break;
        }

        // Inverse of the mapping in save(): weekly[0..5] go to checkbox2..checkbox7 and weekly[6]
        // to checkbox1.
        boolean[] weekly = editConstraint.weekly;
        restriction_details_checkbox2.setChecked(weekly[0]);
        restriction_details_checkbox3.setChecked(weekly[1]);
        restriction_details_checkbox4.setChecked(weekly[2]);
        restriction_details_checkbox5.setChecked(weekly[3]);
        restriction_details_checkbox6.setChecked(weekly[4]);
        restriction_details_checkbox7.setChecked(weekly[5]);
        restriction_details_checkbox1.setChecked(weekly[6]);
        // start_on
        res_starton_text.setText(DateStringUtil.getDateString("yyyy-MM-dd", editConstraint.start_on));

        restriction_details_switch_enable.setChecked(editConstraint.enabled);

        // Rebuilds the label in the same "N day(s)" form as everyData, so save() can parse it
        // back. For example, 1 gives "1 day" and 7 gives "7 days".
        int interval_days = editConstraint.interval_days;
        if (interval_days == 1) {
            restriction_details_every_text.setText(interval_days + " " + getString(R.string.day));
        } else {
            restriction_details_every_text.setText(interval_days + " " + getString(R.string.days));
        }
        //Start Time - End Time
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        Date date = editConstraint.start_time;
        String timeString = fmt.format(date);
        restriction_details_startTime_text.setText(timeString);

        date = editConstraint.end_time;
        timeString = fmt.format(date);
        restriction_details_endTime_text.setText(timeString);

        // Runs after the time labels are filled. Clicking All Day hides the start and end rows,
        // while Specific Time shows them.
        if (editConstraint.range_opt == Constraint.TimeConditionRange.ALLDAY) {
            onClick(restriction_details_text1);
        } else {
            onClick(restriction_details_text4);
        }
        //Enabled
        enabled.setVisibility(View.VISIBLE);
    }

    /**
     * Default values for a new restriction
     * 1. Zones - all enabled zones
     * 2. Months - all months
     * 3. Every
     * 4. Weekly - all days
     * 5. Start time
     * 6. End time
     * 7. Start On
     * 8. enable
     */
    private void setAddData() {
        // Zones - select all zones
        CurrentDeviceGroup currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        // Without a current device group, zoneIDs and the zones label are left untouched.
        if (currentDeviceGroup != null) {
            List<Zone> zones = currentDeviceGroup.getEnabledZones();
            zoneIDs = new int[zones.size()];
            for (int i = 0; i < zones.size(); i++) {
                zoneIDs[i] = zones.get(i).id;
            }
            //zone data drawing
            setZonesText(zoneIDs);
        }

        // Months - select all months
        for (int i = 0; i < monthly.length; i++) {
            monthly[i] = true;
        }
        // name for drawing and label
        DateStringUtil.months(monthData, monthly, restriction_details_months_text, context);
        // Every - 3 days
        restriction_details_every_text.setText(everyData[2]);
        // weekly select all
        restriction_details_checkbox2.setChecked(true);
        restriction_details_checkbox3.setChecked(true);
        restriction_details_checkbox4.setChecked(true);
        restriction_details_checkbox5.setChecked(true);
        restriction_details_checkbox6.setChecked(true);
        restriction_details_checkbox7.setChecked(true);
        restriction_details_checkbox1.setChecked(true);
        // Both start and end time default to the current time, as HH:mm.
        Date date = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        String timeString = fmt.format(date);
        // Start Time
        restriction_details_startTime_text.setText(timeString);
        // End Time
        restriction_details_endTime_text.setText(timeString);
        // Start date
        res_starton_text.setText(DateStringUtil.getDateString("yyyy-MM-dd", new Date()));
        // No repeat or time-range tab is clicked here, so repeatType stays INTERVAL and
        // allDayOnclick stays false, which gives SPECIFIC in save() unless the user taps All Day.
        restriction_details_switch_enable.setChecked(true);
    }

    /**
     * Set the display for zone
     * 1. 2 or more zones - "number + zones"
     * 2. 1 zone - "zone name"
     * 3. no zone - ""
     */
    private void setZonesText(int[] zones) {
        // Two or more zones show a count, for example 3 gives "3 " plus the zones string. One zone
        // shows that zone's name from Zone.get, and none shows an empty label.
        if (zones.length >= 2) {
            restriction_details_zones_text.setText(zones.length + " " + getString(R.string.settingZonesCell));
        } else if (zones.length == 1) {
            String zoneName = Zone.get(zones[0]).getName();
            restriction_details_zones_text.setText(zoneName);
        } else if (zones.length == 0) {
            restriction_details_zones_text.setText("");
        }
    }

    /**
     * Routes every tappable row to the single onClick. The name row is registered but its case
     * does nothing.
     */
    private void initList() {
        restriction_details_name.setOnClickListener(this);
        restriction_details_zones.setOnClickListener(this);
        restriction_details_months.setOnClickListener(this);
        restriction_details_text1.setOnClickListener(this);
        restriction_details_text4.setOnClickListener(this);
        restriction_details_startTime.setOnClickListener(this);
        restriction_details_endTime.setOnClickListener(this);
        restriction_interval_item.setOnClickListener(this);
        restriction_weekly_item.setOnClickListener(this);
        restriction_even_item.setOnClickListener(this);
        restriction_odd_item.setOnClickListener(this);
        restriction_details_interval.setOnClickListener(this);
        restriction_layout1.setOnClickListener(this);
        restriction_layout2.setOnClickListener(this);
        restriction_layout3.setOnClickListener(this);
        restriction_layout4.setOnClickListener(this);
        restriction_layout5.setOnClickListener(this);
        restriction_layout6.setOnClickListener(this);
        restriction_layout7.setOnClickListener(this);
        res_starton_rl.setOnClickListener(this);
        restriction_delete.setOnClickListener(this);
    }


    /**
     * Binds every field to its view in the layout. It then hides the zones row when the current
     * group has exactly one zone, although setAddData still fills zoneIDs in that case.
     */
    private void initView() {
        //1. Name
        restriction_details_name = (RelativeLayout) findViewById(R.id.rester_details_name);
        restriction_details_name_text = (TextView) findViewById(R.id.rester_details_name_text);
        //2. Zones
        restriction_details_zones = (RelativeLayout) findViewById(R.id.rester_details_zones);
        restriction_details_zones_text = (TextView) findViewById(R.id.rester_details_zones_text);
        //3. Months
        restriction_details_months = (RelativeLayout) findViewById(R.id.rester_details_months);
        restriction_details_months_text = (TextView) findViewById(R.id.rester_details_months_text);
        //4. Interval
        restriction_interval_item = (TextView) findViewById(R.id.res_interval_item);
        //5. Weekly
        restriction_weekly_item = (TextView) findViewById(R.id.res_weekly_item);
        //6. Even
        restriction_even_item = (TextView) findViewById(R.id.res_even_item);
        //7. Odd
        restriction_odd_item = (TextView) findViewById(R.id.res_odd_item);
        //8. Interval day picker
        restriction_details_interval = (RelativeLayout) findViewById(R.id.res_details_interval);
        //9. Weekly detail
        restriction_weekly_detail = (LinearLayout) findViewById(R.id.res_weekly_detail);
        restriction_details_checkbox1 = (CheckBox) findViewById(R.id.rester_details_chekbox1);
        restriction_details_checkbox2 = (CheckBox) findViewById(R.id.rester_details_chekbox2);
        restriction_details_checkbox3 = (CheckBox) findViewById(R.id.rester_details_chekbox3);
        restriction_details_checkbox4 = (CheckBox) findViewById(R.id.rester_details_chekbox4);
        restriction_details_checkbox5 = (CheckBox) findViewById(R.id.rester_details_chekbox5);
        restriction_details_checkbox6 = (CheckBox) findViewById(R.id.rester_details_chekbox6);
        restriction_details_checkbox7 = (CheckBox) findViewById(R.id.rester_details_chekbox7);

        restriction_layout1 = (LinearLayout) findViewById(R.id.restriction_layout1);
        restriction_layout2 = (LinearLayout) findViewById(R.id.restriction_layout2);
        restriction_layout3 = (LinearLayout) findViewById(R.id.restriction_layout3);
        restriction_layout4 = (LinearLayout) findViewById(R.id.restriction_layout4);
        restriction_layout5 = (LinearLayout) findViewById(R.id.restriction_layout5);
        restriction_layout6 = (LinearLayout) findViewById(R.id.restriction_layout6);
        restriction_layout7 = (LinearLayout) findViewById(R.id.restriction_layout7);
        //10. Per interval day
        restriction_details_every_text = (TextView) findViewById(R.id.restriction_details_every_text);
        //11. Time
        //11.1 All day
        restriction_details_text1 = (TextView) findViewById(R.id.rester_details_text1);
        //11.2 Specific time
        restriction_details_text4 = (TextView) findViewById(R.id.rester_details_text4);
        //11.3 Start time
        restriction_details_startTime = (RelativeLayout) findViewById(R.id.rester_details_starttime);
        restriction_details_startTime_text = (TextView) findViewById(R.id.rester_details_starttime_text);
        //11.4 End time
        restriction_details_endTime = (RelativeLayout) findViewById(R.id.rester_details_endtime);
        restriction_details_endTime_text = (TextView) findViewById(R.id.rester_details_endtime_text);

        //12. Start on
        res_starton_rl = (RelativeLayout) findViewById(R.id.res_starton_rl);
        res_starton_text = (TextView) findViewById(R.id.res_starton_text);
        //13. Enabled
        restriction_details_switch_enable = (Switch) findViewById(R.id.rester_details_toogle);
        enabled = (RelativeLayout) findViewById(R.id.enabled);
        //14. Delete
        restriction_delete = (TextView) findViewById(R.id.restriction_delete);

        CurrentDeviceGroup currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup != null && currentDeviceGroup.zone_num == 1) {
            restriction_details_zones.setVisibility(View.GONE);
        }


    }

    /**
     * Single click handler, also called directly by setEditDate to apply tab states. The Intent is
     * filled only in the zone and month cases.
     */
    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            // Right TextView
            case R.id.top_right_text:
                save();
                break;
            case R.id.rester_details_name:
                // nothing to do
                break;
            // Copies zoneIDs into an ArrayList so it can travel as a Serializable extra. The
            // selection comes back under the request-data key in onActivityResult.
            case R.id.rester_details_zones:
                i.setClass(this, ProgramZonesActivity.class);
                List<Integer> list = new ArrayList<>();
                for (int zoneID : zoneIDs) {
                    list.add(zoneID);
                }
                i.putExtra(getString(R.string.intent_key_selected_zone), (Serializable) list);
                startActivityForResult(i, REST_ZONES);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            // Passes the current month flags together with their labels and a title; the edited
            // flags return in onActivityResult under REST_MONTHS.
            case R.id.rester_details_months:
                i.setClass(this, MultiSelectActivity.class);
                i.putExtra(getString(R.string.intent_key_select_list), monthly);
                i.putExtra(getString(R.string.intent_key_list_data), monthData);
                i.putExtra(getString(R.string.intent_key_select_title), getString(R.string.commonMonths));
                startActivityForResult(i, REST_MONTHS);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            // Interval mode shows the day-count picker and the start-on row and hides the weekday
            // checkboxes. A color value of -1 is opaque white.
            case R.id.res_interval_item:
                initDaySelectView();
                restriction_interval_item.setBackgroundResource(R.drawable.restriction_tab_week2);
                restriction_interval_item.setTextColor(-1);
                restriction_details_interval.setVisibility(View.VISIBLE);
                res_starton_rl.setVisibility(View.VISIBLE);
                restriction_weekly_detail.setVisibility(View.GONE);
                repeatType = Constraint.RepeatOpt.INTERVAL;
                break;
            // Weekly mode shows the weekday checkboxes and hides the start-on row;
            // initDaySelectView has already hidden the interval picker.
            case R.id.res_weekly_item:
                initDaySelectView();
                restriction_weekly_item.setBackgroundResource(R.drawable.restriction_tab_interval2);
                restriction_weekly_item.setTextColor(-1);
                restriction_weekly_detail.setVisibility(View.VISIBLE);
                res_starton_rl.setVisibility(View.GONE);
                repeatType = Constraint.RepeatOpt.WEEKLY;
                break;
            // Even and odd modes hide both the weekday checkboxes and the start-on row; the
            // interval picker is already hidden.
            case R.id.res_even_item:
                initDaySelectView();
                restriction_even_item.setBackgroundResource(R.drawable.restriction_tab_even2);
                restriction_even_item.setTextColor(-1);
                restriction_weekly_detail.setVisibility(View.GONE);
                res_starton_rl.setVisibility(View.GONE);
                repeatType = Constraint.RepeatOpt.EVENDAY;
                break;
            case R.id.res_odd_item:
                initDaySelectView();
                restriction_odd_item.setBackgroundResource(R.drawable.restriction_tab_oddday2);
                restriction_odd_item.setTextColor(-1);
                restriction_weekly_detail.setVisibility(View.GONE);
                res_starton_rl.setVisibility(View.GONE);
                repeatType = Constraint.RepeatOpt.ODDDAY;
                break;
            // Opens a wheel over the 1–30 day labels, and the chosen label is written into
            // restriction_details_every_text.
            case R.id.res_details_interval:
                ViewUtil.selectByWheelView(Arrays.asList(everyData), restriction_details_every_text, context);
                break;
            //Time - All day
            case R.id.rester_details_text1:
                // nitRepeat clears allDayOnclick, so the flag must be set to true after that call,
                // not before.
                nitRepeat();
                restriction_details_text1.setBackgroundResource(R.drawable.restriction_tab_week2);
                restriction_details_text1.setTextColor(-1);
                allDayOnclick = true;
                break;
            //Time - Specific Time
            case R.id.rester_details_text4:
                // allDayOnclick stays false from nitRepeat, and the start and end rows are made
                // visible again.
                nitRepeat();
                restriction_details_text4.setBackgroundResource(R.drawable.restriction_tab_oddday2);
                restriction_details_text4.setTextColor(-1);
                restriction_details_startTime.setVisibility(View.VISIBLE);
                restriction_details_endTime.setVisibility(View.VISIBLE);
                break;
            case R.id.rester_details_starttime:
                // The time picker writes its result straight into the given label.
                DateStringUtil.setTime(restriction_details_startTime_text, this);
                break;
            case R.id.rester_details_endtime:
                DateStringUtil.setTime(restriction_details_endTime_text, this);
                break;
            case R.id.res_starton_rl:
                setStartOn();
                break;
            // Each row tap flips the checkbox with the same number; the weekly array is read only
            // in save().
            case R.id.restriction_layout1:
                restriction_details_checkbox1.setChecked(!restriction_details_checkbox1.isChecked());
                break;
            case R.id.restriction_layout2:
                restriction_details_checkbox2.setChecked(!restriction_details_checkbox2.isChecked());
                break;
            case R.id.restriction_layout3:
                restriction_details_checkbox3.setChecked(!restriction_details_checkbox3.isChecked());
                break;
            case R.id.restriction_layout4:
                restriction_details_checkbox4.setChecked(!restriction_details_checkbox4.isChecked());
                break;
            case R.id.restriction_layout5:
                restriction_details_checkbox5.setChecked(!restriction_details_checkbox5.isChecked());
                break;
            case R.id.restriction_layout6:
                restriction_details_checkbox6.setChecked(!restriction_details_checkbox6.isChecked());
                break;
            case R.id.restriction_layout7:
                restriction_details_checkbox7.setChecked(!restriction_details_checkbox7.isChecked());
                break;
            case R.id.restriction_delete:
                // Only an edited restriction can be deleted. A progress dialog that outside taps
                // cannot dismiss stays up until the request ends. On success other clients are
                // notified and the screen closes, while on error it stays open.
                if (editConstraint != null) {
                    final MaterialDialog deleteProgress = new MaterialDialog.Builder(context)
                            .content(R.string.progressDialogSending)
                            .progress(true, 0)
                            .canceledOnTouchOutside(false)
                            .show();
                    editConstraint.destroy(new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            deleteProgress.dismiss();
                            ToastUtil.Show(context, R.string.commonSuccess);
                            MqttAPI.notifyConstraintUpdate();
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            deleteProgress.dismiss();
                            ToastUtil.showException(context, error);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Parses the current start-on label as year-month-day integers to preselect the picker, so the
     * label must hold three numeric parts joined by '-'. The picked values are written back joined
     * by '-'.
     */
    private void setStartOn() {
        String startDate = res_starton_text.getText().toString().trim();
        String[] date = startDate.split("-");
        int year = Integer.parseInt(date[0]);
        int month = Integer.parseInt(date[1]);
        int day = Integer.parseInt(date[2]);
        DatePicker picker = new DatePicker(this);
        picker.setLabel("-", "-", "");
        // Limits the selectable years to 2000 through 2050.
        picker.setRange(2000, 2050);
        picker.setSelectedItem(year, month, day);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                res_starton_text.setText(year + "-" + month + "-" + day);
            }
        });
        picker.show();
    }

    /**
     * Resets both time-range tabs to their unselected look, hides the start and end rows and
     * clears allDayOnclick. Callers then highlight one tab.
     */
    private void nitRepeat() {
        restriction_details_startTime.setVisibility(View.GONE);
        restriction_details_endTime.setVisibility(View.GONE);
        restriction_details_text1.setBackgroundResource(R.drawable.restriction_tab_week1);
        restriction_details_text4.setBackgroundResource(R.drawable.restriction_tab_oddday1);
        restriction_details_text1.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));
        restriction_details_text4.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));
        allDayOnclick = false;
    }


    /**
     * Resets the four repeat tabs to their unselected look and hides the interval picker. The
     * weekly detail and start-on rows are left to each caller.
     */
    private void initDaySelectView() {
        restriction_details_interval.setVisibility(View.GONE);

        restriction_interval_item.setBackgroundResource(R.drawable.restriction_tab_week1);
        restriction_interval_item.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));

        restriction_weekly_item.setBackgroundResource(R.drawable.restriction_tab_interval1);
        restriction_weekly_item.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));

        restriction_even_item.setBackgroundResource(R.drawable.restriction_tab_even1);
        restriction_even_item.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));

        restriction_odd_item.setBackgroundResource(R.drawable.restriction_tab_oddday1);
        restriction_odd_item.setTextColor(ContextCompat.getColor(context, R.color.cube_holo_red_light));

    }

    /**
     * Applies results from the zone and month pickers. A result with no Intent is ignored, and
     * resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REST_ZONES:
                // A missing list leaves the previous selection as it was. Otherwise the Integer
                // list is unboxed into a new array, and the label is drawn before zoneIDs is
                // replaced.
                List<Integer> list = (List<Integer>) data.getSerializableExtra(getString(R.string.intent_key_request_data));
                if (list == null) {
                    return;
                }
                int[] temp = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    temp[i] = list.get(i);
                }
                // name for drawing and label
                setZonesText(temp);
                zoneIDs = temp;
                break;

            case REST_MONTHS:
                // Replaces the whole month array with the returned one and redraws the month label
                // from it.
                monthly = (boolean[]) data.getSerializableExtra(getString(R.string.intent_key_request_data));
                // name for drawing and label
                DateStringUtil.months(monthData, monthly, restriction_details_months_text, context);
                break;
            default:
                break;
        }
    }

}
