/*
 * Shows one zone's garden data under four tabs: live, day, week and month. The week and month tabs
 * load daily zone statistics. When the zone has sensors, they also load the first sensor's
 * readings for the same range, average them per day into the sun, temperature and moisture lines,
 * and take the irrigation and rainfall bars from the statistics; all five charts share weekList as
 * x labels. The day tab loads today's readings once and slots them by hour into three pie charts,
 * split into a morning half and an afternoon half. The live tab subscribes over MQTT to the first
 * sensor and appends each reply to three rolling line charts of at most ten points, while a
 * one-second timer keeps calling MqttAPI.notifySensorDataUpdate.
 */
package com.teldevio.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.JsonSyntaxException;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.SensorData;
import com.teldevio.home.spriteData.SensorRealTimeData;
import com.teldevio.home.spriteData.Statistic;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.InitChart;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.UnitManager;
import com.teldevio.home.view.PieChartView;
import com.teldevio.home.view.PromptDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onClick dispatches on the view id of the four tabs and the two half-day buttons registered in
 * initList.
 */
public class ZoneDataActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MyGardenMPActivity";
    /**
     * Start value of secondCount; countDown lowers it by one per tick, resends the data request
     * once it reaches zero, then restores it.
     */
    private static final int MQTT_TIMEOUT = 10;
    /**
     * Most points kept in each live chart; showSensorData drops the oldest reading once an
     * eleventh arrives.
     */
    private static final int SHOW_DATA_COUNT = 10;
    /**
     * The live readings' count on this screen; each visit's chart starts at 0.
     */
    private int liveIndex = 0;
    LineChart my_garden_chart_lin, my_garden_chart_sung, my_garden_chart_tempera;
    BarChart my_garden_chart_bar_watering, my_garden_chart_bar_rain;
    PieChart item_my_garden_sunlight_pieChart, item_my_garden_temperature_pieChart, item_my_garden_moisture_pieChart;
    LinearLayout my_garden_mp_background;
    TextView my_garden_text_day, my_garden_text_week, my_garden_text_month;
    LinearLayout my_garden_irrigation_water, my_garden_inch_water, my_garden_rain, my_garden_inch_rain, my_garden_sunlight_unit, my_garden_temperature_unit, my_garden_moisture_unit;
    TextView garden_mp_day_text, garden_mp_week_text, garden_mp_month_text;
    RelativeLayout my_garden_sunlight_relative, my_garden_moisture_relative, my_garden_temperature_relative;
    LinearLayout my_garden_oneDay;
    TextView my_garden_am_day, my_garden_pm_day;
    TextView unit_irr_text, unit_rain_text, unit_moi_text, unit_sun_text, unit_temp_text;
    static final int weekDay = 8;
    static final int monthDay = 24;
    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call; the
     * plain view fields above are filled by findViewById in initView instead.
     */
    @BindView(R.id.sensor_moi_unit_text)
    TextView sensor_unit_moi_text;
    @BindView(R.id.sensor_realtime_chart_sun)
    LineChart sensor_sunlight_chart;
    @BindView(R.id.sensor_realtime_chart_temp)
    LineChart sensor_temp_chart;
    @BindView(R.id.sensor_realtime_chart_moi)
    LineChart sensor_moisture_chart;
    @BindView(R.id.sensor_temp_unit_text)
    TextView sensor_unit_temp_text;
    @BindView(R.id.sensor_sun_unit_text)
    TextView sensor_unit_sun_text;
    @BindView(R.id.my_garden_moisture_title)
    LinearLayout my_garden_moisture_title;
    @BindView(R.id.my_garden_temp_title)
    LinearLayout my_garden_temp_title;
    @BindView(R.id.my_garden_sun_title)
    LinearLayout my_garden_sun_title;
    @BindView(R.id.garden_live_ll)
    LinearLayout garden_live_ll;
    TextView my_garden_live, garden_mp_live_text;

    private Context mContext;
    private InitChart initChart;
    /**
     * Sensors of the zone, taken once in onCreate. An empty list limits the screen to the week and
     * month tabs, and initColor and visibleWeek read it to pick the week tab's shape.
     */
    List<Sensor> listZoneOfSensor;
    /**
     * Introduction dialog for live data, created on the first live visit and passed to
     * SpriteUtils.hideDialog when an MQTT reply arrives.
     */
    private Dialog promptDialog;
    private Zone zone;
    /**
     * Drives countDown; mTimer is null until the live tab is first opened and again after
     * stopTimer.
     */
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Serial of the first sensor, set by setLiveView; onDestroy unsubscribes only when it is
     * non-empty, that is, only after the live tab has been opened.
     */
    private String sensorSerial;
    /**
     * Daily statistics of the last reply, kept so the nested sensor-data callback in setDate can
     * still use them.
     */
    private Statistic statistic;
    /**
     * Range of the last request. setWeekDate, setMonthDate and setSensorData overwrite it before
     * loading, and the nested sensor request in setDate reads it only when the statistics reply
     * arrives.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Ticks left before countDown's timed resend.
     */
    private int secondCount;
    /**
     * Value types requested from Statistic.load; ProcessingChartData reads the matching arrays,
     * each indexed like statistic.dates.
     */
    private String[] dataTypes = new String[]{
            "moisture",
            "temperature",
            "sunlight",
            "irrigation",
            "rainfall"};
    /**
     * Holds today's readings from setSensorData, which setAMofDatas and setPMofDatas read.
     */
    private List<SensorData> sensorDataList = new ArrayList<>();
    /**
     * Hour of today's latest reading, 0 until setSensorData finds one; it picks the AM or PM half
     * and bounds the hours that setAMofDatas and setPMofDatas fill.
     */
    private int lastHour = 0;
    /**
     * Rolling live series, never cleared, so returning to the live tab redraws the points already
     * collected.
     */
    private List<Entry> sensorSunData = new LinkedList<>();
    private List<Entry> sensorTemperData = new LinkedList<>();
    private List<Entry> sensorMoistureData = new LinkedList<>();
    /**
     * X labels of the live charts, one per reading, each holding the liveIndex at which that
     * reading was added.
     */
    private List<String> indexList = new LinkedList<>();
    /**
     * Set by an MQTT reply and cleared by countDown once it sends the next request, so each reply
     * leads to a new request within about a second.
     */
    private boolean replyMqttToSensor = false;
    /**
     * Unit system read from the user in onCreate; it decides the depth and temperature unit labels
     * and whether live temperatures are turned into Fahrenheit.
     */
    private User.Unit unit = User.Unit.US;

    /**
     * Data of the day, week and month charts; every series uses weekList as its x labels, so an
     * entry's x index points at a label in that list.
     */
    ArrayList<Entry> sunData = new ArrayList<>();
    ArrayList<Entry> temperData = new ArrayList<>();
    ArrayList<Entry> moistureData = new ArrayList<>();
    ArrayList<BarEntry> waterData = new ArrayList<>();
    ArrayList<BarEntry> rainData = new ArrayList<>();
    ArrayList<String> weekList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_data);
        // Binding must come before initView, which writes to the ButterKnife-bound unit labels.
        ButterKnife.bind(this);
        mContext = this;
        zone = (Zone) getIntent().getSerializableExtra("zone");
        // The unit is read before initView because the unit label texts are built from it.
        unit = User.get().unit;
        String name = getIntent().getStringExtra("sensorName");
        // A non-empty sensorName extra replaces the zone name as the title.
        initView(TextUtils.isEmpty(name) ? zone.getName() : name);
        initList();
        initUtil();
        listZoneOfSensor = zone.getSensors();
        // With no sensors there are no live or day readings. The live and day tabs and their
        // headers are hidden, and the week tab, now leftmost, opens with week data; visibleWeek
        // then restyles it as a left tab over the gray background set just before.
        if (listZoneOfSensor.size() == 0) {
            showWeekMouthInfo();
            my_garden_live.setVisibility(View.GONE);
            my_garden_text_day.setVisibility(View.GONE);
            my_garden_text_week.setBackgroundResource(R.drawable.tab_left_gray_full);
            my_garden_text_week.setTextColor(ContextCompat.getColor(this, R.color.white_fe));
            garden_mp_live_text.setVisibility(View.GONE);
            garden_mp_day_text.setVisibility(View.GONE);
            visibleWeek();
            setWeekDate();
        } else {
            // With sensors the day tab opens first, and today's readings are requested for the pie
            // charts.
            showDayInfo();
            setSensorData();
            // Day header text from DateStringUtil with an offset of 0 days.
            garden_mp_day_text.setText(DateStringUtil.getTimeStringBeforeDay(0));
        }
    }

    /**
     * Initializes the controls
     */
    private void initView(String name) {
        setTitle(name);
        bindExit();
        my_garden_text_day = (TextView) findViewById(R.id.my_garden_text_day);
        my_garden_text_week = (TextView) findViewById(R.id.my_garden_text_week);
        my_garden_text_month = (TextView) findViewById(R.id.my_garden_text_month);
        my_garden_chart_bar_watering = (BarChart) findViewById(R.id.my_garden_chart_bar_watering);
        my_garden_chart_bar_rain = (BarChart) findViewById(R.id.my_garden_chart_bar_rain);
        my_garden_chart_lin = (LineChart) findViewById(R.id.my_garden_chart_lin);
        my_garden_chart_sung = (LineChart) findViewById(R.id.my_garden_chart_sung);
        my_garden_chart_tempera = (LineChart) findViewById(R.id.my_garden_chart_tempera);
        garden_mp_day_text = (TextView) findViewById(R.id.garden_mp_day_text);
        garden_mp_week_text = (TextView) findViewById(R.id.garden_mp_week_text);
        garden_mp_month_text = (TextView) findViewById(R.id.garden_mp_month_text);
        my_garden_mp_background = (LinearLayout) findViewById(R.id.my_garden_mp_background);
        item_my_garden_sunlight_pieChart = (PieChart) findViewById(R.id.item_my_garden_sunlight_pieChart);
        item_my_garden_temperature_pieChart = (PieChart) findViewById(R.id.item_my_garden_temperature_pieChart);
        item_my_garden_moisture_pieChart = (PieChart) findViewById(R.id.item_my_garden_moisture_pieChart);
        my_garden_irrigation_water = (LinearLayout) findViewById(R.id.my_garden_irrigation_water);
        my_garden_inch_water = (LinearLayout) findViewById(R.id.my_garden_inch_water);
        my_garden_rain = (LinearLayout) findViewById(R.id.my_garden_rain);
        my_garden_inch_rain = (LinearLayout) findViewById(R.id.my_garden_inch_rain);
        my_garden_sunlight_unit = (LinearLayout) findViewById(R.id.my_garden_sunlight_unit);
        my_garden_moisture_unit = (LinearLayout) findViewById(R.id.my_garden_moisture_unit);
        my_garden_temperature_unit = (LinearLayout) findViewById(R.id.my_garden_temperature_unit);
        my_garden_sunlight_relative = (RelativeLayout) findViewById(R.id.my_garden_sunlight_relative);
        my_garden_moisture_relative = (RelativeLayout) findViewById(R.id.my_garden_moisture_relative);
        my_garden_temperature_relative = (RelativeLayout) findViewById(R.id.my_garden_temperature_relative);
        my_garden_oneDay = (LinearLayout) findViewById(R.id.my_garden_oneDay);
        my_garden_am_day = (TextView) findViewById(R.id.my_garden_am_day);
        my_garden_pm_day = (TextView) findViewById(R.id.my_garden_pm_day);
        unit_irr_text = (TextView) findViewById(R.id.garden_irr_unit_text);
        unit_moi_text = (TextView) findViewById(R.id.garden_moi_unit_text);
        unit_rain_text = (TextView) findViewById(R.id.garden_rain_unit_text);
        unit_sun_text = (TextView) findViewById(R.id.garden_sun_unit_text);
        unit_temp_text = (TextView) findViewById(R.id.garden_temp_unit_text);
        my_garden_live = (TextView) findViewById(R.id.my_garden_live);
        garden_mp_live_text = (TextView) findViewById(R.id.garden_mp_live_text);
        // Each unit string resource is a format pattern with one argument. The depth and
        // temperature units follow the user's unit setting; the moisture and sunlight units do
        // not.
        unit_irr_text.setText(String.format(getString(R.string.unitIrrigationWater), UnitManager.getDepth(unit)));
        unit_moi_text.setText(String.format(getString(R.string.unitMoisture), UnitManager.getPercentage()));
        unit_rain_text.setText(String.format(getString(R.string.unitRain), UnitManager.getDepth(unit)));
        unit_sun_text.setText(String.format(getString(R.string.unitSunLight), UnitManager.getIllumination()));
        unit_temp_text.setText(String.format(getString(R.string.unitTemperature), UnitManager.getTemperature(unit)));
        sensor_unit_sun_text.setText(String.format(getString(R.string.unitSunLight), UnitManager.getIllumination()));
        sensor_unit_temp_text.setText(String.format(getString(R.string.unitTemperature), UnitManager.getTemperature(unit)));
        sensor_unit_moi_text.setText(String.format(getString(R.string.unitMoisture), UnitManager.getPercentage()));
    }

    /**
     * Live layout: only garden_live_ll stays visible, and every day, week and month chart, pie
     * chart, title and unit row is hidden.
     */
    private void showLiveInfo() {
        garden_live_ll.setVisibility(View.VISIBLE);
        my_garden_temp_title.setVisibility(View.GONE);
        my_garden_sun_title.setVisibility(View.GONE);
        my_garden_moisture_title.setVisibility(View.GONE);
        item_my_garden_sunlight_pieChart.setVisibility(View.GONE);
        item_my_garden_temperature_pieChart.setVisibility(View.GONE);
        item_my_garden_moisture_pieChart.setVisibility(View.GONE);
        my_garden_sunlight_relative.setVisibility(View.GONE);
        my_garden_moisture_relative.setVisibility(View.GONE);
        my_garden_temperature_relative.setVisibility(View.GONE);
        my_garden_chart_sung.setVisibility(View.GONE);
        my_garden_chart_tempera.setVisibility(View.GONE);
        my_garden_chart_lin.setVisibility(View.GONE);
        my_garden_chart_bar_watering.setVisibility(View.GONE);
        my_garden_chart_bar_rain.setVisibility(View.GONE);
        my_garden_irrigation_water.setVisibility(View.GONE);
        my_garden_inch_water.setVisibility(View.GONE);
        my_garden_rain.setVisibility(View.GONE);
        my_garden_inch_rain.setVisibility(View.GONE);
        my_garden_sunlight_unit.setVisibility(View.GONE);
        my_garden_temperature_unit.setVisibility(View.GONE);
        my_garden_moisture_unit.setVisibility(View.GONE);
    }

    /**
     * Day layout: the three pie charts with their titles, replayed with a one-second animation on
     * each switch, and no line or bar charts.
     */
    private void showDayInfo(){
        garden_live_ll.setVisibility(View.GONE);
        item_my_garden_sunlight_pieChart.setVisibility(View.VISIBLE);
        item_my_garden_temperature_pieChart.setVisibility(View.VISIBLE);
        item_my_garden_moisture_pieChart.setVisibility(View.VISIBLE);
        item_my_garden_sunlight_pieChart.animateXY(1000, 1000);
        item_my_garden_temperature_pieChart.animateXY(1000, 1000);
        item_my_garden_moisture_pieChart.animateXY(1000, 1000);
        my_garden_sunlight_relative.setVisibility(View.VISIBLE);
        my_garden_temperature_relative.setVisibility(View.VISIBLE);
        my_garden_moisture_relative.setVisibility(View.VISIBLE);
        my_garden_temp_title.setVisibility(View.VISIBLE);
        my_garden_sun_title.setVisibility(View.VISIBLE);
        my_garden_moisture_title.setVisibility(View.VISIBLE);
        my_garden_chart_sung.setVisibility(View.GONE);
        my_garden_chart_tempera.setVisibility(View.GONE);
        my_garden_chart_lin.setVisibility(View.GONE);
        my_garden_chart_bar_watering.setVisibility(View.GONE);
        my_garden_chart_bar_rain.setVisibility(View.GONE);
        my_garden_irrigation_water.setVisibility(View.GONE);
        my_garden_inch_water.setVisibility(View.GONE);
        my_garden_rain.setVisibility(View.GONE);
        my_garden_inch_rain.setVisibility(View.GONE);
        my_garden_sunlight_unit.setVisibility(View.GONE);
        my_garden_temperature_unit.setVisibility(View.GONE);
        my_garden_moisture_unit.setVisibility(View.GONE);
    }

    /**
     * Week and month layout: line and bar charts with their unit rows. The irrigation chart and
     * its two rows appear only when the current device group is not virtual, while the rainfall
     * chart always appears.
     */
    private void showWeekMouthInfo() {
        garden_live_ll.setVisibility(View.GONE);
        item_my_garden_sunlight_pieChart.setVisibility(View.GONE);
        item_my_garden_temperature_pieChart.setVisibility(View.GONE);
        item_my_garden_moisture_pieChart.setVisibility(View.GONE);
        my_garden_sunlight_relative.setVisibility(View.GONE);
        my_garden_moisture_relative.setVisibility(View.GONE);
        my_garden_temperature_relative.setVisibility(View.GONE);
        my_garden_temp_title.setVisibility(View.VISIBLE);
        my_garden_sun_title.setVisibility(View.VISIBLE);
        my_garden_moisture_title.setVisibility(View.VISIBLE);
        my_garden_chart_sung.setVisibility(View.VISIBLE);
        my_garden_chart_tempera.setVisibility(View.VISIBLE);
        my_garden_chart_lin.setVisibility(View.VISIBLE);
        my_garden_chart_bar_rain.setVisibility(View.VISIBLE);
        my_garden_rain.setVisibility(View.VISIBLE);
        my_garden_inch_rain.setVisibility(View.VISIBLE);
        my_garden_sunlight_unit.setVisibility(View.VISIBLE);
        my_garden_temperature_unit.setVisibility(View.VISIBLE);
        my_garden_moisture_unit.setVisibility(View.VISIBLE);
        if (CurrentDeviceGroup.getCurrent().isVirtual()) {
            my_garden_chart_bar_watering.setVisibility(View.GONE);
            my_garden_irrigation_water.setVisibility(View.GONE);
            my_garden_inch_water.setVisibility(View.GONE);
        } else {
            my_garden_chart_bar_watering.setVisibility(View.VISIBLE);
            my_garden_irrigation_water.setVisibility(View.VISIBLE);
            my_garden_inch_water.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the click listeners of the tabs
     */
    private void initList() {
        my_garden_live.setOnClickListener(this);
        my_garden_text_day.setOnClickListener(this);
        my_garden_text_week.setOnClickListener(this);
        my_garden_text_month.setOnClickListener(this);
        my_garden_am_day.setOnClickListener(this);
        my_garden_pm_day.setOnClickListener(this);
    }

    /**
     * Creates the chart helper
     */
    private void initUtil() {
        initChart = new InitChart();
    }


    /**
     * Initialize data in line graphs, bar graphs, etc. for data for the last 7 days.
     */
    public void setWeekDate() {
        // initChart runs in week mode before the request goes out; setDate later draws into these
        // same charts when data returns.
        initChart(false);
        // The week range ends at the current time. The start comes from DateStringUtil with an
        // offset of 6 days, so the 7 days have 7 different weekday labels.
        startDate = DateStringUtil.getTimeBeforeDay(new Date(), 6);
        endDate = new Date();
        // true makes setDate fill the week header and label days with weekday strings.
        setDate(true);
    }

    /**
     * Initialize the data for line chart, histogram, etc. to the data of the last 24 days.
     *
     */
    public void setMonthDate() {
        initChart(true);
        // An offset of 23 days, against 6 for the week, together with setDate(false), which
        // selects the month header and day-string labels.
        startDate = DateStringUtil.getTimeBeforeDay(new Date(), 23);
        endDate = new Date();
        setDate(false);
    }

    /**
     * Configures all five week and month charts for the given mode. Only the temperature chart's
     * third argument varies: -20f when User.get().unit is not US, 0f when it is.
     */
    private void initChart(boolean month) {
        initChart.initLineChart(my_garden_chart_sung, month, 0f);
        if (User.get().unit != User.Unit.US) {
            initChart.initLineChart(my_garden_chart_tempera, month, -20f);
        } else {
            initChart.initLineChart(my_garden_chart_tempera, month, 0f);
        }
        initChart.initLineChart(my_garden_chart_lin, month, 0);
        initChart.initBarChart(my_garden_chart_bar_watering, month);
        initChart.initBarChart(my_garden_chart_bar_rain, month);
    }

    /**
     * Loads daily zone statistics for the stored range, setting the header only when they hold at
     * least one date. For zones with sensors it then loads the first sensor's readings over the
     * same range. Inside that callback the order matters: ProcessingDaysSensorData rebuilds
     * weekList, ProcessingChartData then uses weekList to choose which statistic days get bars,
     * and only after both does setChartDate draw. Errors from either request show as a toast and
     * leave the charts unchanged.
     */
    public void setDate(final boolean isWeekDay) {
        Statistic.load(Statistic.DataScope.ZONE, zone.id, startDate, endDate, Statistic.DataPeriod.DAILY, dataTypes, new Response.Listener<Statistic>() {
            @Override
            public void onResponse(Statistic response) {
                statistic = response;
                if (statistic.dates.length > 0) {
                    if (isWeekDay) {
                        garden_mp_week_text.setText(initChart.getTopText(mContext, statistic));
                    } else {
                        garden_mp_month_text.setText(initChart.getTopText(mContext, statistic));
                    }
                }
                if (zone.getSensors().size() > 0) {
                    Log.i("INFO", "size:" + zone.getSensors().size());
                    // startDate and endDate are read from the fields here, when the statistics
                    // reply has already arrived.
                    SensorData.load(zone.getSensors().get(0).id, startDate, endDate, new Response.Listener<List<SensorData>>() {
                        @Override
                        public void onResponse(List<SensorData> response) {
                            ProcessingDaysSensorData(response, isWeekDay);
                            ProcessingChartData(statistic, isWeekDay);
                            setChartDate();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtil.showException(mContext, error);
                        }
                    });
                } else {
                    // Draws only when the statistics contain at least one date.
                    if (statistic.dates.length > 0) {
                        ProcessingChartData(statistic, isWeekDay);
                        setChartDate();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(mContext, error);
            }
        });
    }


    /**
     * Loads today's readings of the first sensor once, with start and end both set to now; it is
     * reached only when the zone has sensors, since get(0) needs one. The reply is appended to
     * sensorDataList, and the hour of its last reading chooses the half: if getHourInt gives 14,
     * lastHour is 14, and the PM half is built for hours 12 to 14. An empty reply leaves lastHour
     * unchanged, and errors are ignored, so nothing is drawn.
     */
    public void setSensorData() {
        startDate = new Date();
        endDate = new Date();
        SensorData.load(zone.getSensors().get(0).id, startDate, endDate, new Response.Listener<List<SensorData>>() {
            @Override
            public void onResponse(List<SensorData> response) {
                sensorDataList.addAll(response);
                // ProcessingSensorData fills the line-chart lists from these readings, but this
                // path draws only the pie charts.
                ProcessingSensorData(sensorDataList);
                if (sensorDataList.size() > 0) {
                    SensorData sensorData = sensorDataList.get(sensorDataList.size() - 1);
                    lastHour = DateStringUtil.getHourInt(sensorData.local_time);
                }
                if (lastHour > 11) {
                    setPMofDatas();
                    visiblePM();
                } else {
                    setAMofDatas();
                    visibleAM();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Every main tab first calls initColor to reset all tab styles and headers, then highlights
     * itself and switches the layout. The day tab requests nothing and shows the pie charts as
     * last built. The AM and PM buttons rebuild the pie charts from sensorDataList without a new
     * request.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_garden_live:
                initColor();
                visibleLive();
                showLiveInfo();
                setLiveView();
                break;
            case R.id.my_garden_text_day:
                initColor();
                visibleDay();
                showDayInfo();
                break;
            case R.id.my_garden_text_week:
                initColor();
                showWeekMouthInfo();
                visibleWeek();
                setWeekDate();
                break;
            case R.id.my_garden_text_month:
                initColor();
                showWeekMouthInfo();
                visibleMonth();
                setMonthDate();
                break;
            case R.id.my_garden_am_day:
                visibleAM();
                setAMofDatas();
                break;
            case R.id.my_garden_pm_day:
                visiblePM();
                setPMofDatas();
                break;
        }
    }

    /**
     * Builds the irrigation and rainfall bars, and for zones without sensors the three lines and
     * weekList as well. With sensors, weekList was already built from readings, so a statistic day
     * gets bars only if its label is in weekList, and matches take consecutive x indices k. For
     * example, if labels for 5 of the 7 statistic days match, their bars go to x 0 through 4 in
     * statistic order.
     */
    private void ProcessingChartData(Statistic statistic, boolean weekDay) {
        waterData.clear();
        rainData.clear();
        if (zone.getSensors().size() > 0) {
            if (weekDay) {
                int k = 0;
                for (int i = 0; i < statistic.dates.length; i++) {
                    if (weekList.contains(DateStringUtil.getWeekString(mContext, statistic.dates[i]))) {
                        waterData.add(new BarEntry((float) statistic.irrigation[i], k));
                        rainData.add(new BarEntry((float) statistic.rainfall[i], k));
                        k++;
                    }
                }
            } else {
                int k = 0;
                for (int i = 0; i < statistic.dates.length; i++) {
                    if (weekList.contains(DateStringUtil.getDayString(statistic.dates[i]))) {
                        waterData.add(new BarEntry((float) statistic.irrigation[i], k));
                        rainData.add(new BarEntry((float) statistic.rainfall[i], k));
                        k++;
                    }
                }
            }
        } else {
            sunData.clear();
            temperData.clear();
            moistureData.clear();
            weekList.clear();
            // Without sensors every statistic day gets entries at its array index. Temperature is
            // truncated to an int, and a moisture of 0.456 becomes 45 after scaling by 100 and the
            // cast.
            for (int i = 0; i < statistic.dates.length; i++) {
                sunData.add(new Entry((float) statistic.sunlight[i], i));
                temperData.add(new Entry((int) statistic.temperature[i], i));
                moistureData.add(new Entry((int) (statistic.moisture[i] * 100f), i));
                waterData.add(new BarEntry((float) statistic.irrigation[i], i));
                rainData.add(new BarEntry((float) statistic.rainfall[i], i));
                if (weekDay) {
                    weekList.add(DateStringUtil.getWeekString(mContext, statistic.dates[i]));
                } else {
                    weekList.add(DateStringUtil.getDayString(statistic.dates[i]));
                }
            }

        }
    }

    // Averages the readings per day; days without readings only get an axis label
    private void ProcessingDaysSensorData(List<SensorData> mList, boolean weekDay) {
        sunData.clear();
        temperData.clear();
        moistureData.clear();
        weekList.clear();
        double moisture = 0f;
        double sunlight = 0f;
        double temperature = 0f;
        double count = 0f;
        int k = 0;
        // Readings are taken in list order. A day ends when the day string differs from the
        // previous reading's, and its sums divided by count become one entry at x index k.
        for (int i = 0; i < mList.size(); i++) {
            if (i == 0) {
                moisture = mList.get(i).moisture;
                sunlight = mList.get(i).illumination;
                temperature = mList.get(i).temperature;
                if (weekDay) {
                    weekList.add(DateStringUtil.getWeekString(mContext, mList.get(i).local_date));
                } else {
                    weekList.add(DateStringUtil.getDayString(mList.get(i).local_date));
                }
                count++;
            } else {
                String str = DateStringUtil.getDayString(mList.get(i).local_date);
                if (!TextUtils.equals(str, DateStringUtil.getDayString(mList.get(i - 1).local_date))) {
                    // Flushes the previous day's averages: sunlight stays fractional, temperature
                    // is truncated to an int, and moisture is scaled by 100 then truncated.
                    sunData.add(new Entry((float) (sunlight / count), k));
                    temperData.add(new Entry((int) (temperature / count), k));
                    moistureData.add(new Entry((int) ((moisture / count) * 100f), k));
                    // Whole days between the two readings, the millisecond gap divided by
                    // 86,400,000 with the remainder dropped. For a Monday reading followed by a
                    // Thursday one the gap is 3. The loop then adds labels for Monday plus one and
                    // plus two days, and k grows by 2 and then by 1. Thursday lands at x 3, and x
                    // 1 and 2 keep their labels but get no points.
                    int count2 = (int) ((mList.get(i).local_date.getTime() - mList.get(i - 1).local_date.getTime()) / (24 * 60 * 60 * 1000));
                    if (count2 > 1) {
                        for (int z = 2; z <= count2; z++) {
                            if (weekDay) {
                                weekList.add(DateStringUtil.getWeekString(mContext, new Date(mList.get(i - 1).local_date.getTime() + (z - 1) * (24 * 60 * 60 * 1000))));
                            } else {
                                weekList.add(DateStringUtil.getDayString(new Date(mList.get(i - 1).local_date.getTime() + (z - 1) * (24 * 60 * 60 * 1000))));
                            }
                        }
                        k += count2 - 1;
                    }
                    if (weekDay) {
                        weekList.add(DateStringUtil.getWeekString(mContext, mList.get(i).local_date));
                    } else {
                        weekList.add(DateStringUtil.getDayString(mList.get(i).local_date));
                    }
                    k++;
                    // The new day's sums start from this reading alone.
                    count = 1;
                    moisture = mList.get(i).moisture;
                    sunlight = mList.get(i).illumination;
                    temperature = mList.get(i).temperature;
                } else {
                    count++;
                    moisture += mList.get(i).moisture;
                    sunlight += mList.get(i).illumination;
                    temperature += mList.get(i).temperature;
                }
            }
            // The last reading closes the final day, which has no later change of day to flush it.
            // An empty list never enters the loop, so all four lists stay empty.
            if (i == mList.size() - 1) {
                sunData.add(new Entry((float) (sunlight / count), k));
                temperData.add(new Entry((int) (temperature / count), k));
                moistureData.add(new Entry((int) (moisture / count * 100f), k));
            }
        }
        sunData.isEmpty();
        temperData.isEmpty();
        moistureData.isEmpty();
        weekList.isEmpty();
    }

    /**
     * One entry per reading at its list position, with no grouping by day; illumination is
     * truncated to an int here, unlike the averaged sunlight in ProcessingDaysSensorData.
     */
    private void ProcessingSensorData(List<SensorData> mList) {
        sunData.clear();
        temperData.clear();
        moistureData.clear();
        for (int i = 0; i < mList.size(); i++) {
            sunData.add(new Entry((int) (mList.get(i).illumination), i));
            temperData.add(new Entry((int) (mList.get(i).temperature), i));
            moistureData.add(new Entry((int) (mList.get(i).moisture * 100f), i));
        }
    }

    /**
     * Draws all five week and month charts from the lists the processing methods filled, building
     * new data objects around weekList for each chart.
     */
    private void setChartDate() {
        setSunDateLine();
        setTemperDateLine();
        setMoistureDate();
        setWater();
        setRainDate();
    }

    //Sun illuminance
    private void setSunDateLine() {
        LineDataSet lineDataSet = new LineDataSet(sunData, "");
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleRadius(3.5f);
        lineDataSet.setColor(0x90FAD027);
        lineDataSet.setCircleColor(0xFFFAD027);
        lineDataSet.setCircleColorHole(0xFFFAD027);
        lineDataSet.setDrawValues(false);
        // Values are printed only with at most 8 points, which the 7-day week allows and the
        // 24-day month does not.
        if (sunData.size() <= 8) {
            lineDataSet.setDrawValues(true);
            lineDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.color_aa));
            lineDataSet.setValueTextSize(11);
        }
        // Zero prints blank; other values are rounded half up to two places through BigDecimal,
        // and the scale is kept, so 3.14159 shows as 3.14 and 1.5 as 1.50.
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value == 0) {
                    return "";
                }
                BigDecimal b = new BigDecimal(value);
                return String.valueOf(b.setScale(2, BigDecimal.ROUND_HALF_UP));
            }
        });
        ArrayList<ILineDataSet> list = new ArrayList<>();
        list.add(lineDataSet);
        LineData lineData = new LineData(weekList, list);
        my_garden_chart_sung.setData(lineData);
        my_garden_chart_sung.animateY(500);
    }

    //temperature
    private void setTemperDateLine() {
        LineDataSet lineDataSet1 = new LineDataSet(temperData, "");
        lineDataSet1.setLineWidth(2.5f);
        lineDataSet1.setCircleRadius(3.5f);
        lineDataSet1.setColor(0x90FA0000);
        lineDataSet1.setCircleColor(0xFFFA0000);
        lineDataSet1.setCircleColorHole(0xFFFA0000);
        lineDataSet1.setDrawValues(false);
        // Same 8-point rule as the sun chart; labels round half up to whole numbers, and a
        // temperature of exactly 0 prints blank.
        if (temperData.size() <= 8) {
            lineDataSet1.setDrawValues(true);
            lineDataSet1.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (value == 0) {
                        return "";
                    }
                    BigDecimal b = new BigDecimal(value);
                    return String.valueOf(b.setScale(0, BigDecimal.ROUND_HALF_UP));
                }
            });
            lineDataSet1.setValueTextColor(ContextCompat.getColor(this, R.color.color_aa));
            lineDataSet1.setValueTextSize(11);
        }
        ArrayList<ILineDataSet> list1 = new ArrayList<>();
        list1.add(lineDataSet1);
        LineData lineData1 = new LineData(weekList, list1);
        my_garden_chart_tempera.setData(lineData1);
        my_garden_chart_tempera.animateY(500);
    }

    //moisture
    private void setMoistureDate() {
        // Drawn as a filled area without circles; the entries already hold whole percent values,
        // so the labels show them unchanged.
        LineDataSet lineDataSet2 = new LineDataSet(moistureData, "");
        lineDataSet2.setColor(ContextCompat.getColor(mContext, R.color.chart_moisture_green));
        lineDataSet2.setDrawValues(false);
        lineDataSet2.setDrawCircles(false);
        lineDataSet2.setDrawFilled(true);
        lineDataSet2.setFillColor(ContextCompat.getColor(mContext, R.color.chart_moisture_light_green));
        if (moistureData.size() <= 8) {
            lineDataSet2.setDrawValues(true);
            lineDataSet2.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (value == 0) {
                        return "";
                    }
                    BigDecimal b = new BigDecimal(value);
                    return String.valueOf(b.setScale(0, BigDecimal.ROUND_HALF_UP));
                }
            });
            lineDataSet2.setValueTextColor(ContextCompat.getColor(this, R.color.color_aa));
            lineDataSet2.setValueTextSize(11);
        }
        ArrayList<ILineDataSet> list2 = new ArrayList<>();
        list2.add(lineDataSet2);
        LineData lineData2 = new LineData(weekList, list2);
        my_garden_chart_lin.setData(lineData2);
        my_garden_chart_lin.animateY(500);
    }

    /**
     * irrigation
     */
    public void setWater() {
        BarDataSet barDataSet = new BarDataSet(waterData, "");
        barDataSet.setDrawValues(false);
        barDataSet.setColor(0x9023BBFE);
        if (waterData.size() <= 8) {
            barDataSet.setDrawValues(true);
            barDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (value == 0) {
                        return "";
                    }
                    // Converting back through doubleValue drops trailing zeros, so 1.5 prints as
                    // 1.5 here, where the sun chart prints 1.50.
                    return String.valueOf(new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                }
            });
            barDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.color_aa));
            barDataSet.setValueTextSize(11);
        }
        ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
        barDataSets.add(barDataSet);
        BarData barData = new BarData(weekList, barDataSets);
        barData.setGroupSpace(80f);
        my_garden_chart_bar_watering.setData(barData);
        my_garden_chart_bar_watering.animateY(500);
    }

    /**
     * rain
     */
    public void setRainDate() {
        // Same formatting and 8-point rule as setWater, applied to the rainfall series and chart.
        BarDataSet barDataSet1 = new BarDataSet(rainData, "");
        barDataSet1.setDrawValues(false);
        barDataSet1.setColor(0x9087CEFA);
        if (rainData.size() <= 8) {
            barDataSet1.setDrawValues(true);
            barDataSet1.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (value == 0) {
                        return "";
                    }
                    return String.valueOf(new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                }
            });
            barDataSet1.setValueTextColor(ContextCompat.getColor(this, R.color.color_aa));
            barDataSet1.setValueTextSize(11);
        }
        ArrayList<IBarDataSet> barDataSets1 = new ArrayList<>();
        barDataSets1.add(barDataSet1);
        BarData barData1 = new BarData(weekList, barDataSets1);
        barData1.setGroupSpace(80f);
        my_garden_chart_bar_rain.setData(barData1);
        my_garden_chart_bar_rain.animateY(500);
    }

    /**
     * Styles the live tab as the filled left tab and hides the AM/PM row.
     */
    private void visibleLive() {
        my_garden_live.setBackgroundResource(R.drawable.tab_left_green_full);
        my_garden_live.setTextColor(ContextCompat.getColor(this, R.color.white_fe));
        my_garden_oneDay.setVisibility(View.GONE);
    }
    //day Color change
    public void visibleDay() {
        my_garden_text_day.setBackgroundResource(R.drawable.tab_mid_green_full);
        my_garden_text_day.setTextColor(ContextCompat.getColor(this, R.color.white_fe));
        my_garden_text_day.setVisibility(View.VISIBLE);
        garden_mp_day_text.setVisibility(View.VISIBLE);
        my_garden_oneDay.setVisibility(View.VISIBLE);
    }
    //week Color change
    public void visibleWeek() {
        garden_mp_week_text.setVisibility(View.VISIBLE);
        // With no sensors the week tab is the leftmost visible tab and takes the left-shaped
        // background; otherwise it sits in the middle.
        if (listZoneOfSensor.size() == 0) {
            my_garden_text_week.setBackgroundResource(R.drawable.tab_left_green_full);
        } else {
            my_garden_text_week.setBackgroundResource(R.drawable.tab_mid_green_full);
        }
        my_garden_text_week.setTextColor(ContextCompat.getColor(this, R.color.white_fe));
        my_garden_oneDay.setVisibility(View.GONE);
    }
    //month Color change
    public void visibleMonth() {
        garden_mp_month_text.setVisibility(View.VISIBLE);
        my_garden_text_month.setBackgroundResource(R.drawable.tab_right_green_full);
        my_garden_text_month.setTextColor(ContextCompat.getColor(this, R.color.white_fe));
        my_garden_oneDay.setVisibility(View.GONE);
    }

    /**
     * The two half-day buttons are styled as a pair: the chosen one filled, the other empty and
     * gray.
     */
    private void visiblePM() {
        my_garden_pm_day.setBackgroundResource(R.drawable.tab_right_gray_full);
        my_garden_pm_day.setTextColor(ContextCompat.getColor(this, R.color.white_fe));
        my_garden_am_day.setBackgroundResource(R.drawable.tab_left_gray_empty);
        my_garden_am_day.setTextColor(ContextCompat.getColor(this, R.color.color_92));
    }

    private void visibleAM() {
        my_garden_am_day.setBackgroundResource(R.drawable.tab_left_gray_full);
        my_garden_am_day.setTextColor(ContextCompat.getColor(this, R.color.white_fe));
        my_garden_pm_day.setBackgroundResource(R.drawable.tab_right_gray_empty);
        my_garden_pm_day.setTextColor(ContextCompat.getColor(this, R.color.color_92));
    }

    /**
     * Resets every tab to its empty style and hides the week and month headers. With sensors the
     * live and day headers become INVISIBLE and keep their space; without sensors they stay GONE
     * from onCreate.
     */
    protected void initColor() {
        my_garden_live.setBackgroundResource(R.drawable.tab_left_green_empty);
        my_garden_live.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        my_garden_text_day.setBackgroundResource(R.drawable.tab_mid_green_empty);
        my_garden_text_day.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        if (listZoneOfSensor.size() == 0) {
            my_garden_text_week.setBackgroundResource(R.drawable.tab_left_green_empty);
        } else {
            my_garden_text_week.setBackgroundResource(R.drawable.tab_mid_green_empty);
            garden_mp_live_text.setVisibility(View.INVISIBLE);
            garden_mp_day_text.setVisibility(View.INVISIBLE);
        }
        my_garden_text_week.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        my_garden_text_month.setBackgroundResource(R.drawable.tab_right_green_empty);
        my_garden_text_month.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        garden_mp_week_text.setVisibility(View.INVISIBLE);
        garden_mp_month_text.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds one slot per hour from 0 to the smaller of lastHour and 11, taking the first reading
     * in list order whose hour matches. An hour with no reading gets a new default SensorData, so
     * later slots keep their positions. With lastHour 15 this gives 12 slots; an empty
     * sensorDataList gives none.
     */
    private void setAMofDatas() {
        List<SensorData> listAD = new ArrayList<>();
        int hour = lastHour;
        if (lastHour > 11) {
            hour = 11;
        }
        if (sensorDataList.size() > 0) {
            for (int i = 0; i <= hour; i++) {
                boolean add = false;
                for (int j = 0; j < sensorDataList.size(); j++) {
                    if (DateStringUtil.getHourInt(sensorDataList.get(j).local_time) == i) {
                        listAD.add(sensorDataList.get(j));
                        add = true;
                        break;
                    }
                }
                if (!add) {
                    SensorData sensorData = new SensorData();
                    sensorData.illumination = 0f;
                    sensorData.temperature = 0f;
                    sensorData.moisture = 0f;
                    listAD.add(new SensorData());
                }
            }
        }
        setPieChartView(listAD);
    }

    /**
     * Same slotting for hours 12 to lastHour. When lastHour is 11 or less the loop never runs and
     * the pie charts get an empty list; lastHour 15 gives 4 slots.
     */
    private void setPMofDatas() {
        List<SensorData> int_list = new ArrayList<>();
        int start = 12;
        for (int i = start; i <= lastHour; i++) {
            boolean add = false;
            for (int j = 0; j < sensorDataList.size(); j++) {
                if (DateStringUtil.getHourInt(sensorDataList.get(j).local_time) == i) {
                    int_list.add(sensorDataList.get(j));
                    add = true;
                    break;
                }
            }
            if (!add) {
                SensorData sensorData = new SensorData();
                sensorData.illumination = 0f;
                sensorData.temperature = 0f;
                sensorData.moisture = 0f;
                int_list.add(new SensorData());
            }
        }
        setPieChartView(int_list);
    }


    /**
     * A new PieChartView is made on each call; each chart is initialised, then given the same
     * hourly list with its own colour.
     */
    private void setPieChartView(List<SensorData> listED) {
        PieChartView pieChartView = new PieChartView(getApplicationContext());
        pieChartView.initView(item_my_garden_sunlight_pieChart);
        pieChartView.initView(item_my_garden_temperature_pieChart);
        pieChartView.initView(item_my_garden_moisture_pieChart);
        pieChartView.setData(item_my_garden_sunlight_pieChart, listED, 0xFFFFFF00);
        pieChartView.setData(item_my_garden_temperature_pieChart, listED, 0xFFFF0000);
        pieChartView.setData(item_my_garden_moisture_pieChart, listED, 0xFF0000FF);
    }

    /**
     * Stops the timer so countDown sends no more requests, and leaves the MQTT topic only when
     * setLiveView has set sensorSerial.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
        if (!TextUtils.isEmpty(sensorSerial)) {
            MqttAPI.unSubscribe(sensorSerial);
        }
    }

    /**
     * Each visit re-initialises the three live charts and redraws the points collected so far. The
     * timer and the introduction dialog are created only while mTimer is null, so only on the
     * first visit. Every visit subscribes to the first sensor's topic, requests an update and
     * replaces the message callback. The new callback passes the dialog to SpriteUtils.hideDialog,
     * flags the reply for countDown and appends the reading.
     */
    private void setLiveView() {
        initSensorChartSet();
        setSensorChartData();
        if (mTimer == null) {
            initTimerTask();
            promptDialog = new PromptDialog(ZoneDataActivity.this, R.style.dialog, R.drawable.
                    sensor_press_button, getString(R.string.realtimeDataIntroductionTitle),
                    getString(R.string.realtimeDataIntroductionDescriptions), new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            promptDialog.show();
        }
        sensorSerial = listZoneOfSensor.get(0).serial;
        MqttAPI.subscribeToTopic(sensorSerial);
        MqttAPI.notifySensorDataUpdate(sensorSerial);
        MqttAPI.setMqttCallbackMessage(new MqttConnection.callbackMqttMessageListener() {
            @Override
            public void onSuccess(String topic, String action, String source, String params) {
                SpriteUtils.hideDialog(promptDialog);
                replyMqttToSensor = true;
                showSensorData(params);
            }

            @Override
            public void onFailure(String sensorId, Throwable cause) {

            }

            @Override
            public void onFailNetwork(VolleyError error) {

            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

            }
        });
    }

    /**
     * A running timer is stopped first, so only one countDown schedule exists. The first tick
     * comes after one second, then one each second, on the Timer's own background thread.
     */
    private void initTimerTask() {
        if (mTimer != null) {
            stopTimer();
        }
        secondCount = MQTT_TIMEOUT;
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                countDown();
            }
        };
        mTimer.schedule(mTask, 1000, 1000);
    }

    /**
     * Uses a local InitChart rather than the field and sets up all three live charts with the
     * month flag true; the temperature chart's third argument is -30f for non-US units and 0f for
     * US.
     */
    private void initSensorChartSet() {
        InitChart initChart = new InitChart();
        initChart.initLineChart(sensor_sunlight_chart, true, 0f);
        if (User.get().unit != User.Unit.US) {
            initChart.initLineChart(sensor_temp_chart, true, -30f);
        } else {
            initChart.initLineChart(sensor_temp_chart, true, 0f);
        }
        initChart.initLineChart(sensor_moisture_chart, true, 0f);
    }

    private void setSensorChartData() {
        setSensorSunDataLine();
        setSensorTemperDataLine();
        setSensorMoistureData();
    }

    private void setSensorSunDataLine() {
        LineDataSet lineDataSet = new LineDataSet(sensorSunData, "");
        lineDataSet.setLineWidth(2.5f);
        lineDataSet.setCircleRadius(3.5f);
        lineDataSet.setColor(0x90FAD027);
        lineDataSet.setCircleColor(0xFFFAD027);
        lineDataSet.setCircleColorHole(0xFFFAD027);
        // Live values are always printed, in white, rounded half up to whole numbers, with zero
        // shown blank; x labels come from indexList.
        lineDataSet.setDrawValues(true);
        lineDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.white_fe));
        lineDataSet.setValueTextSize(11);

        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value == 0.0f) {
                    return "";
                }
                BigDecimal b = new BigDecimal(value);
                return String.valueOf(b.setScale(0, BigDecimal.ROUND_HALF_UP));
            }
        });
        ArrayList<ILineDataSet> list = new ArrayList<>();
        list.add(lineDataSet);
        LineData lineData = new LineData(indexList, list);
        sensor_sunlight_chart.setData(lineData);
        sensor_sunlight_chart.animateY(500);
    }

    private void setSensorTemperDataLine() {
        LineDataSet lineDataSet1 = new LineDataSet(sensorTemperData, "");
        lineDataSet1.setLineWidth(2.5f);
        lineDataSet1.setCircleRadius(3.5f);
        lineDataSet1.setColor(0x90FA0000);
        lineDataSet1.setCircleColor(0xFFFA0000);
        lineDataSet1.setCircleColorHole(0xFFFA0000);
        // Same value rules as the live sun chart, applied to temperature.
        lineDataSet1.setDrawValues(true);
        lineDataSet1.setValueTextColor(ContextCompat.getColor(this, R.color.white_fe));
        lineDataSet1.setValueTextSize(11);
        lineDataSet1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value == 0.0f) {
                    return "";
                }
                BigDecimal b = new BigDecimal(value);
                return String.valueOf(b.setScale(0, BigDecimal.ROUND_HALF_UP));
            }
        });
        ArrayList<ILineDataSet> list1 = new ArrayList<>();
        list1.add(lineDataSet1);
        LineData lineData1 = new LineData(indexList, list1);
        sensor_temp_chart.setData(lineData1);
        sensor_temp_chart.animateY(500);
    }

    private void setSensorMoistureData() {
        LineDataSet lineDataSet2 = new LineDataSet(sensorMoistureData, "");
        lineDataSet2.setColor(ContextCompat.getColor(mContext, R.color.chart_moisture_green));
        // Same value rules as the live sun chart, drawn as a filled area without circles.
        lineDataSet2.setDrawValues(true);
        lineDataSet2.setDrawCircles(false);
        lineDataSet2.setDrawFilled(true);
        lineDataSet2.setFillColor(ContextCompat.getColor(mContext, R.color.chart_moisture_light_green));
        lineDataSet2.setValueTextColor(ContextCompat.getColor(this, R.color.white_fe));
        lineDataSet2.setValueTextSize(11);
        lineDataSet2.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (value == 0.0f) {
                    return "";
                }
                BigDecimal b = new BigDecimal(value);
                return String.valueOf(b.setScale(0, BigDecimal.ROUND_HALF_UP));
            }
        });
        ArrayList<ILineDataSet> list2 = new ArrayList<>();
        list2.add(lineDataSet2);
        LineData lineData2 = new LineData(indexList, list2);
        sensor_moisture_chart.setData(lineData2);
        sensor_moisture_chart.animateY(500);
    }

    /**
     * Parses one MQTT payload and appends it as a new point on each live chart. Malformed JSON is
     * logged and dropped, and a null result is dropped too, so liveIndex advances only for
     * readings that were added.
     */
    private void showSensorData(String message) {
        SensorRealTimeData realTimeData;
        try {
            realTimeData = SensorRealTimeData.fromJson(message);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.toString());
            return;
        }
        if (realTimeData == null) {
            return;
        }
        // When the serial matches a known sensor, raw fields are converted with its model.
        // Moisture becomes a percentage from m_l, m_u, sl_model_b and sl_model_k, illumination is
        // passed through getSunlightKlux, and temperature is turned into Fahrenheit for US users.
        // An unknown serial keeps the raw values.
        Sensor sensor = Sensor.getBySerial(sensorSerial);
        if (sensor != null) {
            realTimeData.moisture = sensor.getMoisturePercent(realTimeData.m_l, realTimeData.m_u, sensor.sl_model_b, sensor.sl_model_k);
            realTimeData.i = sensor.getSunlightKlux(realTimeData.i);
            if (unit.equals(User.Unit.US)) {
                realTimeData.t = sensor.getTemperatureInF(realTimeData.t);
            }
        }
        // Every series is added at the same liveIndex, so the three live charts stay the same length
        // as indexList.
        sensorSunData.add(new Entry(realTimeData.i, liveIndex));
        sensorTemperData.add(new Entry(realTimeData.t, liveIndex));
        sensorMoistureData.add(new Entry(realTimeData.moisture, liveIndex));
        indexList.add(String.valueOf(liveIndex));
        // Keep only the latest readings and re-index them from zero
        if (sensorSunData.size() > SHOW_DATA_COUNT) {
            sensorSunData.remove(0);
            sensorTemperData.remove(0);
            sensorMoistureData.remove(0);
            indexList.remove(0);
            // Once the oldest reading is dropped, x indices are rewritten to 0 through 9, while
            // indexList keeps its stored labels. On the eleventh reading (liveIndex 10) the points
            // move to x 0 through 9 and the labels read 1 through 10.
            for (int i = 0; i < SHOW_DATA_COUNT; i++) {
                sensorSunData.get(i).setXIndex(i);
                sensorTemperData.get(i).setXIndex(i);
                sensorMoistureData.get(i).setXIndex(i);
            }
        }
        // The axis top is the truncated maximum plus one, so a maximum of 23.7 gives 24; because
        // getMaxValue starts from 0, all-negative temperatures give a top of 1.
        sensor_sunlight_chart.getAxisLeft().setAxisMaxValue((int) getMaxValue(sensorSunData) + 1);
        // notifyDataSetChanged before invalidate makes the chart recompute from the grown series
        // before it redraws.
        sensor_sunlight_chart.notifyDataSetChanged();
        sensor_sunlight_chart.invalidate();

        sensor_temp_chart.getAxisLeft().setAxisMaxValue((int) getMaxValue(sensorTemperData) + 1);
        sensor_temp_chart.notifyDataSetChanged();
        sensor_temp_chart.invalidate();

        sensor_moisture_chart.getAxisLeft().setAxisMaxValue((int) getMaxValue(sensorMoistureData) + 1);
        sensor_moisture_chart.notifyDataSetChanged();
        sensor_moisture_chart.invalidate();
        // Incremented last, so the label and x index above used the current count and the next
        // reading takes the following one.
        liveIndex++;
    }

    /**
     * Both references are cleared so that a null mTimer again means no schedule is running, which
     * setLiveView and initTimerTask test.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
        }
    }

    /**
     * Runs once a second. Each tick either lowers secondCount or, once it has reached 0, resends
     * the request and restores it to MQTT_TIMEOUT. With no replies that means one request every 11
     * seconds: 10 ticks count down to 0 and the 11th resends. A reply flagged by the MQTT callback
     * is answered on the next counting tick with a new request, and the count is not reset.
     */
    private void countDown() {
        if (secondCount <= 0) {
            secondCount = MQTT_TIMEOUT;
            MqttAPI.notifySensorDataUpdate(sensorSerial);
        } else {
            secondCount--;
            if (replyMqttToSensor) {
                MqttAPI.notifySensorDataUpdate(sensorSerial);
                replyMqttToSensor = false;
            }
        }
    }

    /**
     * Largest y value with 0 as the floor, so an empty list or all-negative values give 0.
     */
    private float getMaxValue(List<Entry> yValues) {
        float maxVal = 0;
        for (Entry entry : yValues) {
            if (entry.getVal() > maxVal) {
                maxVal = entry.getVal();
            }
        }
        return maxVal;
    }

    /**
     * Smallest y value with 100 as the ceiling, so an empty list or values all above 100 give 100.
     */
    private float getMinValue(List<Entry> yValues) {
        float minVal = 100;
        for (Entry entry : yValues) {
            if (entry.getVal() < minVal) {
                minVal = entry.getVal();
            }
        }
        return minVal;
    }
}
