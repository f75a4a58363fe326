/*
 * Shows the current device group's watering schedules and events on an agenda calendar, and turns
 * taps on its rows into skip, stop, cancel and navigation actions. Loading runs initCalendarView,
 * then Schedule and Event loads when the Cache flags say so, then setupView or updateThread, then
 * initScheduleList. initScheduleList applies the zone and type filters and rebuilds eventMap,
 * keyed by yyyy-MM-dd day strings, for the agenda. EventBus messages on the main thread trigger
 * reloads; while the fragment is hidden they only set needUpdate, and onHiddenChanged acts on that
 * later. Server actions keep the progress dialog up and start a countdown Timer: a later schedule
 * or device-status message stops it and redraws, and if none arrives the countdown dismisses the
 * dialog with a timeout toast.
 */
package com.teldevio.home.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarPickerController;
import com.github.tibolte.agendacalendarview.models.CalendarEvent;
import com.github.tibolte.agendacalendarview.models.DayItem;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.ProgramDetailsActivity;
import com.teldevio.home.activity.RegulationActivity;
import com.teldevio.home.activity.RestrictionDetailsActivity;
import com.teldevio.home.activity.SensorDetailsActivity;
import com.teldevio.home.activity.ZonesPreferencesActivity;
import com.teldevio.home.adapter.EventTypeSelectAdapter;
import com.teldevio.home.adapter.EventZoneSelectAdapter;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Constraint;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DBData;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.Event;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.WeatherConstraint;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.ActionSheetDialog;
import com.teldevio.home.utils.ComparatorScheduleDate;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.ScheduleActData;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.UnitManager;
import com.teldevio.home.utils.model.WeatherModel;
import com.teldevio.home.view.DrawableCalendarEvent;
import com.teldevio.home.view.DrawableEventRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment serves as the agenda's CalendarPickerController, so it receives day, event and
 * scroll callbacks. It is also the click listener for the filter dialog's four controls, which
 * share the single onClick switch near the end.
 */
public class ScheduleFragment extends Fragment implements CalendarPickerController, View.OnClickListener {

