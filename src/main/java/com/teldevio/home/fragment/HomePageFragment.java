/*
 * Drives the home screen for the currently selected device group: the group switcher in the title
 * bar, weather, next and last run or sync, a status menu (Wi-Fi state, enable switch or battery,
 * water now, rain delay) and the zone grid. EventBus messages trigger partial or full redraws.
 * While the fragment is hidden, the strongest pending redraw is kept in updateLevel and replayed
 * when it is shown again. For a single, non-virtual device the fragment asks MQTT for the device's
 * status and starts a one-second countdown from SpriteConfig.mqttTimeout. If no network or status
 * event reaches loadDeviceStatusUi to stop the countdown first, the timeout handler marks the
 * master device offline or sleeping.
 */
package com.teldevio.home.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.activity.DeviceGroupListActivity;
import com.teldevio.home.activity.NotificationActivity;
import com.teldevio.home.activity.SelectItemViewControllerActivity;
import com.teldevio.home.activity.SetupDeviceActivity;
import com.teldevio.home.activity.UserManualActivity;
import com.teldevio.home.activity.WaterNowActivity;
import com.teldevio.home.activity.WebSupportActivity;
import com.teldevio.home.activity.ZoneDetailsActivity;
import com.teldevio.home.activity.ZonesActivity;
import com.teldevio.home.adapter.HomeTopAdapter;
import com.teldevio.home.adapter.HomeWeatherAdapter;
import com.teldevio.home.adapter.MyGardenAdapter;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.Info;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Weather;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.ReloadAllUtil;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.UnitManager;
import com.teldevio.home.utils.ViewUtil;
import com.teldevio.home.view.HomeInfoDialog;
import com.teldevio.home.view.PromptDialog;
import com.teldevio.home.view.WrapContentGridView;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @info 首页
 *
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "HomePageFragment";
    /**
     * Set to this fragment in onCreateView, so it refers to whichever instance most recently
     * created its view.
     */
    public static HomePageFragment instance;
    /**
     * Taken from the container in onCreateView, and used afterwards for dialogs, adapters,
     * animations and intents.
     */
    Context context;
    @BindView(R.id.home_back)
    ImageButton home_back;
    @BindView(R.id.home_title_layout)
    RelativeLayout home_title_layout;
    @BindView(R.id.home_title_list)
    ListView home_title_list;
    @BindView(R.id.home_title_text)
    TextView home_title_text;
    @BindView(R.id.home_title_image)
    ImageView home_title_image;
    @BindView(R.id.home_notification)
    ImageView home_notify;
    @BindView(R.id.home_help)
    ImageView home_help;
    @BindView(R.id.home_device_info)
    LinearLayout home_device_info;
    @BindView(R.id.home_addDevices)
    ImageButton home_addDevices;
    @BindView(R.id.home_support_view)
    LinearLayout home_support_view;
    @BindView(R.id.home_support_add)
    CardView home_support_add;
    @BindView(R.id.home_support_guide)
    CardView home_support_guide;
    @BindView(R.id.home_support_feature)
    CardView home_support_feature;
    @BindView(R.id.home_support_video)
    CardView home_support_video;
    @BindView(R.id.home_support_setup)
    CardView home_support_setup;
    @BindView(R.id.home_setup_zone)
    CardView home_setup_zone;
    @BindView(R.id.home_weather_layout)
    RelativeLayout home_weather_layout;
    @BindView(R.id.home_city)
    TextView home_city;
    @BindView(R.id.home_next_run_text)
    TextView next_run_text;
    @BindView(R.id.home_next_run_value)
    TextView next_run_value;
    @BindView(R.id.home_last_run)
    TextView home_last_run;
    @BindView(R.id.home_menu_layout)
    LinearLayout home_menu_layout;
    @BindView(R.id.status_view)
    RelativeLayout status_view;
    @BindView(R.id.status_progress_bar)
    ProgressBar status_progress_bar;
    @BindView(R.id.status_icon)
    ImageView status_icon;
    @BindView(R.id.status_text)
    TextView status_text;
    @BindView(R.id.battery_standby_view)
    RelativeLayout battery_standby_view;
    @BindView(R.id.battery_icon)
    ImageView battery_icon;
    @BindView(R.id.battery_standy_text)
    TextView battery_standy_text;
    @BindView(R.id.enabled_switch)
    Switch enabled_switch;
    @BindView(R.id.rain_delay_view)
    RelativeLayout rain_delay_view;
    @BindView(R.id.water_now_view)
    RelativeLayout water_now_view;
    @BindView(R.id.water_now_icon)
    ImageView water_now_icon;
    @BindView(R.id.water_now_text)
    TextView water_now_text;
    @BindView(R.id.home_zone_list)
    GridView home_zone_list;
    /**
     * Created lazily by initZoneList. Device add and delete events reset it to null so that the
     * next initZoneList builds a fresh adapter instead of only notifying the old one.
     */
    MyGardenAdapter myGardenAdapter;
    @BindView(R.id.home_list_loading)
    View home_list_loading;
    @BindView(R.id.home_loading)
    View home_loading;
    @BindView(R.id.home_weather_img)
    ImageView home_weather_img;
    @BindView(R.id.home_weather_name)
    TextView home_weather_name;
    @BindView(R.id.home_device_img)
    ImageView home_device_img;
    @BindView(R.id.home_help_rl)
    RelativeLayout home_help_rl;
    @BindView(R.id.home_schedule_rl)
    RelativeLayout home_schedule_rl;
    HomeWeatherAdapter homeWeatherAdapter;
    @BindView(R.id.home_weather_list)
    WrapContentGridView home_weather_list;
    @BindView(R.id.home_precip_prob)
    TextView home_precip_prob;
    @BindView(R.id.home_humidity_wind)
    TextView home_humidity_wind;
    @BindView(R.id.home_temp_high)
    TextView home_temp_high;
    @BindView(R.id.home_temp_low)
    TextView home_temp_low;
    @BindView(R.id.material_style_ptr_frame)
    PtrFrameLayout mPtrFrameLayout;
    /**
     * Rebuilt each time topOff opens the group list. onItemClick reads the tapped group from it,
     * so the list must have been opened through topOff first.
     */
    HomeTopAdapter homeTopAdapter;
    /**
     * Holds the group-switch progress dialog, so that the success and error callbacks of
     * setAsCurrent in onItemClick can dismiss it later.
     */
    MaterialDialog progressDialog;
    /**
     * The countdown task that is currently scheduled, or null. Its timeout handler compares this
     * field with itself to find out whether it has been replaced or stopped.
     */
    private TimerTask task;
    /**
     * Null means no countdown is running; onHiddenChanged only starts an automatic status request
     * in that case. The constructor creates a Timer, so the field stays non-null until
     * stopHomeTimer runs for the first time.
     */
    private Timer deviceStatusTimer;
    /**
     * Countdown ticks left, decremented once per timer run on the Timer thread. Worked example:
     * with a timeout of 10, the first run at 100 ms leaves 9, and the tenth run, at about 9100 ms,
     * reaches 0 and fires the timeout handler.
     */
    public int recLen = SpriteConfig.mqttTimeout;
    private Unbinder unbinder;
    /**
     * Re-read from CurrentDeviceGroup.getCurrent() at most refresh points. It can be null when no
     * group is selected, which several methods check for.
     */
    private CurrentDeviceGroup currentDeviceGroup;
    /**
     * Refreshed from the group by initView, initDeviceStatusTask and loadDeviceStatusUi(true). The
     * countdown's timeout handler changes its status in place.
     */
    private Device masterDevice;
    /**
     * Set when a pull-to-refresh begins. The next network-status event then skips initView and
     * clears the flag; initDeviceView clears it as well.
     */
    private boolean pullToRefresh = false;
    private Handler mHandler;
    /**
     * Posted to mHandler from onCreateView, so that the whole view setup runs as a later
     * main-thread message rather than inside onCreateView.
     */
    private Runnable mLoadingRunnable = new Runnable() {

        @Override
        public void run() {
            setupView();
        }
    };
    /**
     * The pending redraw recorded while the fragment is hidden. Events only ever raise it, and
     * onHiddenChanged replays it and then resets it to NONE.
     */
    private UpdateLevel updateLevel;
    /**
     * These four rain-delay views are bound each time showRainDelayDialog builds its dialog. The
     * text watcher and addRainDelayRestriction read them afterwards.
     */
    private CheckBox rainDelayCheck;
    private EditText rainDelayEdit;
    private View rainDelayAction;
    private TextView rainDelayWarn;

    public HomePageFragment() {
        updateLevel = UpdateLevel.NONE;
        mHandler = new Handler();
        deviceStatusTimer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);
        SpriteUtils.setStatusBarUpper(getActivity(), R.color.colorPrimary);
        unbinder = ButterKnife.bind(this, view);
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();

        // The container must be non-null here; a null container would make this call throw before
        // EventBus registration.
        context = container.getContext();
        instance = this;
        // Registration is paired with the unregister in onDestroyView. Without that pairing,
        // events would keep reaching this fragment after its views were unbound.
        EventBus.getDefault().register(this);
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(mLoadingRunnable);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replays the redraw recorded while hidden. LEVEL1 updates the schedule text and zones. LEVEL2
     * adds the status menu. LEVEL3 rebuilds the whole view plus status. LEVEL4 rebuilds the whole
     * view and the device section, which may itself start a new MQTT status request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "fragment hidden: " + hidden);
        if (!hidden) {
            SpriteUtils.setStatusBarUpper(getActivity(), R.color.colorPrimary);
            //re-get data
            Log.i(TAG, "update level: " + updateLevel);
            if (updateLevel != UpdateLevel.NONE) {
                switch (updateLevel) {
                    case LEVEL1:
                        updateScheduleInfo();
                        break;
                    case LEVEL2:
                        updateScheduleInfo();
                        loadDeviceStatusUi(true);
                        break;
                    case LEVEL3:
                        initView();
                        loadDeviceStatusUi(true);
                        break;
                    case LEVEL4:
                        initView();
                        initDeviceView();
                        break;
                    default:
                        break;
                }
            }
            //auto update device entity info
            if (currentDeviceGroup != null &&
                    currentDeviceGroup.device_num == 1 &&
                    updateLevel.toValue() <= UpdateLevel.LEVEL3.toValue() &&
                    deviceStatusTimer == null &&
                    MqttAPI.isReady() &&
                    currentDeviceGroup.status() != Device.DeviceStatus.ONLINE &&
                    currentDeviceGroup.status() != Device.DeviceStatus.STANDBY &&
                    !currentDeviceGroup.isVirtual()) {
                // A fresh status request is started only when all of these hold: exactly one real
                // device, no redraw above LEVEL3 (LEVEL4 already went through initDeviceView), no
                // countdown running, MQTT ready, and a status that is neither ONLINE nor STANDBY.
                initDeviceStatus();
            }
            // Cleared only after the replay and the auto-update check above, because that check
            // still reads the recorded level.
            updateLevel = UpdateLevel.NONE;
        }

    }

    /**
     * stopHomeTimer runs after unbinding; its grid refresh is posted through getActivity(), so the
     * activity must still be reachable at this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        stopHomeTimer();
    }

    /**
     * Installs the MQTT message listener each time the fragment starts. Every handler in the
     * listener it installs is empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        setMqttCallback();
    }

    /**
     * Dispatches on the message text compared with string resources, on the main thread. While
     * hidden, most branches only raise updateLevel and return; the notification branch runs even
     * while hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent event) {
        String receiveMsg = event.getMessage();
        Log.i(TAG, "receive msg: " + receiveMsg + " is hidden: " + isHidden());
        if (receiveMsg.equals(getString(R.string.intent_need_load_all_view))) {
            if (isHidden()) {
                updateLevel = UpdateLevel.LEVEL4;
                return;
            }
            initView();
            initDeviceView();
        } else if (receiveMsg.equals(getString(R.string.intent_key_delete_device)) ||
                receiveMsg.equals(getString(R.string.intent_key_add_device))) {
            // Clearing the adapter forces initZoneList to build a new one for the changed device
            // set, whether now or at the LEVEL4 replay.
            myGardenAdapter = null;
            if (isHidden()) {
                updateLevel = UpdateLevel.LEVEL4;
                return;
            }
            initView();
            initDeviceView();
        } else if (receiveMsg.equals(getString(R.string.intent_key_network_status))) {
            currentDeviceGroup = CurrentDeviceGroup.getCurrent();
            if (isHidden()) {
                //update level 3
                if (updateLevel.toValue() < UpdateLevel.LEVEL3.toValue()) {
                    updateLevel = UpdateLevel.LEVEL3;
                }
                return;
            }
            if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
                if (myGardenAdapter != null) {
                    myGardenAdapter.notifyDataSetChanged();
                    ViewUtil.setGridViewHeightBasedOnChildren(home_zone_list);
                }
            }
            // loadDeviceStatusUi first stops any running countdown, so a network-status message
            // also ends an outstanding status request before the status menu is redrawn.
            loadDeviceStatusUi(true);
            // During pull-to-refresh, the refresh callback rebuilds the views itself. This event
            // then only redraws the device status and consumes the flag.
            if (!pullToRefresh) {
                //reload all view except device information except device run status when pull to refresh only.
                initView();
            } else {
                pullToRefresh = false;
            }
        } else if (receiveMsg.equals(getString(R.string.intent_key_device_status))) {
            if (isHidden()) {
                // A device-status change needs both the schedule text and the status menu, so
                // LEVEL2 is the minimum recorded for it.
                if (updateLevel.toValue() < UpdateLevel.LEVEL2.toValue()) {
                    updateLevel = UpdateLevel.LEVEL2;
                }
                return;
            }
            updateScheduleInfo();
            loadDeviceStatusUi(true);
        } else if (receiveMsg.equals(getString(R.string.intent_need_load_schedule_view)) || receiveMsg.equals(getString(R.string.key_zone_update))) {
            if (isHidden()) {
                if (updateLevel.toValue() < UpdateLevel.LEVEL1.toValue()) {
                    updateLevel = UpdateLevel.LEVEL1;
                }
                return;
            }
            updateScheduleInfo();
        } else if (receiveMsg.equals(getString(R.string.key_notify_receive)) || receiveMsg.equals(getString(R.string.key_notify_all_read))) {
            // Reloads the group data so that the notification count is current before the bell
            // icon is redrawn. A failed load leaves the icon unchanged.
            CurrentDeviceGroup.load(v -> {
                currentDeviceGroup = CurrentDeviceGroup.getCurrent();
                setupNotificationBar();
            }, e -> {

            });
        }
    }

    /**
     * Ranks pending redraws. Callers compare toValue() so that the highest requested level wins,
     * and each level includes the work of the levels below it, apart from LEVEL4 swapping the
     * status redraw for initDeviceView.
     */
    enum UpdateLevel {
        NONE(0),
        LEVEL1(1),
        LEVEL2(2),
        LEVEL3(3),
        LEVEL4(4);
        private int val;

        UpdateLevel(int _val) {
            val = _val;
        }

        public int toValue() {
            return val;
        }
    }

    /**
     * ===========init method ==============
     */
    private void setMqttCallback() {
        MqttAPI.setMqttCallbackMessage(new MqttConnection.callbackMqttMessageListener() {
            @Override
            public void connectComplete(boolean reconnect, String serverUri) {

            }

            @Override
            public void onFailNetwork(VolleyError error) {

            }

            @Override
            public void onFailure(String deviceSerial, Throwable throwable) {

            }

            @Override
            public void onSuccess(String topic, String action, String source, String params) {

            }
        });
    }

    /**
     * initListener and initView need the views bound in onCreateView, which is why this runs from
     * the posted runnable. initDeviceView comes last because it relies on currentDeviceGroup and
     * masterDevice as set by initView.
     */
    private void setupView() {
        initUpdate();
        initListener();
        initView();
        initDeviceView();
    }

    /**
     * Configures the pull-to-refresh header: a single green spinner colour, full width with
     * wrapped height, and 15 dp top and 10 dp bottom padding. The spinner is shown for at least
     * 1000 ms and closes over 1000 ms.
     */
    private void initUpdate() {
        MaterialHeader header = new MaterialHeader(context);
        int[] colors = new int[]{0xFF41BC55};
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, LocalDisplay.dp2px(15), 0, LocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);

        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(1000);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            // Refresh is allowed only when a ScrollView content is scrolled to the very top; any
            // other content view allows it at once. The content must be a ViewGroup for the cast
            // to succeed.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                ViewGroup vg = (ViewGroup) content;
                if (vg instanceof ScrollView) {
                    return vg.getScrollY() == 0;
                }
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                home_loading.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new MessageEvent(getString(R.string.key_show_loading)));
                pullToRefresh = true;
                //get weather & reload series view
                WebAPI.loadIndex(currentDeviceGroup != null ? currentDeviceGroup.id : -1, (v) -> {

                    //reload view
                    initView();
                    mPtrFrameLayout.refreshComplete();
                    setupNotificationBar();
                    initDeviceView();
                    home_loading.setVisibility(View.GONE);
                    EventBus.getDefault().post(new MessageEvent(getString(R.string.key_hidden_loading)));
                    EventBus.getDefault().post(new MessageEvent(getString(R.string.key_all_data_reload)));
                }, (e) -> {
                    // The null checks cover a failure that arrives after the views have been
                    // unbound.
                    ToastUtil.showException(context, e);
                    if (home_loading != null) {
                        home_loading.setVisibility(View.GONE);
                    }
                    EventBus.getDefault().post(new MessageEvent(context.getString(R.string.key_hidden_loading)));
                    if (mPtrFrameLayout != null) {
                        mPtrFrameLayout.refreshComplete();
                    }
                });

            }
        });
    }

    /**
     * The bell is red whenever the current group reports at least one new notification; with no
     * group it stays white.
     */
    private void setupNotificationBar() {
        if (currentDeviceGroup != null && currentDeviceGroup.getInfo().new_notification_num > 0) {
            home_notify.setImageResource(R.drawable.notification_red);
        } else {
            home_notify.setImageResource(R.drawable.notification_white);
        }
    }

    /**
     * Setting a click listener, even a null one, makes a view clickable. The two loading overlays
     * therefore consume taps while visible instead of passing them to the views beneath.
     */
    private void initListener() {
        //lock layout
        home_loading.setOnClickListener(null);
        home_loading.setOnTouchListener(null);
        home_list_loading.setOnClickListener(null);
        home_list_loading.setOnTouchListener(null);

        // Every control routes to onClick, which dispatches on the view id. The title list routes
        // to onItemClick.
        home_notify.setOnClickListener(this);
        home_help.setOnClickListener(this);
        home_addDevices.setOnClickListener(this);
        home_support_add.setOnClickListener(this);
        home_support_feature.setOnClickListener(this);
        home_support_guide.setOnClickListener(this);
        home_support_video.setOnClickListener(this);
        home_support_setup.setOnClickListener(this);
        home_setup_zone.setOnClickListener(this);
        home_title_list.setOnItemClickListener(this);
        status_view.setOnClickListener(this);
        battery_icon.setOnClickListener(this);
        water_now_view.setOnClickListener(this);
        rain_delay_view.setOnClickListener(this);
        enabled_switch.setOnClickListener(this);
    }

    /**
     * ===========public method ==============
     */
    public void initView() {
        Log.i(TAG, "initView");
        ReloadAllUtil.getInstance().reload();
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        home_device_img.setFocusable(true);
        home_device_img.setFocusableInTouchMode(true);
        // Moves focus onto the device image, which was made focusable just above so that this
        // request can succeed.
        home_device_img.requestFocus();
        setupTopView();
        if (currentDeviceGroup != null) {
            masterDevice = currentDeviceGroup.getMasterDevice();
            setupGroupInfo();
            initMenuView();
            initSupportView();
            if (currentDeviceGroup.isVirtual() && currentDeviceGroup.getSensors().size() < 1) {
                home_zone_list.setVisibility(View.GONE);
                home_support_view.setVisibility(View.VISIBLE);
                home_support_feature.setVisibility(View.GONE);
            } else if (currentDeviceGroup.status() == Device.DeviceStatus.SETUP) {
                home_menu_layout.setVisibility(View.GONE);
                home_zone_list.setVisibility(View.GONE);
                home_support_view.setVisibility(View.VISIBLE);
                home_support_add.setVisibility(View.GONE);
                home_support_guide.setVisibility(View.GONE);
                home_support_feature.setVisibility(View.GONE);
                home_support_setup.setVisibility(View.VISIBLE);
                home_weather_layout.setVisibility(View.GONE);
                home_weather_list.setVisibility(View.GONE);
            } else {
                home_weather_layout.setVisibility(View.VISIBLE);
                home_weather_list.setVisibility(View.VISIBLE);
                initZoneList();
            }
        }
    }

    /**
     * Corporation users get a back button to the group list and no switcher, notifications or add
     * button. Other users with no groups see only the support cards, and only when a named user is
     * loaded. The dropdown arrow and title tap are enabled only when there are two or more groups.
     */
    private void setupTopView() {
        if (User.getRole() == User.UserRole.CORPORATION) {
            home_back.setVisibility(View.VISIBLE);
            home_notify.setVisibility(View.GONE);
            home_addDevices.setVisibility(View.GONE);
            home_title_image.setVisibility(View.GONE);
            home_title_layout.setOnClickListener(null);
            if (currentDeviceGroup != null) {
                home_title_text.setText(currentDeviceGroup.name);
            }
            home_back.setOnClickListener(this);
        } else {
            home_notify.setVisibility(View.VISIBLE);
            List<DeviceGroup> groups = DeviceGroup.get();
            // Returning here only leaves setupTopView; initView still continues with the group
            // sections if a current group exists.
            if (groups.size() == 0) {
                home_title_layout.setVisibility(View.GONE);
                home_device_info.setVisibility(View.GONE);
                home_zone_list.setVisibility(View.GONE);
                if (User.get() == null || TextUtils.isEmpty(User.get().name)) {
                    return;
                }
                home_support_view.setVisibility(View.VISIBLE);
                initSupportView();
                return;
            }
            home_device_info.setVisibility(View.VISIBLE);
            home_zone_list.setVisibility(View.VISIBLE);
            home_support_view.setVisibility(View.GONE);
            home_title_layout.setVisibility(View.VISIBLE);

            if (currentDeviceGroup != null) {
                home_title_text.setText(currentDeviceGroup.name);
            }
            if (groups.size() == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        home_title_image.clearAnimation();
                        home_title_image.setVisibility(View.GONE);
                        home_title_layout.setOnClickListener(null);
                    }
                });
            } else {
                home_title_image.setVisibility(View.VISIBLE);
                home_title_layout.setOnClickListener(this);
            }
        }
    }

    /**
     * Next and last sync are shown for PIXIE groups, next and last run for others. The city falls
     * back to the ZIP code when the city is empty. The weather block requires at least one stored
     * forecast and a loaded user for the units.
     */
    private void setupGroupInfo() {
        setupNotificationBar();
        if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
            setupNextAndLastSync();
        } else {
            setupNextAndLastRun();
        }
        if (TextUtils.isEmpty(currentDeviceGroup.setting.address.city)) {
            home_city.setText(currentDeviceGroup.setting.address.zipcode);
        } else {
            home_city.setText(currentDeviceGroup.setting.address.city);
        }
        List<Weather> weatherList = Weather.get();
        if (weatherList != null) {
            int size = weatherList.size();
            if (size >= 1) {
                Date now = Info.get().now.local_date;
                Weather day = getDayWeather(now);
                // Converts fractions to whole percentages by truncation. Worked example: a
                // precipitation probability of 0.357 is shown as 35%.
                home_precip_prob.setText((int) (day.precip_prob * 100) + "%");
                String humidityStr = (int) (day.humidity * 100) + "%";
                String humidityWind = String.format(getString(R.string.homeHumidityWind),
                        humidityStr,
                        (int) day.wind_speed);
                User.Unit unit = User.get().unit;
                humidityWind += UnitManager.getSpeed(unit);
                home_humidity_wind.setText(humidityWind);
                // Temperatures are rounded. Worked example: a Tmax of 71.6 is shown as H72
                // followed by the user's temperature unit.
                home_temp_high.setText("H" + Math.round(day.Tmax) + UnitManager.getTemperature(unit));
                home_temp_low.setText("L" + Math.round(day.Tmin) + UnitManager.getTemperature(unit));
                home_weather_img.setImageResource(day.getWeatherIcon());
                home_weather_name.setText(day.icon.toString());
                if (weatherList.size() <= 1) {
                    home_weather_list.setVisibility(View.GONE);
                } else {
                    // With two or more forecasts, the next five days are always requested. Any day
                    // missing from the store becomes a placeholder from getDayWeather.
                    List<Weather> nextDayList = new ArrayList<>();
                    for (int i = 1; i < 6; i++) {
                        Date nextDay = SpriteUtils.addDays(now, i);
                        Weather next_weather = getDayWeather(nextDay);
                        nextDayList.add(next_weather);
                    }
                    homeWeatherAdapter = new HomeWeatherAdapter(context, nextDayList);
                    home_weather_list.setAdapter(homeWeatherAdapter);
                }
            }
        }
    }

    /**
     * Scans every stored forecast for one whose date is exactly the same instant as the given
     * date; if several match, the last one wins. When none matches, it returns a placeholder with
     * zero temperatures and that date.
     */
    private Weather getDayWeather(Date date) {
        Weather temp_next_weather = new Weather();
        temp_next_weather.date = SpriteUtils.addDays(date, 0);
        temp_next_weather.Tmax = 0;
        temp_next_weather.Tmin = 0;
        for (Weather w : Weather.get()) {
            if (w.date.equals(date)) {
                temp_next_weather = w;
            }
        }
        return temp_next_weather;
    }

    /**
     * Virtual groups have no menu. PIXIE groups show the master device's battery percentage; other
     * groups show an enable switch that is checked unless the master is in STANDBY. Groups shared
     * with the PLAYER relationship cannot toggle the switch.
     */
    private void initMenuView() {
        if (currentDeviceGroup.isVirtual()) {
            home_menu_layout.setVisibility(View.GONE);
        } else {
            home_menu_layout.setVisibility(View.VISIBLE);
            if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
                battery_icon.setVisibility(View.VISIBLE);
                enabled_switch.setVisibility(View.GONE);
                String battery = SpriteUtils.getRealBatteryLevel(currentDeviceGroup.getMasterDevice().battery_level) + "%";
                battery_standy_text.setText(battery);
            } else {
                battery_icon.setVisibility(View.GONE);
                enabled_switch.setVisibility(View.VISIBLE);
                if (currentDeviceGroup.getMasterDevice().status == Device.DeviceStatus.STANDBY) {
                    enabled_switch.setChecked(false);
                } else {
                    enabled_switch.setChecked(true);
                }
                battery_standy_text.setText(getString(R.string.commonEnabled));
            }
            if (currentDeviceGroup.relationship() == Share.ShareRelationship.PLAYER) {
                enabled_switch.setClickable(false);
            } else {
                enabled_switch.setClickable(true);
            }
        }
    }

    /**
     * The Wi-Fi icon is shown as disconnected only for OFFLINE and POWEROFF. The water-now cell
     * switches to its watering look only for WATERING. It also swaps the loading spinner back to
     * the status icon.
     */
    private void initMenuStatusView() {
        Device.DeviceStatus status = getGroupStatus();
        status_progress_bar.setVisibility(View.GONE);
        status_icon.setVisibility(View.VISIBLE);
        if (status == Device.DeviceStatus.OFFLINE || status == Device.DeviceStatus.POWEROFF) {
            status_icon.setImageResource(R.drawable.wifi_disconnected);
        } else {
            status_icon.setImageResource(R.drawable.wifi_connected);
        }
        status_text.setText(currentDeviceGroup.getWifiStatusString(status));
        if (status == Device.DeviceStatus.WATERING) {
            water_now_icon.setImageResource(R.drawable.watering_can_blue);
            water_now_text.setText(R.string.homeWatering);
        } else {
            water_now_icon.setImageResource(R.drawable.watering_can_green);
            water_now_text.setText(R.string.homeCellWaterNow);
        }
    }

    /**
     * Resets the support cards to the add, guide and feature set. Callers such as initView and
     * initZoneList then hide or show individual cards after this call.
     */
    private void initSupportView() {
        home_support_add.setVisibility(View.VISIBLE);
        home_support_guide.setVisibility(View.VISIBLE);
        home_support_feature.setVisibility(View.VISIBLE);
        home_support_setup.setVisibility(View.GONE);
        home_setup_zone.setVisibility(View.GONE);
    }

    /**
     * The grid is shown only when at least one zone is enabled; otherwise the zone-setup card
     * replaces it. An existing adapter is reused and only notified.
     */
    private void initZoneList() {
        if (currentDeviceGroup.getEnabledZones().size() > 0) {
            home_zone_list.setVisibility(View.VISIBLE);
            home_support_view.setVisibility(View.GONE);
            if (myGardenAdapter == null) {
                myGardenAdapter = new MyGardenAdapter(context);
                home_zone_list.setAdapter(myGardenAdapter);
            } else {
                myGardenAdapter.notifyDataSetChanged();
            }
            ViewUtil.setGridViewHeightBasedOnChildren(home_zone_list);
        } else {
            home_zone_list.setVisibility(View.GONE);
            home_support_view.setVisibility(View.VISIBLE);
            home_support_add.setVisibility(View.GONE);
            home_support_guide.setVisibility(View.GONE);
            home_setup_zone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the group before drawing, because this runs from events and from replays where the
     * stored reference may be stale.
     */
    private void updateScheduleInfo() {
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup == null) {
            return;
        }
        if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
            setupNextAndLastSync();
        } else {
            setupNextAndLastRun();
        }
        initZoneList();
    }

    /**
     * A next run that is already in the past, or a group in STANDBY, shows the no-schedule text;
     * the virtual variant uses its own wording. Virtual groups show only the date as MM/dd/yy;
     * others add hh:mm a.
     */
    private void setupNextAndLastRun() {
        String next_run_Str = "";
        String last_run = "";
        Date next_run_all = DateStringUtil.getUtcTime(currentDeviceGroup.next_run().utc);
        Date empty_run_all = new Date(0);
        if (currentDeviceGroup.isVirtual()) {
            next_run_text.setText(getString(R.string.deviceCellNextWatering));
        } else {
            next_run_text.setText(getString(R.string.deviceCellNextRun));
        }
        if (next_run_all.before(new Date()) || currentDeviceGroup.status() == Device.DeviceStatus.STANDBY) {
            if (currentDeviceGroup.isVirtual()){
                next_run_value.setText(R.string.homeCellNoScheduleStandalone);
            } else {
                next_run_value.setText(R.string.homeCellNoSchedule);
            }
        } else {
            if (currentDeviceGroup.isVirtual()) {
                String day = DateStringUtil.getDateString("MM/dd/yy", currentDeviceGroup.next_run().local_date);
                next_run_Str = day;
            } else {
                String day = DateStringUtil.getDateString("MM/dd/yy", currentDeviceGroup.next_run().local_date);
                String time = DateStringUtil.getDateString("hh:mm a", currentDeviceGroup.next_run().local_time);
                next_run_Str = day + " " + time;
            }
            next_run_value.setText(next_run_Str);
        }
        // A last-run UTC equal to new Date(0), the epoch, is treated as never run, and the line is
        // left blank, as it is in STANDBY.
        if (currentDeviceGroup.last_run().utc.equals(empty_run_all) || currentDeviceGroup.status() == Device.DeviceStatus.STANDBY) {
            home_last_run.setText("");
        } else {
            String day = DateStringUtil.getDateString("MM/dd/yy", currentDeviceGroup.last_run().local_date);
            String time = DateStringUtil.getDateString("hh:mm a", currentDeviceGroup.last_run().local_time);
            last_run = day + " " + time;
            home_last_run.setText(getString(R.string.deviceCellLastRun) + " " + last_run);
        }
    }

    /**
     * The last-sync line follows the same epoch and STANDBY blanking as the last-run line. Only a
     * SLEEPING group gets a next-sync label, filled only when that time is in the future. Any
     * other status clears the label and shows the status text in the value field.
     */
    private void setupNextAndLastSync() {
        String next_sync_Str;
        String last_sync = "";
        Date empty_sync_all = new Date(0);
        if (currentDeviceGroup.last_sync().utc.equals(empty_sync_all)
                || currentDeviceGroup.status() == Device.DeviceStatus.STANDBY) {
            home_last_run.setText("");
        } else {
            String day = DateStringUtil.getDateString("MM/dd/yy", currentDeviceGroup.last_sync().local_date);
            String time = DateStringUtil.getDateString("hh:mm a", currentDeviceGroup.last_sync().local_time);
            last_sync = day + " " + time;
            home_last_run.setText(getString(R.string.deviceCellLastSynced) + " " + last_sync);
        }
        if (currentDeviceGroup.status() == Device.DeviceStatus.SLEEPING) {
            next_run_text.setText(getString(R.string.deviceCellNextSync));
            Date next_sync_all = DateStringUtil.getUtcTime(currentDeviceGroup.next_sync().utc);
            if (next_sync_all.after(new Date())) {
                String day = DateStringUtil.getDateString("MM/dd/yy", currentDeviceGroup.next_sync().local_date);
                String time = DateStringUtil.getDateString("hh:mm a", currentDeviceGroup.next_sync().local_time);
                next_sync_Str = day + " " + time;
            } else {
                next_sync_Str = "";
            }
            next_run_value.setText(next_sync_Str);
        } else {
            next_run_text.setText("");
            next_run_value.setText(currentDeviceGroup.getStatusString(currentDeviceGroup.status()));
        }
    }

    /**
     * A single real device gets a live MQTT status request with a countdown. Virtual or
     * multi-device groups instead subscribe each device serial through setDeviceUser and draw
     * their status from stored data straight away.
     */
    public void initDeviceView() {
        if (currentDeviceGroup != null) {
            if (!currentDeviceGroup.isVirtual() && currentDeviceGroup.device_num == 1) {
                //only need to show status with one device
                initDeviceStatus();
            } else {
                //filter device status is many devices in one group
                for (Device device : currentDeviceGroup.getDevices()) {
                    MqttAPI.setDeviceUser(device.serial);
                }
                loadDeviceStatusUi(true);
            }
        }
        pullToRefresh = false;
    }

    /**
     * The spinner and loading text are shown before the null check, so with no group they stay on
     * screen. The loading device image depends on the product line.
     */
    public void initDeviceStatus() {
        Log.i(TAG, "request mqtt to update device status");
        status_progress_bar.setVisibility(View.VISIBLE);
        status_text.setText(getString(R.string.homeLoading));
        status_icon.setVisibility(View.GONE);
        if (currentDeviceGroup == null) {
            return;
        }
        if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.SPARK) {
            home_device_img.setImageResource(R.drawable.spark_loading);//设备状态连接状态图片
        } else if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.SPRITE) {
            home_device_img.setImageResource(R.drawable.irc_loading);
        } else if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
            home_device_img.setImageResource(R.drawable.hft_loading);
        }
        // The request uses the masterDevice set earlier by initView; initDeviceStatusTask re-reads
        // it from the group only afterwards.
        MqttAPI.setDevice(masterDevice.serial);
        initDeviceStatusTask();
        // The first tick runs after 100 ms and then once every 1000 ms, on the Timer's background
        // thread.
        deviceStatusTimer.schedule(task, 100, 1000);
    }

    /**
     * Replaces any running countdown with a fresh Timer, a reset tick count and a new task. The
     * task is only scheduled by initDeviceStatus.
     */
    private void initDeviceStatusTask() {
        masterDevice = currentDeviceGroup.getMasterDevice();
        if (deviceStatusTimer != null) {
            stopHomeTimer();
        }
        deviceStatusTimer = new Timer();
        recLen = SpriteConfig.mqttTimeout;
        task = new TimerTask() {
            @Override
            public void run() {
                recLen--;
                Log.e("HomeFragment", "recLen: " + recLen);
                // At zero the task cancels itself and moves to the UI thread. There, a valve timer
                // that is awake becomes OFFLINE if it supports sleep mode, or if its next sync is
                // already due, and SLEEPING otherwise. A valve timer that is already asleep or
                // powered off only has its grid refreshed. Other devices become OFFLINE only while
                // MQTT is ready.
                if (recLen <= 0) {
                    cancel();
                    getActivity().runOnUiThread(() -> {
                        // A newer countdown or a status reply has already replaced or stopped this one.
                        if (task != this) {
                            return;
                        }
                        if (masterDevice != null) {
                            if (masterDevice.category == Device.DeviceCategory.VALVE_TIMER) {
                                if (!masterDevice.isTimerSleepingOrPowerOff()) {
                                    if (masterDevice.supportSleepMode()) {
                                        masterDevice.status = Device.DeviceStatus.OFFLINE;
                                    } else {
                                        Date nextSync = DateStringUtil.getUtcTime(masterDevice.next_sync.utc);
                                        if (nextSync.before(new Date())) {
                                            masterDevice.status = Device.DeviceStatus.OFFLINE;
                                        } else {
                                            masterDevice.status = Device.DeviceStatus.SLEEPING;
                                        }
                                    }
                                } else {
                                    if (myGardenAdapter != null) {
                                        myGardenAdapter.notifyDataSetChanged();
                                        ViewUtil.setGridViewHeightBasedOnChildren(home_zone_list);
                                    }
                                }
                            } else {
                                if (MqttAPI.isReady()) {
                                    masterDevice.status = Device.DeviceStatus.OFFLINE;
                                }
                            }
                            // false keeps the masterDevice whose status was just changed;
                            // reloading it from the group would discard that change.
                            loadDeviceStatusUi(false);
                        }
                        // Runs on the UI thread, so the timer fields are only changed there.
                        stopHomeTimer();
                    });
                }
            }
        };
    }

    /**
     * Stops any countdown, since a status update makes it unnecessary, then re-reads the group. It
     * requires a current group. Pass false only to keep a masterDevice that was changed in place.
     */
    public void loadDeviceStatusUi(boolean refreshMaster) {
        if (deviceStatusTimer != null) {
            stopHomeTimer();
        }
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (refreshMaster) {
            masterDevice = currentDeviceGroup.getMasterDevice();
        }
        Device.DeviceStatus deviceStatus = getGroupStatus();
        Log.e(TAG, "device status " + deviceStatus);
        if (masterDevice != null) {
            home_device_img.setImageResource(ViewUtil.getImageRes(currentDeviceGroup.device_type, deviceStatus));
            // An OFFLINE or SETUP status replaces the schedule block with the reconnect-help
            // block.
            if (deviceStatus == Device.DeviceStatus.OFFLINE || deviceStatus == Device.DeviceStatus.SETUP) {
                home_schedule_rl.setVisibility(View.GONE);
                home_help_rl.setVisibility(View.VISIBLE);
            } else {
                home_schedule_rl.setVisibility(View.VISIBLE);
                home_help_rl.setVisibility(View.GONE);
            }
        }
        initMenuStatusView();
    }

    /**
     * A one-device group reports its master device's status, which the countdown may have changed
     * locally, instead of the group's own status.
     */
    private Device.DeviceStatus getGroupStatus() {
        Device.DeviceStatus status = currentDeviceGroup.status();
        if (currentDeviceGroup.device_num == 1) {
            status = masterDevice.status;
        }
        return status;
    }

    /**
     * Does nothing unless a timer exists. A null timer afterwards tells onHiddenChanged that no
     * countdown is running. A task that has already queued its timeout handler sees task changed,
     * or set to null here, and returns without acting.
     */
    private void stopHomeTimer() {
        Log.e("HomeFragment", "stop_timer");
        if (deviceStatusTimer != null) {
            deviceStatusTimer.cancel();
            deviceStatusTimer = null;
            recLen = SpriteConfig.mqttTimeout;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (myGardenAdapter != null) {
                        myGardenAdapter.notifyDataSetChanged();
                    }
                }
            });
            if (task != null) {
                task.cancel();
                task = null;
            }
        }
    }

    /**
     * Only request code 1 with result code 2 triggers a status redraw with the master device
     * reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            loadDeviceStatusUi(true);
        }
    }

    /**
     * The flag is passed straight to HomeInfoDialog. The status cell passes true and the battery
     * icon passes false.
     */
    private void showDeviceInfos(Boolean checkDialog) {
        HomeInfoDialog infoDialog = new HomeInfoDialog(getContext(), currentDeviceGroup.getDevices(), checkDialog, new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        infoDialog.show();
    }

    /**
     * The OK button is enabled only for a whole number of days from 1 to 14. Worked example: 0 or
     * 15 shows the warning and disables OK; 7 hides it and enables OK; an empty field hides the
     * warning but keeps OK disabled.
     */
    private void showRainDelayDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.rainDelaySettingTitle)
                .customView(R.layout.dialog_rain_delay, true)
                .positiveText(R.string.okay)
                .negativeText(R.string.cancel)
                .onPositive((dialog1, which) -> addRainDelayRestriction()).build();
        rainDelayAction = dialog.getActionButton(DialogAction.POSITIVE);
        rainDelayEdit = (EditText) dialog.getCustomView().findViewById(R.id.delay_days);
        rainDelayCheck = (CheckBox) dialog.getCustomView().findViewById(R.id.include_today);
        rainDelayWarn = (TextView) dialog.getCustomView().findViewById(R.id.rain_delay_warn);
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
                String text = s.toString().trim();
                if (text.length() > 0) {
                    int value = Integer.parseInt(text);
                    if (value < 1 || value > 14) {
                        rainDelayWarn.setVisibility(View.VISIBLE);
                        rainDelayAction.setEnabled(false);
                    } else {
                        rainDelayWarn.setVisibility(View.GONE);
                        rainDelayAction.setEnabled(true);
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
        // Disabled once more after showing, because the field starts empty and no text change has
        // run yet.
        rainDelayAction.setEnabled(false);
    }

    /**
     * Sends the rain delay from the dialog fields. Worked example: 3 days with today included
     * starts now with 3 days. Without today, it starts 24 hours from now with 2 days, so 1 day
     * without today sends 0.
     */
    private void addRainDelayRestriction(){
        final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.homeLoading)
                .canceledOnTouchOutside(false)
                .progress(true, 0).show();
        int days = Integer.parseInt(rainDelayEdit.getText().toString().trim());
        boolean includeToday = rainDelayCheck.isChecked();
        Date startTime = new Date();
        if(!includeToday){
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            startTime = calendar.getTime();
            days--;
        }
        progressDialog.show();
        WebAPI.rainDelay(startTime, days, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                ToastUtil.Show(context, getString(R.string.commonSuccess));
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(context, error);
                progressDialog.dismiss();
            }
        });
    }


    /**
     * ===========view listener ==============
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_back:
                Intent groupsIntent = new Intent(getActivity(), DeviceGroupListActivity.class);
                groupsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(groupsIntent);
                break;
            case R.id.home_notification:
                startActivity(new Intent(context, NotificationActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);
                break;
            case R.id.home_title_layout:
                if (home_title_list.getVisibility() == View.VISIBLE) {
                    topON();
                } else {
                    topOff();
                }
                break;
            case R.id.home_addDevices:
                startActivity(new Intent(context, SelectItemViewControllerActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);
                break;
            case R.id.battery_icon:
                if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE &&
                        currentDeviceGroup.getDevices().size() > 1) {
                    showDeviceInfos(false);
                }
                break;
            // The switch has already toggled when this runs, so isChecked() is the requested
            // state. Turning a STANDBY master on requests ONLINE. Turning it off while watering
            // shows a notice and undoes the toggle. Turning it off otherwise requests STANDBY,
            // unless the group is OFFLINE, in which case the toggle is undone with no request.
            case R.id.enabled_switch:
                Device.DeviceStatus srcStatus = currentDeviceGroup.getMasterDevice().status;
                Device.DeviceStatus dstStatus = currentDeviceGroup.getMasterDevice().status;
                if (srcStatus == Device.DeviceStatus.STANDBY && enabled_switch.isChecked()) {
                    dstStatus = Device.DeviceStatus.ONLINE;
                } else if (!enabled_switch.isChecked()) {
                    if (currentDeviceGroup.status() == Device.DeviceStatus.WATERING) {
                        new MaterialDialog.Builder(context)
                                .content(R.string.zoneCellDeviceWatering)
                                .positiveText(R.string.okay)
                                .show();
                        enabled_switch.setChecked(true);
                        return;
                    }
                    if (currentDeviceGroup.status() != Device.DeviceStatus.OFFLINE) {
                        dstStatus = Device.DeviceStatus.STANDBY;
                    } else {
                        enabled_switch.setChecked(true);
                    }
                }
                // A request is sent only when the status actually changes. On success, MQTT is
                // notified and the group is reloaded before the status is redrawn; the progress
                // dialog is hidden on every path.
                if (dstStatus != srcStatus) {
                    MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                            .content(R.string.homeLoading)
                            .canceledOnTouchOutside(false)
                            .progress(true, 0).show();
                    currentDeviceGroup.updateStatus(dstStatus, new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void response) {
                            MqttAPI.notifyDeviceUpdate();
                            CurrentDeviceGroup.load(v -> {
                                currentDeviceGroup = CurrentDeviceGroup.getCurrent();
                                loadDeviceStatusUi(true);
                                SpriteUtils.hideDialog(progressDialog);
                            }, e -> {
                                SpriteUtils.hideDialog(progressDialog);
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            SpriteUtils.hideDialog(progressDialog);
                            ToastUtil.showException(context, error);
                        }
                    });
                }
                break;
            case R.id.rain_delay_view:
                showRainDelayDialog();
                break;
            case R.id.status_view:
                if (currentDeviceGroup.device_num > 1) {
                    showDeviceInfos(true);
                }
                break;
            case R.id.water_now_view:
                Intent waterNowIntent = new Intent();
                waterNowIntent.setClass(context, WaterNowActivity.class);
                context.startActivity(waterNowIntent);
                break;
            case R.id.home_help:
                if (currentDeviceGroup != null) {
                    ViewUtil.showProductReconnectHelp(currentDeviceGroup.device_type, context);
                }
                break;
            case R.id.home_support_add:
                startActivity(new Intent(getContext(), SelectItemViewControllerActivity.class));
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);
                break;
            // The manual's product category defaults to CONTROLLER. It is SENSOR for sensor groups
            // and VALVE for PIXIE groups, and is passed as the type's index.
            case R.id.home_support_feature:
                Intent intent = new Intent(context, UserManualActivity.class);
                ProductType type = ProductType.CONTROLLER;
                if (currentDeviceGroup != null) {
                    if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.SENSOR) {
                        type = ProductType.SENSOR;
                    } else if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
                        type = ProductType.VALVE;
                    }
                }
                intent.putExtra(getString(R.string.support_intent_product_category), type.index);
                startActivity(intent);
                break;
            case R.id.home_support_guide:
                String url = String.format(getString(R.string.support_url_installation), SpriteConfig.domain);
                Intent webSupport = new Intent(context, WebSupportActivity.class);
                webSupport.putExtra(getString(R.string.support_intent_key_title), getString(R.string.settingInstallationCell));
                webSupport.putExtra(getString(R.string.support_intent_key_url), url);
                startActivity(webSupport);
                break;
            case R.id.home_support_video:
                Intent videoIntent = new Intent(context, WebSupportActivity.class);
                videoIntent.putExtra(getString(R.string.support_intent_key_title), getString(R.string.settingDemoCell));
                videoIntent.putExtra(getString(R.string.support_intent_key_url), getString(R.string.support_url_video));
                startActivity(videoIntent);
                break;
            // The Wi-Fi change flow depends on the product line: a valve flow for PIXIE, a BLE
            // flow for SPARK and the controller flow otherwise. It is passed to the activity by
            // enum name.
            case R.id.home_support_setup:
                Intent setupIntent = new Intent(context, SetupDeviceActivity.class);
                InstallControllerData.InstallationType installType = InstallControllerData.InstallationType.changeDeviceWifiPassword;
                if(currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE){
                    installType = InstallControllerData.InstallationType.changeValveWifiPassword;
                } else if(currentDeviceGroup.device_type == DeviceGroup.GroupSerial.SPARK){
                    installType = InstallControllerData.InstallationType.changeBleDeviceWifiPassword;
                }
                setupIntent.putExtra(getString(R.string.intent_key_step_type), installType.name());
                startActivity(setupIntent);
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);
                break;
            case R.id.home_setup_zone:
                Intent intent_add_zone = new Intent(context, ZonesActivity.class);
                // With exactly one zone, the details screen for that zone opens directly;
                // otherwise the zone list opens.
                if (currentDeviceGroup.zone_num == 1) {
                    intent_add_zone = new Intent(context, ZoneDetailsActivity.class);
                    intent_add_zone.putExtra("zone_id", currentDeviceGroup.getZones().get(0).id);
                }
                startActivity(intent_add_zone);
                getActivity().overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);
                break;
        }
    }

    /**
     * Opens the group list: it rotates the arrow, rebinds a new adapter and fades the list in. The
     * list and the blocking overlay become visible only when the fade animation ends.
     */
    public void topOff() {
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.home_view_rotate_off);
        rotate.setFillAfter(true);
        home_title_image.startAnimation(rotate);

        homeTopAdapter = new HomeTopAdapter();
        home_title_list.setAdapter(homeTopAdapter);
        homeTopAdapter.notifyDataSetChanged();

        Animation alpha = AnimationUtils.loadAnimation(context, R.anim.home_view_alpha_on);
        home_title_list.setAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                home_list_loading.setVisibility(View.VISIBLE);
                home_title_list.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Closes the group list: it rotates the arrow back and fades the list out, then hides the list
     * and the overlay when the animation ends.
     */
    public void topON() {
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.home_view_rotate_on);
        rotate.setFillAfter(true);
        home_title_image.startAnimation(rotate);

        Animation alpha = AnimationUtils.loadAnimation(context, R.anim.home_view_alpha_off);
        home_title_list.startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                home_title_list.setVisibility(View.GONE);
                home_list_loading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        DeviceGroup device = (DeviceGroup) homeTopAdapter.getItem(position);
        if (currentDeviceGroup != null && device != null) {
            if (device.id == currentDeviceGroup.id) {
                topON();
                return;
            } else {
                progressDialog = new MaterialDialog.Builder(getContext())
                        .content(getString(R.string.homeLoading))
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .show();
                for (Device deviceItem : currentDeviceGroup.getDevices()) {
                    MqttAPI.unSubscribe(deviceItem.serial);
                }
            }
        }
        // On success, the old countdown is stopped, the views are rebuilt for the new group, and
        // other screens are told the device changed. On failure, the old group's devices are
        // subscribed again and the list is closed.
        device.setAsCurrent(device.id, (response) -> {
            stopHomeTimer();
            initView();
            progressDialog.dismiss();
            topON();
            initDeviceView();
            EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_key_change_device)));
        }, (error) -> {
            progressDialog.dismiss();
            for (Device deviceItem : currentDeviceGroup.getDevices()) {
                MqttAPI.setDeviceUser(deviceItem.serial);
            }
            topON();
        });
    }
}
