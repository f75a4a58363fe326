/*
 * Shows the water-savings dashboard for the current device group: two bar charts of rainfall and
 * used volume over a week, month or year, savings totals, and a menu for correcting rainfall or
 * reporting weather data. onCreateView binds views, registers for EventBus messages and defers
 * setupViews(), which reads the device and Info stores and starts a Statistic load for the week
 * tab. The three tab clicks call initRed() and then reload the statistics, and each response
 * highlights its tab and refills both charts. A rainfall correction saves a Rainfall value and
 * then starts a countdown Timer, which a later schedule-view event stops.
 */
package com.teldevio.home.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.CustomerServiceActivity;
import com.teldevio.home.activity.DiscoverBusinessActivity;
import com.teldevio.home.adapter.DiscoverAdapter;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Info;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Rainfall;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Statistic;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.InitChart;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.UnitManager;
import com.teldevio.home.view.ListViewForScrollView;
import com.teldevio.home.view.LoadingView;
import com.teldevio.home.view.WheelView;
import com.yelp.clientlib.entities.Business;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面发现的Fragment
 */

public class DiscoverFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DiscoverFragment";

    /**
     * Set in onCreateView from getContext(), and used by the dialogs, the resource colour lookups
     * and the asynchronous callbacks.
     */
    Context context;
    private Unbinder unbinder;
    /**
     * Starts as US but is replaced by the user's unit in onCreateView, so the unit labels and the
     * rainfall picker values follow the account setting.
     */
    private User.Unit unit = User.Unit.US;
    DiscoverAdapter discoverAdapter;
    InitChart initChart;

    /**
     * Backs the DiscoverAdapter list, and onItemClick reads the clicked Business from it by
     * position.
     */
    List<Business> businessList = new ArrayList<>();
    private CurrentDeviceGroup currentDeviceGroup;
    /**
     * Holds the most recent Statistic from any of the three tab loads, so it always matches the
     * last response that arrived, whichever tab asked for it.
     */
    private Statistic statistic;
    private Statistic.DataPeriod period;
    /**
     * Requests two series per load; setChartData reads them back as statistic.rainfall and
     * statistic.used_volume, index-aligned with statistic.dates.
     */
    private String[] dataTypes = {"rainfall", "used_volume"};
    private Date startDate;
    private Date endDate;

    /**
     * Day spans for the date ranges, each used minus one as the days-back offset: weekDay 8 gives
     * a start 7 days before now, monthDay 24 gives 23, and yearDay 365 gives 364.
     */
    static final int weekDay = 8;
    static final int monthDay = 24;
    static final int yearDay = 365;
    static final int year = 13;

    @BindView(R.id.discover_bagroud)
    LinearLayout discover_background;
    @BindView(R.id.top_background)
    RelativeLayout top_background;
    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.discover_chart1)
    BarChart discover_chart1;
    @BindView(R.id.discover_chart2)
    BarChart discover_chart2;
    @BindView(R.id.order_text_new)
    TextView order_text_new;
    @BindView(R.id.order_text_handle)
    TextView order_text_handle;
    @BindView(R.id.order_text_complete)
    TextView order_text_complete;
    @BindView(R.id.discover_list)
    ListViewForScrollView discover_list;
    @BindView(R.id.lastMonth)
    TextView lastMonthText;
    @BindView(R.id.lifrtime)
    TextView liftTimeText;
    @BindView(R.id.allnetro)
    TextView allTeldevioText;
    @BindView(R.id.water_last)
    TextView water_last;
    @BindView(R.id.water_lifetime)
    TextView water_lifetime;
    @BindView(R.id.discover_week_text)
    TextView discover_week_text;
    @BindView(R.id.discover_month_text)
    TextView discover_month_text;
    @BindView(R.id.discover_year_text)
    TextView discover_year_text;
    @BindView(R.id.discover_content)
    ScrollView discover_content;
    @BindView(R.id.menu_add)
    ImageButton menu_add;
    @BindView(R.id.discover_loding)
    LoadingView discover_loading;
    @BindView(R.id.discover_rain_unit)
    TextView rain_unit_text;
    @BindView(R.id.discover_water_save)
    TextView discover_water_save;
    @BindView(R.id.discover_irrigation_unit)
    TextView irrigation_unit_text;

    /**
     * Saving spinner shown while a rainfall correction is stored; it is dismissed by the error
     * listener, by the timer's timeout, or by the schedule-view event.
     */
    MaterialDialog progress;
    /**
     * The menu dialog built in the menu_add listener; both of its buttons dismiss it before
     * opening their next screen.
     */
    private AlertDialog correctRainDialog;



    /**
     * Countdown timer for the rainfall save; stopTimer() cancels it and sets it to null, and
     * initTask() creates a fresh one because a cancelled Timer cannot accept new tasks.
     */
    private Timer recallTimer = new Timer();
    private TimerTask task;

    /**
     * Countdown in one-second ticks, reset by initTask(); for example, an mqttTimeout of 15 gives
     * 30, and the timeout fires on the 31st tick, when the count drops to -1.
     */
    private int secondCount = SpriteConfig.mqttTimeout * 2;

    /*********** ↓修正降雨量相关变量声明开始↓ **********/

    private List<String> pickerDateItems = new ArrayList<>();
    /**
     * The three lists feed the three wheels of the correction picker; initRainfallData() clears
     * and refills them each time the picker opens, so repeated opens do not add duplicate entries.
     */
    private List<String> pickerValueItems = new ArrayList<>();
    private List<String> pickerUnitItmes = new ArrayList<>();


    /*********** ↑修正降雨量相关变量声明结束↑ **********/

    // 延迟加载views
    private Handler mHandler = new Handler();
    /**
     * Runs setupViews() from the main-thread Handler, so chart setup and the first statistic
     * request happen after onCreateView has returned its view.
     */
    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            setupViews();
        }
    };

    /**
     * Inflates and binds the layout, reads the user's unit and the current device group once, and
     * registers with EventBus; onDestroyView undoes the binding and the registration. initView()
     * runs at once, but the data load is deferred.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_discover, container, false);
        // Status bar
        SpriteUtils.setStatusBarUpper(getActivity(), R.color.color_discover);
        unbinder = ButterKnife.bind(this, view);
        context = this.getContext();
        unit = User.get().unit;
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        // Registration must come before any event is posted for onMoonEvent to receive it;
        // onDestroyView unregisters to match, so a recreated view registers again.
        EventBus.getDefault().register(this);
        initView();
        // 延迟加载views
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The decor view post waits for the window's message queue, and the handler post
                // queues setupViews() one more turn after that, so the first frame can show before
                // the chart work.
                mHandler.post(mLoadingRunnable);
            }
        });
        return view;
    }

    /**
     * Repeats the add-menu visibility rule on every resume: the button is shown only when a device
     * group exists and its relationship is not PLAYER.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 当前设备分组为Share类型，禁用添加功能
        if (currentDeviceGroup != null && currentDeviceGroup.relationship() != Share.ShareRelationship.PLAYER) {
            menu_add.setVisibility(View.VISIBLE);
        } else {
            menu_add.setVisibility(View.GONE);
        }
        Log.i(TAG, "onResume");
    }


    /**
     * Fragments switched by show and hide do not get onResume, so the same menu rule is applied
     * here. Becoming visible again also resets the status bar colour and reloads everything
     * through setupViews().
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "fragment hidden: " + hidden);
        if (currentDeviceGroup != null && currentDeviceGroup.relationship() != Share.ShareRelationship.PLAYER) {
            menu_add.setVisibility(View.VISIBLE);
        } else {
            menu_add.setVisibility(View.GONE);
        }
        if (!hidden) {
            SpriteUtils.setStatusBarUpper(getActivity(), R.color.color_discover);
            setupViews();
        }
    }

    /**
     * Unbinding sets the bound view fields to null, which lets the Statistic callbacks detect a
     * destroyed view. Stopping the timer keeps a pending countdown from touching the dialog after
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        stopTimer();
    }


    /**
     * Receives app-wide messages on the main thread, because ThreadMode.MAIN is set. Device add,
     * change or delete messages and full-reload messages redraw the page, but only while the
     * fragment is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        isHidden();
        String eventMessage = event.getMessage();
        Log.i(TAG, eventMessage);
        // Events are matched by comparing the message text with string resources, so a message
        // whose text matches none of them is ignored.
        if (eventMessage.equals(getString(R.string.intent_key_delete_device)) ||
                eventMessage.equals(getString(R.string.intent_key_change_device)) ||
                eventMessage.equals(getString(R.string.intent_need_load_all_view)) ||
                eventMessage.equals(getString(R.string.key_all_data_reload)) ||
                eventMessage.equals(getString(R.string.intent_key_add_device))
                ) {
            if (!isHidden()) {
                setupViews();
            }
        } else if (eventMessage.equals(getString(R.string.intent_need_load_schedule_view))) {
            // This message also ends the wait after a rainfall save: it stops the countdown and
            // closes the saving spinner before redrawing, so the timeout toast does not appear.
            if (!isHidden()) {
                stopTimer();
                if (progress != null) {
                    progress.dismiss();
                }
                setupViews();
            }
        }
    }

    /**
     * Sets the title bar, the unit labels and the listeners for the tabs and the add menu. It may
     * run more than once, from onCreateView and from setupViews(), and each run reassigns the same
     * listeners.
     */
    private void initView() {
        top_title.setText(R.string.navigationDiscoverBarTitle);
        top_background.setBackgroundColor(ContextCompat.getColor(context, R.color.color_discover));
        // With no devices the content stays hidden and no tab or menu listeners are attached. A
        // device added later wires them, because setupViews() calls initView() while hidden.
        if (Device.get().size() == 0) {
            discover_content.setVisibility(View.GONE);
            return;
        }
        discover_content.setVisibility(View.VISIBLE);
        order_text_new.setOnClickListener(this);
        order_text_handle.setOnClickListener(this);
        order_text_complete.setOnClickListener(this);
        // The labels take their strings from UnitManager for the unit read in onCreateView; they
        // change only when initView() runs again.
        rain_unit_text.setText("Unit: " + UnitManager.getDepth(unit));
        irrigation_unit_text.setText("Unit: " + UnitManager.getVolume(unit));
        discover_water_save.setText(getString(R.string.discoverWaterSection) + " " + UnitManager.getVolume(unit));


        // Builds a menu dialog from the shared program-type layout and relabels it: the first
        // button becomes rainfall correction, the second becomes weather reporting, and the third
        // button and the title are hidden.
        menu_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);

                View view = layoutInflater.inflate(R.layout.dialog_select_program_type_view, null);
                Button one = (Button) view.findViewById(R.id.repeat_program);
                TextView dialogTitle = (TextView) view.findViewById(R.id.create_dialog_title);
                dialogTitle.setVisibility(View.GONE);
                one.setBackgroundResource(R.drawable.red_shape);
                one.setText(R.string.discoverCorrectRainfallTitle);
                // Opens a three-wheel picker for day, amount and unit. The wheel lists are
                // refilled first, so the amounts follow the current unit.
                one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final View wheelView = LayoutInflater.from(context).inflate(R.layout.wheel_mutil_view, new LinearLayout(context), false);
                        final WheelView wheel1 = (WheelView) wheelView.findViewById(R.id.wheel_first_view);
                        final WheelView wheel2 = (WheelView) wheelView.findViewById(R.id.wheel_second_view);
                        final WheelView wheel3 = (WheelView) wheelView.findViewById(R.id.wheel_third_view);
                        TextView title = (TextView) wheelView.findViewById(R.id.text_title);
                        title.setText(getString(R.string.discoverCorrectRainfallTitle));
                        initRainfallData();
                        wheel1.setOffset(2);
                        wheel1.setItems(pickerDateItems);
                        wheel1.setSeletion(0);
                        wheel2.setOffset(2);
                        wheel2.setItems(pickerValueItems);
                        // Index 4 preselects the fifth value: "0.5" in US units or "5" otherwise,
                        // as built by initRainfallData().
                        wheel2.setSeletion(4);
                        wheel3.setOffset(2);
                        wheel3.setItems(pickerUnitItmes);
                        wheel3.setSeletion(0);
                        // Closes the menu before the picker opens, so only one dialog is on screen
                        // at a time.
                        correctRainDialog.dismiss();
                        new android.support.v7.app.AlertDialog.Builder(context)
                                .setView(wheelView)
                                .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the day and the amount are read; the unit wheel has
                                        // a single entry and is not read, so precip is sent in the
                                        // unit shown by that entry.
                                        String date = wheel1.getSeletedItem();
                                        String value = wheel2.getSeletedItem();
                                        final Rainfall rail = new Rainfall();
                                        // getRainDate turns the chosen label into a day offset,
                                        // where -1 is yesterday and 0 is today.
                                        rail.date = getRainDate(date);
                                        // An empty amount closes the picker without saving and
                                        // without showing the spinner.
                                        if (TextUtils.isEmpty(value)) {
                                            return;
                                        } else {
                                            rail.precip = Float.valueOf(Float.parseFloat(value));
                                        }
                                        // The spinner cannot be dismissed by an outside touch, so
                                        // it stays until the error listener, the timeout or the
                                        // schedule-view event closes it.
                                        progress = new MaterialDialog.Builder(context)
                                                .content(R.string.progressDialogSaving)
                                                .canceledOnTouchOutside(false)
                                                .progress(true, 0)
                                                .show();
                                        // Success does not close the spinner. It starts the
                                        // countdown instead, and the spinner stays up until the
                                        // schedule-view event arrives or the countdown runs out.
                                        rail.save(new Response.Listener<Void>() {
                                            @Override
                                            public void onResponse(Void response) {
                                                initTask();
                                                // The first tick comes after 10 ms and then one each
                                                // second; initTask() must run first, because it
                                                // creates the Timer and the task being scheduled
                                                // here.
                                                recallTimer.schedule(task, 10, 1000);
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // On failure the spinner closes at once and the
                                                // error is shown, and no countdown is started.
                                                SpriteUtils.hideDialog(progress);
                                                ToastUtil.showException(context, error);
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(getString(R.string.commonCancelUpper), null)
                                .show();
                    }
                });
                Button two = (Button) view.findViewById(R.id.oneTime_program);
                two.setBackgroundResource(R.drawable.red_shape);
                two.setText(R.string.discoverReportWeatherDataTitle);
                two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CustomerServiceActivity.class);
                        // Passes 4 under "from" so CustomerServiceActivity can tell which screen
                        // opened it.
                        intent.putExtra("from", 4);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        correctRainDialog.dismiss();
                    }
                });
                Button three = (Button) view.findViewById(R.id.rain_delay);
                three.setVisibility(View.GONE);
                // The empty title and the custom view give a dialog that holds only the two
                // visible buttons; the field keeps it so both button handlers can dismiss it.
                correctRainDialog = new android.app.AlertDialog.Builder(context).setTitle("").setView(view).show();

            }
        });

    }

    /**
     * Maps a picker label to a day offset: the yesterday label gives -1, the today label gives 0,
     * and any other text also gives -1.
     */
    private int getRainDate(String date) {
        if (date.equals(getString(R.string.discoverCorrectRainYesterday))) {
            return -1;
        } else if (date.equals(getString(R.string.zoneStatusScaleControlTodayTitle))) {
            return 0;
        }
        return -1;
    }

    /**
     * Fills the picker lists. The day list gets yesterday then today, and the unit list gets the
     * single depth unit. For US units the values are 0.1 to 5.0 in steps of 0.1, which is 50
     * entries; for other units they are whole numbers from 1 to 100.
     */
    private void initRainfallData() {
        pickerDateItems.clear();
        pickerDateItems.add(getString(R.string.discoverCorrectRainYesterday));
        pickerDateItems.add(getString(R.string.zoneStatusScaleControlTodayTitle));

        pickerValueItems.clear();
        pickerUnitItmes.clear();
        pickerUnitItmes.add(UnitManager.getDepth(unit));
        if (unit.equals(User.Unit.US)) {
            float temp = 0;
            for (int i = 0; i < 50; i++) {
                // Rounding each step to one decimal stops float error from building up, so the
                // next value after 0.2 is shown as "0.3" and not a long float string.
                temp = new BigDecimal((float) (temp + 0.1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                pickerValueItems.add(String.valueOf(temp));
            }
        } else {
            for (int i = 1; i < 101; i++) {
                pickerValueItems.add(String.valueOf(i));
            }
        }
    }


    /**
     * Reloads the whole dashboard: it returns with no devices, wires the views if they were
     * hidden, builds fresh chart settings, resets the tabs, and starts the week load along with
     * the savings totals and the list.
     */
    private void setupViews() {
        Log.i(TAG, "discover update");
        if (Device.get().size() == 0) {
            return;
        }
        // Content hidden means initView() ran earlier with no devices and skipped the listeners,
        // so it is run again now that at least one device exists.
        if (discover_content.getVisibility() != View.VISIBLE) {
            initView();
        }
        // A new InitChart is made on each reload, and the tab callbacks use the instance current
        // at response time for their header text.
        initChart = new InitChart();
        initChart.initBarChart(discover_chart1, true);
        initChart.initBarChart(discover_chart2, true);
        initRed();
        setWeek();
        setData();
        initListView();
    }


    /**
     * Puts all three tabs in the unselected style and hides the three period headers; the period
     * load that follows highlights its own tab only after data arrives.
     */
    protected void initRed() {
        order_text_new.setBackgroundResource(R.drawable.tab_left_red_empty);
        order_text_new.setTextColor(ContextCompat.getColor(context, R.color.color_discover));
        order_text_handle.setBackgroundResource(R.drawable.tab_mid_red_empty);
        order_text_handle.setTextColor(ContextCompat.getColor(context, R.color.color_discover));
        order_text_complete.setBackgroundResource(R.drawable.tab_right_red_empty);
        order_text_complete.setTextColor(ContextCompat.getColor(context, R.color.color_discover));
        discover_week_text.setVisibility(View.INVISIBLE);
        discover_month_text.setVisibility(View.INVISIBLE);
        discover_year_text.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the savings texts from Info. Values above zero are formatted, and zero, negative or
     * missing values show "0" or "$0".
     */
    private void setData() {
        if (currentDeviceGroup == null) return;
        if (Info.get().saved_volume_last_month > 0) {
            lastMonthText.setText(getDecimalFormat(Info.get().saved_volume_last_month));
        } else {
            lastMonthText.setText("0");
        }
        if (Info.get().saved_volume_life_time > 0) {
            liftTimeText.setText(getDecimalFormat(Info.get().saved_volume_life_time));
        } else {
            liftTimeText.setText("0");
        }
        if (Info.get().saved_volume_all_devices > 0) {
            allTeldevioText.setText(getDecimalFormat(Info.get().saved_volume_all_devices));
        } else {
            allTeldevioText.setText("0");
        }
        if (Info.get().saved_money_last_month > 0) {
            // The int cast cuts off the cents, so 12.9 shows as "$12"; the volume texts use
            // getDecimalFormat instead, which rounds.
            water_last.setText("$" + (int) (Info.get().saved_money_last_month + 0));
        } else {
            water_last.setText("$0");
        }
        if (Info.get().saved_money_life_time > 0) {
            water_lifetime.setText("$" + (int) (Info.get().saved_money_life_time + 0));
        } else {
            water_lifetime.setText("$0");
        }
    }

    /**
     * Rounds to the nearest whole number and adds thousands separators: 1234.6 gives "1,235".
     * Math.rint rounds halves to the even number, so 2.5 gives "2".
     */
    public String getDecimalFormat(double ds){
        int value = (int) Math.rint(ds);
        return new DecimalFormat("#,###").format(value);
    }

    /**
     * 获取周数据
     */
    public void setWeek() {
        // Loads daily totals for the current group from 7 days before now until now; the week tab
        // and setupViews() both use this load.
        if (currentDeviceGroup == null) return;
        startDate = DateStringUtil.getTimeBeforeDay(new Date(), weekDay - 1);
        endDate = new Date();
        period = Statistic.DataPeriod.DAILY;
        Statistic.load(Statistic.DataScope.GROUP, currentDeviceGroup.id, startDate, endDate, period, dataTypes, new Response.Listener<Statistic>() {
            @Override
            public void onResponse(Statistic statistic) {
                // A null bound view means onDestroyView has already run, so the late response is
                // dropped.
                if (discover_week_text == null) {
                    return;
                }
                DiscoverFragment.this.statistic = statistic;
                // With no dates the tab stays in the unselected style from initRed() and the
                // charts keep their previous data.
                if (DiscoverFragment.this.statistic.dates.length > 0) {
                    discover_week_text.setText(initChart.getTopText(context, DiscoverFragment.this.statistic));
                    visibleDay();
                    setChartData(DiscoverFragment.this.statistic, 0);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(context, error);
            }
        });


    }

    /**
     * 获取月数据
     */
    public void setMonth() {
        if (currentDeviceGroup == null) return;
        // Same flow as setWeek, but the daily range starts 23 days before now, and the labels are
        // day strings from the month branch of setChartData.
        startDate = DateStringUtil.getTimeBeforeDay(new Date(), monthDay - 1);
        endDate = new Date();
        period = Statistic.DataPeriod.DAILY;
        Statistic.load(Statistic.DataScope.GROUP, currentDeviceGroup.id, startDate, endDate, period, dataTypes, new Response.Listener<Statistic>() {
            @Override
            public void onResponse(Statistic statistic) {
                if (discover_month_text == null) {
                    return;
                }
                DiscoverFragment.this.statistic = statistic;
                if (DiscoverFragment.this.statistic.dates.length > 0) {
                    discover_month_text.setText(initChart.getTopText(context, DiscoverFragment.this.statistic));
                    visibleMonth();
                    setChartData(DiscoverFragment.this.statistic, 1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(context, error);
            }
        });


    }

    /**
     * 获取年数据
     */
    public void setYear() {
        if (currentDeviceGroup == null) return;
        // Covers 364 days back with MONTHLY buckets; the header comes from getTopYearText, which
        // takes no context, unlike the week and month headers.
        startDate = DateStringUtil.getTimeBeforeDay(new Date(), yearDay - 1);
        endDate = new Date();
        period = Statistic.DataPeriod.MONTHLY;

        Statistic.load(Statistic.DataScope.GROUP, currentDeviceGroup.id, startDate, endDate, period, dataTypes, new Response.Listener<Statistic>() {
            @Override
            public void onResponse(Statistic statistic) {
                if (discover_year_text == null) {
                    return;
                }
                DiscoverFragment.this.statistic = statistic;
                if (DiscoverFragment.this.statistic.dates.length > 0) {
                    discover_year_text.setText(initChart.getTopYearText(DiscoverFragment.this.statistic));
                    visibleYear();
                    setChartData(DiscoverFragment.this.statistic, 2);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(context, error);
            }
        });

    }

    /**
     * 设置周显示
     */
    public void visibleDay() {
        // Highlights the week tab and shows its header; the month and year versions below do the
        // same for their own tab.
        order_text_new.setBackgroundResource(R.drawable.tab_left_red_full);
        order_text_new.setTextColor(ContextCompat.getColor(context, R.color.white_fe));
        discover_week_text.setVisibility(View.VISIBLE);
    }

    /**
     * 设置月显示
     */
    public void visibleMonth() {
        order_text_handle.setBackgroundResource(R.drawable.tab_mid_red_full);
        order_text_handle.setTextColor(ContextCompat.getColor(context, R.color.white_fe));
        discover_month_text.setVisibility(View.VISIBLE);
    }

    /**
     * 设置年显示
     */
    public void visibleYear() {
        order_text_complete.setBackgroundResource(R.drawable.tab_right_red_full);
        order_text_complete.setTextColor(ContextCompat.getColor(context, R.color.white_fe));
        discover_year_text.setVisibility(View.VISIBLE);
    }

    /**
     * 设置表数据
     *
     * @param statistic
     * @param type      0：周; 1：月; 2：年;
     */
    public void setChartData(Statistic statistic, int type) {
        // Builds one bar per date in both charts, rainfall in the first and used volume in the
        // second. Both value arrays must be at least as long as dates, because they are read with
        // the same index.
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        List<String> xVals = new ArrayList<>();

        for (int i = 0; i < statistic.dates.length; i++) {
            yVals1.add(new BarEntry((float) statistic.rainfall[i], i));
            yVals2.add(new BarEntry((float) statistic.used_volume[i], i));
            // The type selects the x-axis label: 0 gives weekday names, 1 gives day strings and 2
            // gives month names. Any other value adds no labels while still adding bars.
            if (type == 0) {
                xVals.add(DateStringUtil.getWeekString(context, statistic.dates[i]));
            } else if (type == 1) {
                xVals.add(DateStringUtil.getDayString(statistic.dates[i]));
            } else if (type == 2) {
                xVals.add(DateStringUtil.getMonthString(context, statistic.dates[i]));
            }
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setDrawValues(false);
        // The colours are opaque ARGB values: a lighter blue for rainfall and a deeper blue for
        // used volume.
        set1.setColor(0xff85dafd);
        BarDataSet set2 = new BarDataSet(yVals2, "");
        set2.setColor(0xff23bbfe);
        set2.setDrawValues(false);


        ArrayList<IBarDataSet> data1 = new ArrayList<>();
        data1.add(set1);
        ArrayList<IBarDataSet> data2 = new ArrayList<>();
        data2.add(set2);


        BarData data;
        // Both BarData objects share the same xVals list, so the two charts line up date by date.
        data = new BarData(xVals, data1);
        data.setGroupSpace(80);
        BarData data_second = new BarData(xVals, data2);
        data_second.setGroupSpace(80);

        discover_chart1.setData(data);
        discover_chart2.setData(data_second);
        discover_chart1.animateY(500);
        discover_chart2.animateY(500);
    }

    /**
     * 初始化list
     */
    private void initListView() {
        // A new adapter is made on each reload over the same businessList, so the list shows
        // whatever the field holds at that moment.
        discoverAdapter = new DiscoverAdapter(context, businessList);
        discover_list.setAdapter(discoverAdapter);
        discover_list.setOnItemClickListener(this);
        discover_list.setFocusable(false);
    }

    /**
     * Resets every tab first; the clicked tab's load then highlights it when its response arrives,
     * and other clicks do nothing after the reset.
     */
    @Override
    public void onClick(View v) {
        initRed();
        switch (v.getId()) {
            case R.id.order_text_new:
                setWeek();
                break;
            case R.id.order_text_handle:
                setMonth();
                break;
            case R.id.order_text_complete:
                setYear();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, DiscoverBusinessActivity.class);
        // Sends the Business at the clicked position under the "business" key, so the list
        // position must match businessList.
        intent.putExtra("business", businessList.get(position));
        startActivity(intent);
    }

    /***********
     * 修正下雨相关方法初始化开始
     ************/
    private void initTask() {
        // Any earlier countdown is cancelled first, so a repeat save cannot leave two timers
        // ticking.
        if (recallTimer != null) {
            stopTimer();
        }
        recallTimer = new Timer();
        secondCount = SpriteConfig.mqttTimeout * 2;
        // The run method executes on the Timer's own thread. At the timeout it closes the spinner,
        // cancels the countdown, and moves the toast to the UI thread with runOnUiThread.
        task = new TimerTask() {
            public void run() {
                secondCount--;
                Log.e("==Discover===", "recLen====" + secondCount);
                if (secondCount < 0) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    stopTimer();
                    getActivity().runOnUiThread(new Runnable() {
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
     * Cancels the Timer and its task and clears the Timer field. It can be called many times, and
     * it leaves task set, because a cancelled TimerTask cannot run again.
     */
    private void stopTimer() {
        if (recallTimer != null) {
            recallTimer.cancel();
            recallTimer = null;
        }
        if (task != null) {
            task.cancel();
        }
    }
    /***********
     * 修正下雨相关方法初始化结束
     ************/

}