    private static final String TAG = "ScheduleFragment";
    /**
     * These views are bound by ButterKnife in onCreateView and released in onDestroyView, so they
     * can only be used between those two calls.
     */
    @BindView(R.id.agenda_calendar_view)
    AgendaCalendarView mAgendaCalendarView;
    @BindView(R.id.filter)
    ImageButton scheduleFilter;
    @BindView(R.id.menu_add)
    ImageButton menu_add;
    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.layout_calendar)
    LinearLayout layout_calendar;
    /**
     * The Unbinder is returned by ButterKnife.bind. Its unbind in onDestroyView nulls the bound
     * fields, which is why the posted UI steps check mAgendaCalendarView for null before drawing.
     */
    private Unbinder unbinder;

    private Context context;
    /**
     * One progress dialog is shared by every load and every server action. It is created and shown
     * in onCreateView and shown again by onHiddenChanged and each server call. It is dismissed by
     * whichever comes first: load completion, load error, request error or countdown timeout.
     */
    private MaterialDialog progress;

    /**
     * These per-kind event lists are replaced on each rebuild by initScheduleList with the group's
     * filtered events.
     */
    private List<Event> sysWeather_events_list = new ArrayList<Event>();
    private List<Event> userConstraint_events_list = new ArrayList<Event>();
    private List<Event> regulation_events_list = new ArrayList<Event>();
    private List<Event> sysMoisture_events_list = new ArrayList<Event>();
    /**
     * Schedules and events of every kind are gathered here in a fixed kind order, and
     * getScheduleEvents turns each one into one calendar row.
     */
    private List<DBData> allEvents_list = new ArrayList<>();
    /**
     * Weather icon data is refetched from WeatherModel on each rebuild, but only
     * setAgendaCalendarView hands it to the agenda; the updateThread path does not push it again.
     */
    private Map<String, String> strWeatherData = new HashMap<String, String>();
    /**
     * The map goes from a yyyy-MM-dd day key to the rows filed under that day. getScheduleEvents
     * rebuilds it from scratch, and it reaches the agenda through init or loadEvents.
     */
    private Map<String, List<CalendarEvent>> eventMap = new HashMap<String, List<CalendarEvent>>();
    /**
     * This is the schedule whose program the user asked to open. getProgramSchedule sets it, and
     * handleProgramSettings reads its reason field as a program id.
     */
    private Schedule programSchedule = new Schedule();
    /**
     * This is the program matched in handleProgramSettings; null after the search means no program
     * had the wanted id.
     */
    private Program cp = null;
    /**
     * The add menu dialog is kept in a field so that each of its three buttons can dismiss it
     * after acting.
     */
    private AlertDialog addProgramDialog;
    /**
     * The countdown is counted in timer ticks and reset to twice SpriteConfig.mqttTimeout by
     * initTask. The task ticks once a second, so the wait is roughly that many seconds.
     */
    private int secondCount = SpriteConfig.mqttTimeout * 2;
    /**
     * Only stopTimer cancels this Timer, and it sets the field to null. initTask always creates a
     * new Timer, because a cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer recallScheduleTimer = new Timer();
    private Activity scheduleActivity;
    /**
     * Holds the program id taken from programSchedule.reason in handleProgramSettings.
     */
    private int ids;
    private Dialog selectEventDialog;
    /**
     * The filter dialog's views are looked up again each time showFilterDialog inflates a new
     * layout.
     */
    private TextView clear_all, eventZones, eventTypes, sure;
    private ListView listview_zones;
    private ListView listview_event_types;
    /**
     * Holds the applied zone filter as zone ids; an empty list means no zone filtering. Only
     * initFilterDatas writes it, and getFilterSchedules and getFilterEvents read it.
     */
    private List<Integer> selectZone = new ArrayList<>();
    /**
     * Holds the applied type filter; an empty list lets every kind through.
     */
    private List<Event.Reason_type> selectEventType = new ArrayList<>();
    /**
     * Holds the current group's enabled zones in the order the zone adapter shows them. The ticked
     * positions from the adapter index into this list.
     */
    private List<Zone> listZones = new ArrayList<>();
    /**
     * Holds the kinds offered in the filter dialog, in reason_types order, with REGULATION removed
     * for PLAYER groups. The ticked positions from the adapter index into this list.
     */
    private ArrayList<Event.Reason_type> listEventTypes = new ArrayList<>();
    private EventZoneSelectAdapter eventZoneSelectAdapter;
    private EventTypeSelectAdapter eventTypeSelectAdapter;
    /**
     * Holds the adapter positions of the applied zone filter. They are handed to each new zone
     * adapter, so a reopened dialog starts from the ticks last applied with sure.
     */
    private List<Integer> selectZoneInter = new ArrayList<>();
    /**
     * Holds the adapter positions of the applied type filter and plays the same role for the type
     * adapter.
     */
    private List<Integer> selectEventTypeInter = new ArrayList<>();
    /**
     * Lists all seven kinds the filter can offer, in dialog order. Each matches one Reason_type
     * that initScheduleList passes to the filter methods.
     */
    private Event.Reason_type[] reason_types = {Event.Reason_type.SMART_SCHEDULE,
            Event.Reason_type.FIX_SCHEDULE, Event.Reason_type.MANUAL_SCHEDULE,
            Event.Reason_type.REGULATION, Event.Reason_type.SYS_WEATHER,
            Event.Reason_type.USER_CONSTRAINT, Event.Reason_type.SYS_MOISTURE};
    /**
     * Holds the day last scrolled to, as yyyy-MM-dd. It is sent to the program editor as the start
     * day and stays null until onScrollToDate first runs.
     */
    private String selectDate;
    /**
     * Holds the root view of the filter dialog currently built.
     */
    private View inflate;
    /**
     * Holds the day the agenda was last scrolled to. updateThread and the filter's apply step hand
     * it back to the agenda, so a reload keeps the same position.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    boolean receiveSchedule = false;
    private TimerTask task;
    /**
     * This static Handler is used only by setupView to post the agenda build. It is created
     * without a Looper argument, so it posts to the looper of the thread that initialises the
     * class.
     */
    private static Handler agendaCalendarViewHandler = new Handler();
    /**
     * The flag is set while a load or redraw runs, and cleared when the posted UI step ends or a
     * load fails. While it is set, a schedule-reload message starts no new load. Being static, it
     * is shared by every instance of this fragment.
     */
    public static boolean isChangingUi = false;
    /**
     * The flag becomes true once setAgendaCalendarView has run. Until then updateThread falls back
     * to setupView, so loadEvents never reaches an agenda that init has not yet given a date
     * range.
     */
    private boolean agendaSetUp = false;
    /**
     * These hold the views of the rain delay dialog open now. showRainDelayDialog captures them so
     * the text watcher and addRainDelayRestriction can read them.
     */
    private EditText rainDelayEdit;
    private CheckBox rainDelayCheck;
    private TextView rainDelayWarn;
    private View rainDelayAction;

    /**
     * This Handler is bound to the looper of the thread that constructs the fragment. The
     * decor-view posts in onCreateView and onHiddenChanged hand the load runnables to it.
     */
    private Handler mHandler = new Handler();
    /**
     * A first load (isNew = true) builds the agenda, including its date range. The update path
     * reloads events into the existing view, or builds it when no load has yet.
     */
    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            initCalendarView(true);
        }
    };

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Menu visibility is refreshed first, so the add and filter buttons match the current
            // group before its events are reloaded.
            initMenuView();
            initCalendarView(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        // Recolours the status bar for this screen; onHiddenChanged repeats this each time the
        // fragment is shown again.
        SpriteUtils.setStatusBarUpper(getActivity(), R.color.color_schedule);

        // Binds the @BindView fields; everything below that touches those views depends on this
        // running first.
        unbinder = ButterKnife.bind(this, rootView);

        // Context and activity are cached because the callbacks that use them run long after this
        // method returns.
        context = getContext();
        scheduleActivity = getActivity();
        // The dialog is shown at once and stays up until the first load finishes or fails.
        // canceledOnTouchOutside(false) keeps a stray tap from hiding it in the middle of a load.
        progress = new MaterialDialog.Builder(context).content(R.string.homeLoading)
                .canceledOnTouchOutside(false).progress(true, 0).show();

        // Menu visibility and click listeners are set before any loading, so they work even if the
        // first load fails.
        initMenuView();
        initMenuListener();

        // The remembered agenda position starts at the present moment until the user scrolls.
        currentCalendar.setTime(new Date());
        // The subscription is registered here and unregistered in onDestroyView, so onMoonEvent
        // only receives posts between those two calls.
        EventBus.getDefault().register(this);

        // The first load passes through two queues, first the decor view's and then mHandler's. It
        // therefore runs on a later main-thread pass, after this method has returned the root
        // view, instead of inside onCreateView.
        getActivity().getWindow().getDecorView()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.post(mLoadingRunnable);
                    }
                });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        Log.i("ScheduleFragment", "fragment hidden: " + hidden);
        // Messages that arrive while the fragment is hidden only set needUpdate. The reload they
        // skipped runs here on the next show, and the flag is cleared first so a later show does
        // not repeat it.
        if (!hidden) {
            SpriteUtils.setStatusBarUpper(getActivity(), R.color.color_schedule);
            if (needUpdate) {
                needUpdate = false;
                // The progress dialog comes back because the reload path dismisses it when it
                // finishes or fails.
                progress.show();
                getActivity().getWindow().getDecorView()
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.post(updateRunnable);
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors onCreateView: the views are unbound, any countdown is cancelled so no
        // tick runs after the view is gone, and the EventBus subscription is dropped.
        super.onDestroyView();
        unbinder.unbind();
        stopTimer();
        EventBus.getDefault().unregister(this);
    }

    /**
     * onMoonEvent sets this flag when a reload message arrives while the fragment is hidden;
     * onHiddenChanged consumes it.
     */
    private boolean needUpdate = false;

    // This method will be called when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        // The message text is compared with resource strings in three groups: device status,
        // device-level changes, and schedule reload. Any other message is ignored, and each group
        // only sets needUpdate while the fragment is hidden.
        String str = event.getMessage();

        Log.i(TAG, str);

        if (str.equals(getString(R.string.intent_key_device_status))) {
            if (isHidden()) {
                needUpdate = true;
                return;
            }
            // A device-status message ends any pending countdown and reloads the events, keeping
            // the agenda's date range as it was.
            stopTimer();
            initCalendarView(false);
        } else if (str.equals(getString(R.string.intent_key_delete_device)) ||
                str.equals(getString(R.string.intent_key_change_device)) ||
                str.equals(getString(R.string.key_all_data_reload)) ||
                str.equals(getString(R.string.intent_need_load_all_view)) ||
                str.equals(getString(R.string.intent_key_add_device))) {

            if (isHidden()) {
                needUpdate = true;
                return;
            }
            // Adding, deleting or changing a device, and full reloads, can change the group, so
            // menu visibility is refreshed before the events are reloaded.
            initMenuView();
            initCalendarView(false);

        } else if (str.equals(getString(R.string.intent_need_load_schedule_view))) {
            if (isHidden()) {
                needUpdate = true;
                return;
            }
            // This is the message the countdown waits for, so the countdown stops. No reload
            // starts while isChangingUi is set, so this message never stacks a second load on one
            // already running; that load dismisses the progress dialog itself.
            receiveSchedule = true;
            stopTimer();
            if (!isChangingUi) {
                initCalendarView(false);
            }
        }
    }

    /**
     * The add and filter buttons are hidden when there is no current group or the group is
     * virtual, and shown otherwise.
     */
    private void initMenuView() {

        CurrentDeviceGroup selectedGroup = CurrentDeviceGroup.getCurrent();
        if (selectedGroup == null || selectedGroup.isVirtual()) {
            menu_add.setVisibility(View.GONE);
            scheduleFilter.setVisibility(View.GONE);
        } else {
            menu_add.setVisibility(View.VISIBLE);
            scheduleFilter.setVisibility(View.VISIBLE);
        }
    }

    private void initMenuListener() {

        // Each tap on the filter button builds a new filter dialog.
        scheduleFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        // Each tap builds a new chooser with repeat-program, one-time-program and rain-delay
        // buttons, and every button dismisses the chooser after acting.
        menu_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View menuAddView = LayoutInflater.from(context).inflate(R.layout.dialog_select_program_type_view, null);
                Button btnRepeatProgram = (Button) menuAddView.findViewById(R.id.repeat_program);
                btnRepeatProgram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the program editor in add mode, marked as coming from the schedule
                        // screen, with the last scrolled-to day as its start.
                        Intent intent = new Intent();
                        intent.setClass(context, ProgramDetailsActivity.class);
                        intent.putExtra(getString(R.string.intent_key_program_source),
                                ScheduleFragment.this.getString(R.string.intent_value_program_from_schedule));
                        intent.putExtra(getString(R.string.intent_key_programs_usage),
                                getString(R.string.intent_value_program_add));
                        intent.putExtra(getString(R.string.intent_key_program_startOn_time), selectDate);
                        startActivity(intent);
                        addProgramDialog.dismiss();
                    }
                });
                final Button btnOneTimeProgram = (Button) menuAddView.findViewById(R.id.oneTime_program);
                CurrentDeviceGroup selectedGroup = CurrentDeviceGroup.getCurrent();
                // PLAYER users get neither program button, so rain delay is their only choice.
                if (selectedGroup != null && selectedGroup.relationship() == Share.ShareRelationship.PLAYER) {
                    btnOneTimeProgram.setVisibility(View.GONE);
                    btnRepeatProgram.setVisibility(View.GONE);
                }
                btnOneTimeProgram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ProgramDetailsActivity.class);
                        // The extra keyed by intent_value_program_programType, set to true, is the
                        // only difference from the repeat-program intent above.
                        intent.putExtra(getString(R.string.intent_value_program_programType), true);
                        intent.putExtra(getString(R.string.intent_key_program_source),
                                ScheduleFragment.this.getString(R.string.intent_value_program_from_schedule));
                        intent.putExtra(getString(R.string.intent_key_programs_usage),
                                getString(R.string.intent_value_program_add));
                        intent.putExtra(getString(R.string.intent_key_program_startOn_time), selectDate);
                        startActivity(intent);
                        addProgramDialog.dismiss();
                    }
                });

                // The rain-delay button closes the chooser after opening the rain delay dialog.
                final Button button = (Button) menuAddView.findViewById(R.id.rain_delay);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRainDelayDialog();
                        addProgramDialog.dismiss();
                    }
                });
                addProgramDialog = new AlertDialog.Builder(context).setTitle("")
                        .setView(menuAddView).show();
            }
        });
    }


    /**
     * Builds the rain delay dialog. OK stays disabled until the field holds a whole number from 1
     * to 14, and pressing OK calls addRainDelayRestriction.
     */
    private void showRainDelayDialog() {

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.rainDelaySettingTitle)
                .customView(R.layout.dialog_rain_delay, true)
                .positiveText(R.string.okay)
                .negativeText(R.string.cancel)
                .onPositive((materialDialog, dialogAction) -> {
                            addRainDelayRestriction();
                        }
                )
                .build();

        // The view references are captured before show(), so the text watcher and
        // addRainDelayRestriction can use them.
        rainDelayAction = dialog.getActionButton(DialogAction.POSITIVE);
        rainDelayEdit = (EditText) dialog.getCustomView().findViewById(R.id.delay_days);
        rainDelayCheck = (CheckBox) dialog.getCustomView().findViewById(R.id.include_today);
        rainDelayWarn = (TextView) dialog.getCustomView().findViewById(R.id.rain_delay_warn);

        // Focus together with SOFT_INPUT_STATE_ALWAYS_VISIBLE brings the keyboard up with the
        // dialog.
        rainDelayEdit.setFocusable(true);
        rainDelayEdit.setFocusableInTouchMode(true);
        rainDelayEdit.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        rainDelayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The accepted range is 1 to 14 inclusive. For example, 14 enables OK and hides
                // the warning, 0 or 15 disables OK and shows the warning, and an empty field
                // disables OK without a warning.
                String str = s.toString().trim();
                if (str.length() > 0) {
                    int value = Integer.parseInt(str);
                    if (value >= 1 && value <= 14) {
                        rainDelayWarn.setVisibility(View.GONE);
                        rainDelayAction.setEnabled(true);
                    } else {
                        rainDelayWarn.setVisibility(View.VISIBLE);
                        rainDelayAction.setEnabled(false);

                    }
                } else {
                    rainDelayWarn.setVisibility(View.GONE);
                    rainDelayAction.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
        // OK is disabled right after show(), because the field starts empty and the watcher has
        // not run yet.
        rainDelayAction.setEnabled(false);
    }

    /**
     * Reads the validated day count. With include-today unchecked, the delay starts at this time
     * tomorrow and covers one day fewer. For example, 3 unchecked sends start = tomorrow and days
     * = 2, while 3 checked sends start = now and days = 3.
     */
    private void addRainDelayRestriction() {
        int days = Integer.parseInt(rainDelayEdit.getText().toString().trim());
        boolean todayDelay = rainDelayCheck.isChecked();
        Date start = new Date();
        if (!todayDelay) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            start = calendar.getTime();
            days--;
        }
        // Unlike the skip actions, this request dismisses the progress dialog on its own response
        // and starts no countdown.
        progress.show();
        WebAPI.rainDelay(start, days, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                ToastUtil.Show(context, getString(R.string.commonSuccess));
                progress.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(context, error);
                progress.dismiss();
            }
        });
    }

    /**
     * Prepares a new Timer and countdown task but does not start them; each caller schedules the
     * task right after with a 10 ms delay and a 1000 ms period. For example, if mqttTimeout were
     * 10, secondCount starts at 20 and the 21st tick, about 20 seconds in, finds it below zero.
     */
    private void initTask() {
        // Any running countdown is cancelled first, so only one task counts down at a time.
        if (recallScheduleTimer != null) {
            stopTimer();
        }
        recallScheduleTimer = new Timer();
        secondCount = SpriteConfig.mqttTimeout * 2;

        task = new TimerTask() {
            public void run() {
                // The task runs on the Timer's own thread, which is why the timeout toast goes
                // through runOnUiThread.
                secondCount--;
                Log.e("==Schedule===", "recLen====" + secondCount);
                // This point is reached only when no schedule-reload or device-status message
                // stopped the timer in time.
                if (secondCount < 0) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    stopTimer();
                    scheduleActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.Show(context, getString(R.string.scheduleRecalcFailOnTimeout));
                        }
                    });

                }
            }
        };

    }

    /**
     * Cancels both the Timer and the task, nulls the Timer and clears receiveSchedule; with no
     * countdown running, only receiveSchedule changes. It is called on the awaited messages, on
     * request errors, on timeout and in onDestroyView.
     */
    private void stopTimer() {
        if (recallScheduleTimer != null) {
            recallScheduleTimer.cancel();
            recallScheduleTimer = null;
        }
        if (task != null) {
            task.cancel();
        }
        receiveSchedule = false;
    }

    /**
     * Makes sure schedules and events are loaded before drawing. If both Cache flags are false,
     * schedules load first and then events; if one is false, only that kind loads; if both are
     * true, drawing starts at once. isNew chooses setupView, a full build with a new date range,
     * over updateThread, and with no current group nothing loads at all.
     */
    public void initCalendarView(final boolean isNew) {
        // The flag is raised before any request starts, so a schedule message that arrives during
        // the requests does not start another load.
        isChangingUi = true;
        if (CurrentDeviceGroup.getCurrent() != null) {
            // On a load error a toast is shown, and isChangingUi and the progress dialog are
            // cleared so that a later reload can draw.
            if (!Cache.validSchedule && !Cache.validEvent) {
                // Events load only after the schedules succeed; a schedule failure skips the event
                // load entirely.
                Schedule.load(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        Event.load(new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                if (isNew) {
                                    setupView();
                                } else {
                                    updateThread();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ToastUtil.showException(context, error);
                                isChangingUi = false;
                                progress.dismiss();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showException(context, error);
                        isChangingUi = false;
                        progress.dismiss();
                    }
                });
            } else if (!Cache.validSchedule) {
                Schedule.load(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        if (isNew) {
                            setupView();
                        } else {
                            updateThread();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showException(context, error);
                        isChangingUi = false;
                        progress.dismiss();
                    }
                });
            } else if (!Cache.validEvent) {
                Event.load(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        if (isNew) {
                            setupView();
                        } else {
                            updateThread();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showException(context, error);
                        isChangingUi = false;
                        progress.dismiss();
                    }
                });
            } else {
                if (isNew) {
                    setupView();
                } else {
                    updateThread();
                }
            }
        } else {
            if (isNew) {
                setupView();
            } else {
                updateThread();
            }
        }
    }

    /**
     * Builds the event map on the calling thread, then posts the agenda build to
     * agendaCalendarViewHandler; isChangingUi stays set until that posted step ends. An exception
     * while building the map dismisses the progress dialog and clears the flag without drawing.
     */
    private void setupView() {
        isChangingUi = true;
        try {
            initScheduleList();
            agendaCalendarViewHandler.post(new Runnable() {
                @Override
                public void run() {
                    // onDestroyView may have unbound the view before this posted step runs. In
                    // that case nothing is drawn, but the flag is still cleared so later loads are
                    // not blocked.
                    if (mAgendaCalendarView == null) {
                        isChangingUi = false;
                        return;
                    }
                    setAgendaCalendarView();
                    // Marks the agenda as set up, so later reloads take the lighter updateThread
                    // path.
                    agendaSetUp = true;
                    if (progress != null) {
                        progress.dismiss();
                    }
                    isChangingUi = false;
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
            if (progress != null) {
                progress.dismiss();
            }
            isChangingUi = false;
        }
    }

    /**
     * Reuses the existing agenda: only the event map and the scroll position are pushed. The date
     * range chosen in setAgendaCalendarView stays as it was. An agenda no load has set up yet (the
     * first load failed) is set up instead.
     */
    private void updateThread() {
        // Falls back to the full build when no earlier setup succeeded, for example after a failed
        // first load.
        if (!agendaSetUp) {
            setupView();
            return;
        }
        // The map is rebuilt on the calling thread, and only the view update is passed to the UI
        // thread.
        initScheduleList();
        scheduleActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAgendaCalendarView == null) {
                    isChangingUi = false;
                    return;
                }
                // Restores the last scrolled-to day before loading, so the reload keeps the user's
                // place in the agenda.
                mAgendaCalendarView.initCurrentCalendar(currentCalendar);
                mAgendaCalendarView.loadEvents(eventMap);
                if (progress != null) {
                    progress.dismiss();
                }
                isChangingUi = false;
            }
        });
    }

    /**
     * Refills listZones from the current group's enabled zones, or leaves it empty when there is
     * no group. The zone adapter and initFilterDatas both index this list by position, so it must
     * not change while a filter dialog is open.
     */
    private void getEnabledZone() {
        listZones.clear();
        CurrentDeviceGroup selectedGroup = CurrentDeviceGroup.getCurrent();
        if (selectedGroup != null) {
            listZones.addAll(selectedGroup.getEnabledZones());
        }
    }


    /**
     * Refills allEvents_list in a fixed order: smart, fixed and manual schedules, then regulation,
     * system weather, user constraint and moisture events, each run through the current filters.
     * It then rebuilds eventMap through getScheduleEvents. Regulation events are left out for
     * PLAYER groups even when they pass the filter.
     */
    private void initScheduleList() {
        sysWeather_events_list.clear();
        userConstraint_events_list.clear();
        regulation_events_list.clear();
        sysMoisture_events_list.clear();
        allEvents_list.clear();

        CurrentDeviceGroup selectedGroup = CurrentDeviceGroup.getCurrent();
        // The per-type lists have been cleared, and the event map is cleared as well.
        if (selectedGroup == null) {
            eventMap.clear();
            return;
        }
        // getFilterSchedules returns its input unchanged when no filter is set, so a null input
        // comes back null, and the checks below skip it.
        List<Schedule> smartSchedules = getFilterSchedules(selectedGroup.getWantSchedule(Schedule.ScheduleType.SMART),
                Event.Reason_type.SMART_SCHEDULE);
        if (smartSchedules != null) {
            allEvents_list.addAll(smartSchedules);
        }
        List<Schedule> fixSchedules = getFilterSchedules(selectedGroup.getWantSchedule(Schedule.ScheduleType.FIX),
                Event.Reason_type.FIX_SCHEDULE);
        if (fixSchedules != null) {
            allEvents_list.addAll(fixSchedules);
        }

        List<Schedule> manuSchedules = getFilterSchedules(selectedGroup.getWantSchedule(Schedule.ScheduleType.MANUAL),
                Event.Reason_type.MANUAL_SCHEDULE);
        if (manuSchedules != null) {
            allEvents_list.addAll(manuSchedules);
        }
        /*regulation events.*/
        regulation_events_list = getFilterEvents(selectedGroup.getRegulationEvents(),
                Event.Reason_type.REGULATION);
        // The filtered list replaces the field, so regulation_events_list may now be the very list
        // that getRegulationEvents returned.
        if (regulation_events_list != null && selectedGroup.relationship() != Share.ShareRelationship.PLAYER) {
            allEvents_list.addAll(regulation_events_list);
        }

        /*weather constraints events.*/
        sysWeather_events_list = getFilterEvents(selectedGroup.getSysWeatherEvents(),
                Event.Reason_type.SYS_WEATHER);
        if (sysWeather_events_list != null) {
            allEvents_list.addAll(sysWeather_events_list);
        }

        /*user constraints events*/
        userConstraint_events_list = getFilterEvents(selectedGroup.getUserConstraintEvents(),
                Event.Reason_type.USER_CONSTRAINT);
        allEvents_list.addAll(userConstraint_events_list);

        /*sensor constraints events*/
        sysMoisture_events_list = getFilterEvents(selectedGroup.getSysMoistureEvents(), Event.Reason_type.SYS_MOISTURE);
        if (sysMoisture_events_list != null) {
            allEvents_list.addAll(sysMoisture_events_list);
        }

        // Weather icons are fetched on each rebuild, but they reach the agenda only in
        // setAgendaCalendarView.
        strWeatherData = WeatherModel.getInstance().getStringWeatherIcon();
        // The final step turns the combined list into the day-keyed map.
        getScheduleEvents();
    }

    /**
     * Applies the type filter first, then the zone filter. With neither set, want itself is
     * returned. A type filter that lacks reasonType gives a new empty list. Otherwise, with zones
     * selected, only schedules whose zone_id is in selectZone remain. For example, selectZone =
     * [3] applied to schedules in zones 1, 3 and 3 keeps the two zone-3 schedules.
     */
    private List<Schedule> getFilterSchedules(List<Schedule> want, Event.Reason_type reasonType) {
        List<Schedule> list = want;
        List<Schedule> listF = new ArrayList<>();
        if (selectEventType.size() != 0) {
            if (!selectEventType.contains(reasonType)) {
                list = new ArrayList<>();
            } else if (selectZone.size() != 0) {
                for (Schedule s : want) {
                    if (selectZone.contains(s.zone_id)) {
                        listF.add(s);
                    }
                }
                list = listF;
            }
        } else if (selectZone.size() != 0) {
            for (Schedule s : want) {
                if (selectZone.contains(s.zone_id)) {
                    listF.add(s);
                }
            }
            list = listF;
        }

        return list;
    }

    /**
     * Follows the same type-then-zone rule as getFilterSchedules, with one extra case: events
     * whose zone_id is negative belong to no single zone.
     */
    private List<Event> getFilterEvents(List<Event> events, Event.Reason_type reasonType) {
        List<Event> list = events;

        if (selectEventType.size() != 0) {
            if (!selectEventType.contains(reasonType)) {
                list = new ArrayList<>();
            } else if (selectZone.size() != 0) {
                List<Event> listF = new ArrayList<>();
                for (Event s : events) {
                    // For regulation and system weather, a zoneless event is kept when any
                    // selected zone is a smart zone; the loop checks Zone.get for each id and
                    // stops at the first match. For the other kinds such an event is always kept.
                    // For example, selectZone = [2, 5] with only zone 5 smart keeps a group-wide
                    // weather event.
                    if (s.zone_id < 0) {
                        if (reasonType == Event.Reason_type.REGULATION ||
                                reasonType == Event.Reason_type.SYS_WEATHER) {
                            for (Integer integer : selectZone) {
                                Zone zone = Zone.get(integer);
                                if (zone.smart == Zone.SmartType.SMART) {
                                    listF.add(s);
                                    break;
                                }
                            }
                        } else {
                            listF.add(s);
                        }
                    } else {
                        if (selectZone.contains(s.zone_id)) {
                            listF.add(s);
                        }
                    }
                }

                list = listF;
            }
        } else if (selectZone.size() != 0) {
            // A zone filter without a type filter follows the same negative-zone_id rule as the
            // branch above.
            List<Event> listF = new ArrayList<>();
            for (Event s : events) {
                if (s.zone_id < 0) {
                    if (reasonType == Event.Reason_type.REGULATION ||
                            reasonType == Event.Reason_type.SYS_WEATHER) {
                        for (Integer integer : selectZone) {
                            Zone zone = Zone.get(integer);
                            if (zone.smart == Zone.SmartType.SMART) {
                                listF.add(s);
                                break;
                            }
                        }
                    } else {
                        listF.add(s);
                    }
                } else {
                    if (selectZone.contains(s.zone_id)) {
                        listF.add(s);
                    }
                }
            }

            list = listF;
        }

        return list;
    }

    /**
     * Chooses the agenda's date range and initialises the agenda with the current eventMap, the
     * weather icons and a DrawableEventRenderer. The range starts at the earlier of the first
     * schedule's local start and the first event's start. It ends at the later of the last
     * schedule's local end and the last event's end, plus 8 days if that end is after now,
     * otherwise at now plus 28 days.
     */
    private void setAgendaCalendarView() {

        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // Both bounds default to the present moment. With no group, or with no schedules and no
        // events, the range therefore runs from now to now plus 28 days.
        Date smartStartTime = new Date();
        Date smartEndTime = new Date();
        if (CurrentDeviceGroup.getCurrent() != null) {
            Date eventStartTime = new Date();
            Date eventEndTime = new Date();

            List<Schedule> schedules = CurrentDeviceGroup.getCurrent().getSchedules();
            if (schedules.size() != 0) {
                // Sorts the list returned by getSchedules in place with ComparatorScheduleDate,
                // and then takes its first and last entries as the schedule bounds.
                Collections.sort(schedules, new ComparatorScheduleDate());
                smartStartTime = schedules.get(0).local_start_time;
                smartEndTime = schedules.get(schedules.size() - 1).local_end_time;
            }
            List<Event> events = CurrentDeviceGroup.getCurrent().getEvents();
            if (events.size() != 0) {
                // Events are not sorted here; their first and last entries, in the order returned,
                // are taken as the bounds.
                eventStartTime = events.get(0).start_time;
                eventEndTime = events.get(events.size() - 1).end_time;
            }

            // Keeps the earlier start: when the schedule start is not before the event start, the
            // event start wins. The end check below keeps the later end in the same way.
            if (!smartStartTime.before(eventStartTime)) {
                smartStartTime = eventStartTime;
            }
            if (!smartEndTime.after(eventEndTime)) {
                smartEndTime = eventEndTime;
            }
        }

        startCalendar.setTime(smartStartTime);

        Date now = new Date();
        // For example, if the latest item ends 3 days from now, the range ends 11 days from now;
        // if everything ended yesterday, the range ends 28 days from now.
        if (smartEndTime.after(now)) {
            endCalendar.setTime(smartEndTime);
            endCalendar.add(Calendar.DATE, 8);
        } else {
            endCalendar.setTime(now);
            endCalendar.add(Calendar.DATE, 28);
        }

        // init receives the locale from DateStringUtil and this fragment as the controller that
        // gets onDaySelected, onEventSelected and onScrollToDate.
        mAgendaCalendarView.init(eventMap, startCalendar, endCalendar,
                DateStringUtil.getCurrentLocale(context), this);

        mAgendaCalendarView.getWeather(strWeatherData);
        mAgendaCalendarView.addEventRenderer(new DrawableEventRenderer());
    }

    /**
     * Turns each entry of allEvents_list into one DrawableCalendarEvent through ScheduleActData
     * and files it under the yyyy-MM-dd key of its start day. Rows are added in allEvents_list
     * order, so within one day the kind order from initScheduleList holds.
     */
    private void getScheduleEvents() {
        eventMap.clear();
        List<CalendarEvent> list = null;
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        for (int i = 0; i < allEvents_list.size(); i++) {
            // A new ScheduleActData for each entry yields the icon, zone name, type value, start,
            // end, duration and the time that is shown as HH:mm.
            ScheduleActData scheduleActData = new ScheduleActData(context);
            scheduleActData.setScheduleInfo(allEvents_list.get(i));

            int scheduleImg = scheduleActData.getScheduleTypeImage();
            String scheduleZoneName = scheduleActData.getScheduleZoneName();
            int scheduleType = scheduleActData.getScheduleType();
            Date startDate = scheduleActData.getScheduleStartTime();
            Date endDate = scheduleActData.getScheduleEndTime();
            int durationTimes = scheduleActData.getDurationTimes();
            Date scheduleDataLocations = scheduleActData.getDateLocations();
            String date = DateStringUtil.getDateString("HH:mm", scheduleDataLocations);

            // The same two Calendar objects are reset for every entry before they are passed to
            // the new event.
            startCalendar.setTime(startDate);
            endCalendar.setTime(endDate);

            CalendarEvent event = new DrawableCalendarEvent(allEvents_list.get(i).id, scheduleZoneName,
                    scheduleType, startCalendar, endCalendar, false, scheduleImg, 0,
                    date, durationTimes);


            Calendar nextCalendar = (Calendar) startCalendar.clone();
            // An event is filed only when compareCalendarDay puts its start day on or before its
            // end day, and only under the start day. For example, an event running from 23:00 to
            // 01:00 appears on the first day alone.
            if (compareCalendarDay(nextCalendar, endCalendar) <= 0) {
                String dateString = DateStringUtil.getDateString("yyyy-MM-dd", startCalendar.getTime());
                list = eventMap.get(dateString);
                if (list == null) {
                    list = new ArrayList<CalendarEvent>();
                    eventMap.put(dateString, list);
                }
                list.add(event);
                nextCalendar.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    /**
     * Compares whole days and ignores the time of day, checking the year first and then the day of
     * year, and returns 1, 0 or -1. For example, 23:59 and 00:01 of the same day give 0, and the
     * last day of one year against the first day of the next gives -1 from the year check.
     */
    private int compareCalendarDay(Calendar calendar1, Calendar calendar2) {
        if (calendar1.get(Calendar.YEAR) > calendar2.get(Calendar.YEAR)) {
            return 1;
        } else if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            if (calendar1.get(Calendar.DAY_OF_YEAR) > calendar2.get(Calendar.DAY_OF_YEAR)) {
                return 1;
            } else if (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * filter
     */
    public void showFilterDialog() {
        // Builds the filter dialog. Selections made here take effect only on "sure", which copies
        // them from the adapters in initFilterDatas.
        selectEventDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        // A new layout is inflated each time the dialog opens, so the view fields below always
        // point at the current dialog.
        inflate = LayoutInflater.from(context).inflate(R.layout.event_listview, null);
        eventZones = (TextView) inflate.findViewById(R.id.event_zones);
        eventTypes = (TextView) inflate.findViewById(R.id.event_types);
        sure = (TextView) inflate.findViewById(R.id.sure);
        listview_zones = (ListView) inflate.findViewById(R.id.listview_zones);
        listview_event_types = (ListView) inflate.findViewById(R.id.listview_event_types);
        clear_all = (TextView) inflate.findViewById(R.id.clear_all);

        // With a single zone, the zone tab and its list are hidden and the type list is shown with
        // its tab highlighted instead.
        if (CurrentDeviceGroup.getCurrent().zone_num == 1) {
            eventZones.setVisibility(View.GONE);
            listview_zones.setVisibility(View.GONE);
            eventTypes.setBackgroundColor(Color.parseColor("#800FB4FF"));
            listview_event_types.setVisibility(View.VISIBLE);
        }
        // All four controls share this fragment's onClick.
        eventZones.setOnClickListener(this);
        eventTypes.setOnClickListener(this);
        sure.setOnClickListener(this);
        clear_all.setOnClickListener(this);
        selectEventDialog.setContentView(inflate);
        Window dialogWindow = selectEventDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        Display d = scheduleActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The size is taken from the default display, so the dialog's proportions follow the whole
        // screen and not the fragment's view.
        p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);

        selectEventDialog.show();
        // The zone tab is highlighted after show() whatever zone_num is.
        eventZones.setBackgroundColor(Color.parseColor("#800FB4FF"));
        getEnabledZone();

        // The type list is rebuilt from reason_types each time, and REGULATION is removed for
        // PLAYER groups. initFilterDatas resolves adapter positions against this list.
        listEventTypes.clear();
        for (int i = 0; i < reason_types.length; i++) {
            listEventTypes.add(reason_types[i]);
        }
        if (CurrentDeviceGroup.getCurrent() != null &&
                CurrentDeviceGroup.getCurrent().relationship() == Share.ShareRelationship.PLAYER) {
            listEventTypes.remove(Event.Reason_type.REGULATION);
        }

        // The adapters receive the positions last applied, so a reopened dialog starts from the
        // filter now in force.
        eventZoneSelectAdapter = new EventZoneSelectAdapter(context, listZones, selectZoneInter);
        listview_zones.setAdapter(eventZoneSelectAdapter);
        eventZoneSelectAdapter.notifyDataSetChanged();

        eventTypeSelectAdapter = new EventTypeSelectAdapter(context, listEventTypes, selectEventTypeInter);
        listview_event_types.setAdapter(eventTypeSelectAdapter);
        eventTypeSelectAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDaySelected(DayItem dayItem) {
    }

    @Override
    public void onEventSelected(final CalendarEvent event) {
        // getColor() is compared with StrScheduleType values to choose a handler. Each branch maps
        // one type to an action sheet, a dialog or a screen, and a value that matches no branch
        // does nothing.
        int type = event.getColor();
        if (type == ScheduleActData.StrScheduleType.UnexecutedSmart.toValue()) {
            setUnexecutedSmartSchedule(event);
        } else if (type == ScheduleActData.StrScheduleType.WateringSmart.toValue()) {
            setWateringSmartSchedule(event);
        } else if (type == ScheduleActData.StrScheduleType.ExecutedSmart.toValue()) {
            // Executed smart rows open nothing for PLAYER users.
            if (CurrentDeviceGroup.getCurrent().relationship() != Share.ShareRelationship.PLAYER)
                setExecutedSmartSchedule(event);
        } else if (type == ScheduleActData.StrScheduleType.UnexecutedProgram.toValue()) {
            setUnexecutedProgramSchedule(event);
        } else if (type == ScheduleActData.StrScheduleType.WateringProgram.toValue()) {
            setWateringProgramSchedule(event);
        } else if (type == ScheduleActData.StrScheduleType.ExecutedProgram.toValue()) {
            setExecutedProgramSchedule(event);
        } else if (type == ScheduleActData.StrScheduleType.WateringManual.toValue()) {
            setWateringManualSchedule(event);
        } else if (type == ScheduleActData.StrScheduleType.Manual.toValue() &&
                (CurrentDeviceGroup.getCurrent().device_type == DeviceGroup.GroupSerial.PIXIE)) {
            // A manual row on a PIXIE group offers cancellation only while its schedule status is
            // VALID.
            Schedule schedule = Schedule.get((int) event.getId());
            if (schedule.status == Schedule.ScheduleStatus.VALID) {
                cancelManualSchedule(event);
            }
        } else if (type == ScheduleActData.StrScheduleType.Manual.toValue() &&
                (CurrentDeviceGroup.getCurrent().device_type == DeviceGroup.GroupSerial.SPARK)) {
            Schedule schedule = Schedule.get((int) event.getId());
            // A manual row on a SPARK group offers the valve report only when both current and
            // voltage are zero or more.
            if (schedule.current >= 0 && schedule.voltage >= 0) {
                setWateredManualSchedule(event);
            }
        } else if (type == ScheduleActData.StrScheduleType.SysWeather.toValue()) {
            Event selectedEvent = Event.get((int) event.getId());
            String valueReason;
            // The reason_id picks the message: -1 gives the winterization text, -2 the rain text,
            // -3 the wind text, and any other value the generic weather text.
            if (selectedEvent.reason_id == -1) {
                valueReason = getString(R.string.eventWeatherWinterizationReason);
            } else if (selectedEvent.reason_id == -2) {
                valueReason = getString(R.string.eventWeatherRainReason);
            } else if (selectedEvent.reason_id == -3) {
                valueReason = getString(R.string.eventWeatherWindReason);
            } else {
                valueReason = getString(R.string.eventWeatherOtherReason);
            }
            new MaterialDialog.Builder(context).content(valueReason).positiveText(R.string.okay).show();
        } else if (type == ScheduleActData.StrScheduleType.Regulation.toValue()) {
            // Regulation rows open the regulation screen with no extras.
            Intent intent = new Intent(context, RegulationActivity.class);
            startActivity(intent);
        } else if (type == ScheduleActData.StrScheduleType.UserConstraint.toValue()) {
            // For user constraint rows, a constraint that still exists opens its details, except
            // for PLAYER users. A positive reason_id with no constraint behind it gets the
            // deleted-constraint notice. Otherwise the row is a user skip, which can be cancelled
            // only while eventIsInFuture reports that it has not yet passed.
            Event selectedEvent = Event.get((int) event.getId());
            if (selectedEvent == null) {
                return;
            }
            if (Constraint.get(selectedEvent.reason_id) != null) {
                if (CurrentDeviceGroup.getCurrent().relationship() != Share.ShareRelationship.PLAYER)
                    enterSelectedConstraintView(event);
            } else {
                if (selectedEvent.reason_id > 0) {
                    showDeleteConstraintEvent(event.getTitle());
                } else {
                    if (eventIsInFuture(selectedEvent)) {
                        setUserSkippedConstraintEvent(event.getTitle(), selectedEvent);
                    } else {
                        showPostConstraintEvent(event.getTitle());
                    }
                }
            }
        } else if (type == ScheduleActData.StrScheduleType.UserWeather.toValue()) {
            Event Sevent = Event.get((int) event.getId());
            // User weather rows map the constraint's weather_data to a message: RAIN or EFF_RAIN
            // give the rain text, WIND_SPEED the wind text, and anything else the generic text. If
            // the constraint is missing, nothing is shown.
            WeatherConstraint selectedConstraint = WeatherConstraint.get(Sevent.reason_id);
            if (selectedConstraint != null) {
                String valueReason;
                if (selectedConstraint.weather_data == WeatherConstraint.WeatherData.EFF_RAIN
                        || selectedConstraint.weather_data == WeatherConstraint.WeatherData.RAIN) {
                    valueReason = getString(R.string.eventWeatherRainReason);
                } else if (selectedConstraint.weather_data == WeatherConstraint.WeatherData.WIND_SPEED) {
                    valueReason = getString(R.string.eventWeatherWindReason);
                } else {
                    valueReason = getString(R.string.eventWeatherOtherReason);
                }
                new MaterialDialog.Builder(context).content(valueReason).positiveText(R.string.okay).show();
            }
        } else if (type == ScheduleActData.StrScheduleType.SysMoisture.toValue()) {
            Event selectedEvent = Event.get((int) event.getId());
            if (selectedEvent == null) {
                return;
            }

            // Moisture rows open the sensor screen for the sensor whose id is the event's
            // reason_id, with a slide-in transition; an unknown sensor opens nothing.
            Sensor sensor = Sensor.get(selectedEvent.reason_id);
            if (sensor != null) {
                Intent intent = new Intent(context, SensorDetailsActivity.class);
                intent.putExtra(this.getString(R.string.intent_key_common_sensor_id), sensor.id);
                this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

        }
    }

    @Override
    public void onScrollToDate(Calendar calendar) {
        // Writes the long month name, in the app's locale, followed by the year into the title.
        top_title.setText(calendar.getDisplayName(
                Calendar.MONTH, Calendar.LONG, DateStringUtil.getCurrentLocale(context))
                + " , " + calendar.get(Calendar.YEAR));
        // Records the scrolled-to day twice: as a yyyy-MM-dd string for the add menu and as the
        // Calendar that reloads restore.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        selectDate = sdf.format(calendar.getTime());
        currentCalendar = calendar;
    }

    /**
     * Looks up the constraint by the event's reason_id among the group's constraints and opens its
     * details screen with the usage flag set to true. If no constraint has that id, nothing opens.
     */
    private void enterSelectedConstraintView(CalendarEvent event) {
        Event selectedEvent = Event.get((int) event.getId());
        int constraintId = selectedEvent.reason_id;
        CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
        if (group != null) {
            for (Constraint c : group.getConstraints()) {
                if (c.id == constraintId) {
                    Constraint selectedConstraint;
                    selectedConstraint = c;
                    Intent intent = new Intent(context, RestrictionDetailsActivity.class);
                    intent.putExtra(this.getString(R.string.intent_key_restriction_data), selectedConstraint);
                    intent.putExtra(this.getString(R.string.intent_key_restriction_usage), true);
                    this.startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Shows a notice for a user skip that has already passed. Its single OK item does nothing
     * beyond closing the sheet, and the sheet is built non-cancelable and not closed by outside
     * touches.
     */
    private void showPostConstraintEvent(String title) {
        new ActionSheetDialog(context)
                .builder()
                .setTitle(title + "\n" + getString(R.string.eventUserSkipReason))
                .setCancelable(false)
                .setGravityBottom(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.okay),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {

                            }
                        })
                .show();
    }

    /**
     * Shows a notice for a row whose constraint has been deleted, built the same way as the
     * passed-skip notice.
     */
    private void showDeleteConstraintEvent(String title) {
        new ActionSheetDialog(context)
                .builder()
                .setTitle(title + "\n" + getString(R.string.eventConstraintDeleteReason))
                .setCancelable(false)
                .setGravityBottom(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.okay),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {

                            }
                        })
                .show();
    }

    /**
     * Offers to cancel a future user skip. Cancelling sends the event's reason_id to
     * WebAPI.cancelSkipSchedule; success starts the countdown that waits for the schedule-reload
     * message, and failure dismisses the progress dialog with an error toast. The OK item only
     * closes the sheet.
     */
    private void setUserSkippedConstraintEvent(final String title, final Event event) {
        new ActionSheetDialog(context)
                .builder()
                .setTitle(title + "\n" + getString(R.string.eventUserSkipReason))
                .setCancelable(false)
                .setGravityBottom(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.constraintEventToCancel),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {
                                progress.show();
                                WebAPI.cancelSkipSchedule(event.reason_id, new Response.Listener<Void>() {
                                    @Override
                                    public void onResponse(Void response) {
                                        // initTask must run before schedule, because it creates
                                        // the Timer and the task that this next line uses.
                                        initTask();
                                        recallScheduleTimer.schedule(task, 10, 1000);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (progress != null) {
                                            progress.dismiss();
                                        }
                                        ToastUtil.showException(context, error);
                                    }
                                });
                            }
                        })
                .addSheetItem(getString(R.string.okay), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {

                            }
                        })
                .show();
    }


    /**
     * Shows the skip menu for a smart schedule that has not run yet. Nothing opens when the
     * schedule has no zone, there is no group, or the group is virtual. A single-zone group gets
     * one skip-the-day item that sends GROUP; otherwise ZONE skips this zone and GROUP skips all
     * zones. Non-PLAYER users also get a link to the zone's preferences.
     */
    private void setUnexecutedSmartSchedule(final CalendarEvent event) {
        Zone zone = getEventZoneInfo(event);
        if (zone == null || CurrentDeviceGroup.getCurrent() == null || CurrentDeviceGroup.getCurrent().isVirtual()) {
            return;
        }

        ActionSheetDialog scheduleSkip = new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false);
        if (CurrentDeviceGroup.getCurrent().zone_num == 1) {
            scheduleSkip.addSheetItem(getString(R.string.scheduleSkipDay),
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) throws ParseException {
                            // With one zone, skipping the day and skipping the whole group are the
                            // same thing, hence GROUP.
                            skipSchedule((int) event.getId(), Schedule.ScheduleSkipType.GROUP);
                        }
                    });
        } else {
            scheduleSkip.addSheetItem(getString(R.string.scheduleSkipZone),
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) throws ParseException {
                            skipSchedule((int) event.getId(), Schedule.ScheduleSkipType.ZONE);
                        }
                    })
                    .addSheetItem(getString(R.string.scheduleSkipAllZones),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) throws ParseException {
                                    skipSchedule((int) event.getId(), Schedule.ScheduleSkipType.GROUP);
                                }
                            });
        }
        if (CurrentDeviceGroup.getCurrent().relationship() != Share.ShareRelationship.PLAYER)
            scheduleSkip.addSheetItem(getString(R.string.scheduleToPreference),
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent();
                            intent.putExtra(getString(R.string.intent_key_preferences_zone), zone);
                            intent.putExtra(getString(R.string.intent_key_preferences_fromSchedule), true);
                            intent.setClass(context, ZonesPreferencesActivity.class);
                            startActivity(intent);
                        }
                    });
        scheduleSkip.show();
    }

    /**
     * Handles a smart schedule that is watering now. Stop goes through stopWatering with now =
     * false, which skips this schedule instead of calling the immediate stop.
     */
    private void setWateringSmartSchedule(final CalendarEvent event) {
        final Zone zone = getEventZoneInfo(event);
        if (zone == null || CurrentDeviceGroup.getCurrent() == null || CurrentDeviceGroup.getCurrent().isVirtual()) {
            return;
        }
        ActionSheetDialog scheduleSkip = new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.scheduleStopWatering),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {
                                stopWatering(event.getId(), false);
                            }
                        });
        if (CurrentDeviceGroup.getCurrent().relationship() != Share.ShareRelationship.PLAYER)
            scheduleSkip.addSheetItem(getString(R.string.scheduleToPreference),
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent();
                            intent.putExtra(getString(R.string.intent_key_preferences_fromSchedule), true);
                            intent.putExtra(getString(R.string.intent_key_preferences_zone), zone);
                            intent.setClass(context, ZonesPreferencesActivity.class);
                            startActivity(intent);
                        }
                    });
        scheduleSkip.show();
    }

    /**
     * Handles a finished smart schedule. PLAYER users and virtual groups get nothing, SPARK groups
     * with readings get the valve report, and everyone who reaches this point gets the preferences
     * link.
     */
    private void setExecutedSmartSchedule(final CalendarEvent event) {
        final Zone zone = getEventZoneInfo(event);
        if (zone == null || CurrentDeviceGroup.getCurrent() == null || CurrentDeviceGroup.getCurrent().isVirtual() ||
                CurrentDeviceGroup.getCurrent().relationship() == Share.ShareRelationship.PLAYER) {
            return;
        }
        ActionSheetDialog scheduleSkip = new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false);
        // The report item is added only for SPARK groups whose schedule has both voltage and
        // current at zero or more.
        final Schedule schedule = Schedule.get((int) event.getId());
        if (CurrentDeviceGroup.getCurrent().device_type == DeviceGroup.GroupSerial.SPARK
                && schedule.voltage >= 0 && schedule.current >= 0) {
            scheduleSkip.addSheetItem(getString(R.string.scheduleToValveReport),
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            showWateringDetails(schedule);
                        }
                    });
        }

        scheduleSkip.addSheetItem(getString(R.string.scheduleToPreference),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.intent_key_preferences_fromSchedule), true);
                        intent.putExtra(getString(R.string.intent_key_preferences_zone), zone);
                        intent.setClass(context, ZonesPreferencesActivity.class);
                        startActivity(intent);
                    }
                });
        scheduleSkip.show();
    }

    /**
     * Handles a program schedule that has not run yet. Non-virtual groups get skip-this-one
     * (SCHEDULE) plus the day, zone or all-zones skips as in the smart case. Every group, virtual
     * included, gets the program settings link.
     */
    private void setUnexecutedProgramSchedule(final CalendarEvent event) {
        ActionSheetDialog scheduleSkip = new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false);

        if (CurrentDeviceGroup.getCurrent() != null && !CurrentDeviceGroup.getCurrent().isVirtual()) {
            scheduleSkip.addSheetItem(getString(R.string.scheduleSkipOne),
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) throws ParseException {
                            skipSchedule((int) event.getId(), Schedule.ScheduleSkipType.SCHEDULE);
                        }
                    });
            if (CurrentDeviceGroup.getCurrent().zone_num == 1) {
                scheduleSkip.addSheetItem(getString(R.string.scheduleSkipDay),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {
                                skipSchedule((int) event.getId(), Schedule.ScheduleSkipType.GROUP);
                            }
                        });
            } else {
                scheduleSkip.addSheetItem(getString(R.string.scheduleSkipZone),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {
                                skipSchedule((int) event.getId(), Schedule.ScheduleSkipType.ZONE);
                            }
                        })
                        .addSheetItem(getString(R.string.scheduleSkipAllZones),
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) throws ParseException {
                                        skipSchedule((int) event.getId(), Schedule.ScheduleSkipType.GROUP);
                                    }
                                });
            }
        }
        scheduleSkip.addSheetItem(getString(R.string.scheduleToSetting),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        getProgramSchedule(event.getId());
                    }
                });
        scheduleSkip.show();
    }

    /**
     * Handles a program schedule that is watering now. Stop is a SCHEDULE skip through
     * stopWatering with now = false, and settings opens the program behind the schedule.
     */
    private void setWateringProgramSchedule(final CalendarEvent event) {
        new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.scheduleStopWatering),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {
                                stopWatering(event.getId(), false);
                            }
                        })
                .addSheetItem(getString(R.string.scheduleToSetting),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                getProgramSchedule(event.getId());
                            }
                        })
                .show();
    }

    /**
     * Handles a finished program schedule. The valve report needs a SPARK group with current and
     * voltage both zero or more, and the settings link is always offered.
     */
    private void setExecutedProgramSchedule(final CalendarEvent event) {
        ActionSheetDialog scheduleSkip = new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false);
        final Schedule schedule = Schedule.get((int) event.getId());

        if (CurrentDeviceGroup.getCurrent().device_type == DeviceGroup.GroupSerial.SPARK
                && schedule.voltage >= 0 && schedule.current >= 0) {
            scheduleSkip.addSheetItem(getString(R.string.scheduleToValveReport),
                    ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            showWateringDetails(schedule);
                        }
                    });
        }
        scheduleSkip.addSheetItem(getString(R.string.scheduleToSetting),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        getProgramSchedule(event.getId());
                    }
                });
        scheduleSkip.show();
    }

    /**
     * Handles manual watering in progress. Stop uses stopWatering with now = true, which calls
     * Schedule.stopWaterNow instead of skipping.
     */
    private void setWateringManualSchedule(final CalendarEvent event) {
        new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.scheduleStopWatering),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {
                                stopWatering(event.getId(), true);
                            }
                        })
                .show();
    }

    /**
     * Handles a finished SPARK manual run, whose only item is the valve report for its schedule.
     */
    private void setWateredManualSchedule(final CalendarEvent event) {
        final Schedule schedule = Schedule.get((int) event.getId());
        new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.scheduleToValveReport),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showWateringDetails(schedule);
                            }
                        })
                .show();
    }

    /**
     * Handles a PIXIE manual schedule that is still VALID. The skip-one item stops it through the
     * immediate stopWaterNow path, not through a schedule skip.
     */
    private void cancelManualSchedule(final CalendarEvent event) {
        new ActionSheetDialog(context)
                .builder()
                .setTitle(event.getTitle())
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getString(R.string.scheduleSkipOne),
                        ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) throws ParseException {
                                stopWatering(event.getId(), true);
                            }
                        })
                .show();
    }

    /**
     * An id with no matching schedule does nothing; otherwise the stored schedule drives
     * handleProgramSettings.
     */
    private void getProgramSchedule(long id) {
        programSchedule = Schedule.get((int) id);
        if (programSchedule != null) {
            handleProgramSettings();
        }
    }


    /**
     * skip
     */
    private void skipSchedule(int id, Schedule.ScheduleSkipType type) {
        // An id with no schedule does nothing and shows no progress. On success the progress
        // dialog stays up and the countdown starts; a schedule-reload or device-status message
        // ends it, or else the timeout does. On failure the dialog is dismissed with an error
        // toast.
        Schedule schedule = Schedule.get(id);
        if (schedule == null) {
            return;
        }
        progress.show();
        schedule.skip(type, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                initTask();
                recallScheduleTimer.schedule(task, 10, 1000);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null) {
                    progress.dismiss();
                }
                ToastUtil.showException(context, error);
            }
        });
    }

    /**
     * With now = false the schedule is skipped with the SCHEDULE type; with now = true
     * stopWaterNow is called, and that call takes no id. Both paths then wait on the countdown
     * like skipSchedule, and their error paths also call stopTimer.
     */
    private void stopWatering(long id, boolean now) {
        Schedule schedule = Schedule.get((int) id);
        if (schedule == null) {
            return;
        }
        progress.show();
        if (!now) {
            schedule.skip(Schedule.ScheduleSkipType.SCHEDULE, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    initTask();
                    recallScheduleTimer.schedule(task, 10, 1000);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    stopTimer();
                    ToastUtil.showException(context, error);
                }
            });
        } else {
            Schedule.stopWaterNow(new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    initTask();
                    recallScheduleTimer.schedule(task, 10, 1000);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    stopTimer();
                    ToastUtil.showException(context, error);
                }
            });
        }
    }

    /**
     * Matches programSchedule.reason against the program ids of the current group, and the first
     * match opens the program editor in edit mode with that program. With no match, a virtual
     * group gets the reminder message and any other group the missing-program message.
     */
    private void handleProgramSettings() {
        ids = programSchedule.reason;
        // cp is reset, so a match from an earlier call cannot hide the not-found message.
        cp = null;
        CurrentDeviceGroup selectedGroup = CurrentDeviceGroup.getCurrent();
        if (selectedGroup != null) {
            for (Program p : selectedGroup.getPrograms()) {
                if (p.id == ids) {
                    cp = p;
                    Intent intent = new Intent(context, ProgramDetailsActivity.class);
                    intent.putExtra(getString(R.string.intent_key_programs_usage), getString(R.string.intent_value_program_edit));
                    intent.putExtra(getString(R.string.intent_key_programs), cp);
                    startActivity(intent);
                    break;
                }
            }
        }

        if (cp == null) {
            if (selectedGroup.isVirtual()) {
                new AlertDialog.Builder(context).setMessage(getString(R.string.scheduleSkipFailOnReminder))
                        .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show().setCanceledOnTouchOutside(false);
            } else {
                new AlertDialog.Builder(context).setMessage(getString(R.string.scheduleSkipFailOnProgram))
                        .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show().setCanceledOnTouchOutside(false);
            }
        }
    }

    /**
     * Returns null when the id has no schedule; otherwise it returns what Zone.get gives for that
     * schedule's zone_id.
     */
    private Zone getEventZoneInfo(CalendarEvent event) {
        Schedule schedule = Schedule.get((int) event.getId());
        return (schedule != null) ? Zone.get(schedule.zone_id) : null;
    }

    /**
     * Formats current with no decimals and voltage with one decimal, each followed by
     * UnitManager's unit. The valve status comes from current alone: below 70 gives the open
     * status, above 1000 the short status, and 70 to 1000 inclusive the normal status. For
     * example, current 65.4 shows as 65 with the open status, and current 350 shows normal.
     */
    private void showWateringDetails(final Schedule schedule) {
        String str_current = String.format("%.0f", schedule.current) + UnitManager.getCurrent();
        String str_voltage = String.format("%.1f", schedule.voltage) + UnitManager.getVoltage();
        String status = null;
        if (schedule.current < 70) {
            status = getString(R.string.ValveStatusOpen);
        } else if (schedule.current > 1000) {
            status = getString(R.string.ValveStatusShort);
        } else {
            status = getString(R.string.ValveStatusNormal);
        }
        String strData = getString(R.string.scheduleValveReportCurrent) + " " + str_current + "\n"
                + getString(R.string.scheduleValveReportVoltage) + " " + str_voltage + "\n"
                + getString(R.string.scheduleValveReportStatus) + " " + status;
        new MaterialDialog.Builder(context).title(R.string.scheduleToValveReport)
                .content(strData).positiveText(R.string.okay).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // sure applies the ticks, rebuilds the map and reloads the events in place,
                // keeping the date range and the last scrolled-to day. The filter icon switches to
                // its red drawable when any filter is active and to its white drawable when none
                // is.
                initFilterDatas();
                initScheduleList();
                mAgendaCalendarView.initCurrentCalendar(currentCalendar);
                mAgendaCalendarView.loadEvents(eventMap);

                if (selectEventType.size() <= 0 && selectZone.size() <= 0) {
                    scheduleFilter.setBackgroundResource(R.drawable.filter_white);
                } else {
                    scheduleFilter.setBackgroundResource(R.drawable.filter_red);
                }

                selectEventDialog.dismiss();
                break;
            case R.id.clear_all:
                // clear_all empties only the adapters' ticks; the filter in force changes only
                // when sure is tapped.
                eventZoneSelectAdapter.selectZone.clear();
                eventTypeSelectAdapter.selectEventTypePosition.clear();

                eventZoneSelectAdapter.notifyDataSetChanged();
                eventTypeSelectAdapter.notifyDataSetChanged();
                break;
            case R.id.event_zones:
                // Each tab tap highlights the tapped tab, resets the other tab's background and
                // shows only the tapped tab's list.
                eventZones.setBackgroundColor(Color.parseColor("#800FB4FF"));
                eventTypes.setBackgroundColor(Color.parseColor("#ffffff"));
                listview_zones.setVisibility(View.VISIBLE);
                listview_event_types.setVisibility(View.GONE);
                break;
            case R.id.event_types:
                eventTypes.setBackgroundColor(Color.parseColor("#800FB4FF"));
                eventZones.setBackgroundColor(Color.parseColor("#ffffff"));
                listview_event_types.setVisibility(View.VISIBLE);
                listview_zones.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * Copies the adapters' ticked positions into the filter fields, with the zone id or
     * Reason_type at each position.
     */
    private void initFilterDatas() {

        // Positions are mapped through listZones and listEventTypes as they stand now, so both
        // lists must still be the ones the adapters were built from. For example, ticks at
        // positions 0 and 2 with listZones ids 4, 7 and 9 give selectZone = [4, 9].
        selectZone.clear();
        selectZoneInter.clear();
        for (int position : eventZoneSelectAdapter.selectZone) {
            selectZoneInter.add(position);
            selectZone.add(listZones.get(position).id);
        }

        selectEventType.clear();
        selectEventTypeInter.clear();
        for (int position : eventTypeSelectAdapter.selectEventTypePosition) {
            selectEventType.add(listEventTypes.get(position));
            selectEventTypeInter.add(position);
        }
    }

    private boolean eventIsInFuture(Event event) {
        Date now = new Date();
        Date timeToUse;
        Date date;
        date = event.date;
        if (event.getDurationInHours() == 24) {
            // An all-day event is judged by its end time.
            timeToUse = event.end_time;
        } else {
            // Other events are judged by their start time.
            timeToUse = event.start_time;
        }

        // The second setTime replaces the first, so the result rests on timeToUse alone and is
        // true only when that time is strictly after now. For example, an all-day event ending
        // later today still counts as future, while a 2-hour event that started an hour ago does
        // not.
        Calendar eventCal = Calendar.getInstance();
        eventCal.setTime(date);
        eventCal.setTime(timeToUse);
        Date eventTime = eventCal.getTime();
        return eventTime.after(now);
    }

}
