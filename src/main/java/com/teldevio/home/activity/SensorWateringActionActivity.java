/*
 * Shows and edits a sensor's moisture-based watering and notification settings, working on the
 * Sensor and Zone objects that arrive in the launching Intent. onCreate reads the extras, attaches
 * the listeners, then has initData fill the value lists and views from the sensor. Tapping a row
 * opens a wheel dialog, and handleSelect parses the confirmed choice back into a sensor field. The
 * standalone flag picks between the notification layout and the watering-adjustment layout.
 * Changes stay on the in-memory objects until the top back button copies the switches in and
 * returns both objects with result code 1.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the five value rows, and onClick sends each tap to a wheel dialog
 * keyed by the row's id.
 */
public class SensorWateringActionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sensor from the Intent, edited in place by handleSelect and saveNotificationSetting and
     * handed back by the back button; initData dereferences it, so it must be non-null.
     */
    private Sensor sensorData;
    private Context context;//上下文View

    @BindView(R.id.zone_smart_enabled)
    Switch zones_smart_enabled;
    @BindView(R.id.zone_smart_type)
    RelativeLayout zones_smart_type;
    @BindView(R.id.enabled_relative)
    RelativeLayout enabled_relative;
    @BindView(R.id.moisture_skip_watering)
    RelativeLayout moisture_skip_watering;
    @BindView(R.id.zone_moisture_add_watering)
    RelativeLayout zone_moisture_add_watering;
    @BindView(R.id.zone_duration)
    RelativeLayout zone_duration;
    @BindView(R.id.smart_zone_level_description)
    TextView smart_zone_level_description;
    @BindView(R.id.moisture_skip_watering_description)
    TextView moisture_skip_watering_description;
    @BindView(R.id.zone_smart_type_text)
    TextView zones_smart_type_text;
    @BindView(R.id.moisture_duration_linear)
    LinearLayout moisture_duration_linear;
    @BindView(R.id.moisture_skip_watering_text)
    TextView moisture_skip_watering_text;//跳过浇水x%
    @BindView(R.id.moisture_add_watering_text)
    TextView moisture_add_watering_text;//添加x%
    @BindView(R.id.moisture_add_watering_des)
    TextView moisture_add_watering_des;
    @BindView(R.id.moisture_duration_text)
    TextView moisture_duration_text;//浇水x分钟
    @BindView(R.id.moisture_level_linear)
    LinearLayout moisture_level_linear;
    @BindView(R.id.moisture_add_watering_title)
    TextView moisture_add_watering_title;
    @BindView(R.id.recommendation_notification_setting)
    LinearLayout recommendation_notification_setting;
    @BindView(R.id.recommendation_switch)
    Switch recommendation_switch;
    @BindView(R.id.moisture_notification)
    RelativeLayout moisture_notification;
    @BindView(R.id.moisture_notification_text)
    TextView moisture_notification_text;
    @BindView(R.id.moisture_notification_des)
    TextView moisture_notification_des;
    @BindView(R.id.other_notifications_setting)
    LinearLayout other_notifications_setting;
    @BindView(R.id.offline_switch)
    Switch offline_switch;
    @BindView(R.id.rapid_increase_switch)
    Switch rapid_increase_switch;
    @BindView(R.id.rapid_decrease_switch)
    Switch rapid_decrease_switch;
    /**
     * Dialog labels for the smart-type row; index 0 is the basic (ASSISTANT) title and index 1 the
     * advanced (SMART) title, the order handleSelect and onClick rely on.
     */
    private List<String> smartTypeList = new ArrayList<String>();
    /**
     * Type shown in the smart-type row, used by onClick to pick the wheel's starting index.
     */
    private Zone.SmartType selectType;//所选类型
    /**
     * Zone from the Intent; initData reads it and saveNotificationSetting changes it only in
     * standalone mode, where it must be non-null.
     */
    private Zone standaloneZone;
    private Boolean isStandAlone = false;
    /**
     * Level code: 1 for basic, -1 for advanced, 0 when the smart switch is off; it starts at 1, so
     * initData opens in basic mode.
     */
    private int wateringWeight = 1;
    /**
     * Each list holds exactly the strings its TextView displays, so onClick finds the current
     * entry by string equality and handleSelect can parse the chosen string back.
     */
    private List<String> skipWateringValue = new ArrayList<String>();
    private List<String> addWateringValue = new ArrayList<String>();
    private List<String> lowMoistureValue = new ArrayList<String>();
    private List<String> wateringDurationValue = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_watering_action);
        context = this;
        // Must come after setContentView, because the binding searches the window's decor view and
        // throws on any missing view.
        ButterKnife.bind(this);
        // No null check follows: initData dereferences sensorData, and in standalone mode
        // standaloneZone too.
        sensorData = (Sensor) getIntent().getSerializableExtra(getString(R.string.intent_key_sensor));
        standaloneZone = (Zone) getIntent().getSerializableExtra(getString(R.string.intent_key_selected_zone));
        // Defaults to the watering-adjustment layout when the extra is absent.
        isStandAlone = getIntent().getBooleanExtra(getString(R.string.intent_key_is_standAlone),false);
        if (isStandAlone) {
            setTitle(getString(R.string.sensorSettingWateringNotificationCell));
        } else {
            setTitle(getString(R.string.sensorSettingWateringAdjustmentCell));
        }

        // Listeners are attached before initData, so its setChecked calls run them whenever they
        // change a switch's state; for the smart switch that sets wateringWeight to -1 and shows
        // the setting rows.
        initListener();//绑定事件
        initData();

        ImageButton mBack = (ImageButton) findViewById(R.id.top_back);//返回键
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the switches into sensorData and standaloneZone before both go into the
                // result, so standaloneZone must be non-null here in standalone mode.
                saveNotificationSetting();

                Intent intent = new Intent();
                intent.putExtra(getString(R.string.intent_key_request_data), sensorData);
                intent.putExtra(getString(R.string.intent_key_request_data_id), standaloneZone);
                // In non-standalone mode the zone goes back as it was received, since
                // saveNotificationSetting changes it only in standalone mode.
                setResult(1, intent);

                finish();
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Runs once from onCreate with wateringWeight still 1, so the first branches pick the basic
     * footer, ASSISTANT and a visible moisture section; later lines overwrite parts of that state.
     */
    private void initData() {
        if (wateringWeight == -1) {
            smart_zone_level_description.setText(getString(R.string.sensorSettingWateringAdvancedFooter));//描述：高级
        } else {
            smart_zone_level_description.setText(getString(R.string.sensorSettingWateringBasicFooter));//基本
        }
        //智能列表
        smartTypeList.add(getSmartTypeString(Zone.SmartType.ASSISTANT));//基本
        smartTypeList.add(getSmartTypeString(Zone.SmartType.SMART));//高级

        //判断级别
        if (wateringWeight == -1) {
            selectType = Zone.SmartType.SMART;//使用智能
            hideMoistureSettingView();//隐藏湿度操作
        } else {
            selectType = Zone.SmartType.ASSISTANT;
            showMoistureSettingView();//显示湿度操作
        }

        zones_smart_type_text.setText(getSmartTypeString(selectType));
        // Checked for 1 or -1 and unchecked only for 0; with the starting value of 1 the switch
        // ends up checked here.
        zones_smart_enabled.setChecked(wateringWeight != 0);
        skipWateringValue.clear();
        // Eleven entries from 50% to 100% in steps of 5, in the "N%" form that handleSelect splits
        // on '%'.
        for (int i = 50; i <= 100; i += 5) {
            skipWateringValue.add(String.valueOf(i) + "%");
        }
        addWateringValue.clear();
        // Eleven entries, 0% to 50% in steps of 5.
        for (int i = 0; i <= 50; i += 5) {
            addWateringValue.add(String.valueOf(i) + "%");
        }
        wateringDurationValue.clear();
        // 61 entries for 0 to 60; 0 and 1 take the singular unit, e.g. "1 minute" but "2 minutes",
        // matching how the duration text is built below.
        for (int i = 0; i < 61; i++) {
            if (i == 0 || i == 1) {
                wateringDurationValue.add(i + " " + getString(R.string.minute));
            } else {
                wateringDurationValue.add(i + " " + getString(R.string.minutes));
            }
        }
        lowMoistureValue.clear();
        // Eighteen entries, 5% to 90% in steps of 5.
        for (int i = 5; i <= 90; i += 5) {
            lowMoistureValue.add(String.valueOf(i) + "%");
        }
        // Fraction shown as a truncated whole percent, e.g. 0.25 gives "25%"; a value off the 5%
        // grid such as 0.27 gives "27%", which matches no entry, so onClick opens the wheel at
        // index 0.
        moisture_add_watering_text.setText(String.valueOf((int) (sensorData.sys_mp_value * 100.0F)) + "%");
        // Same singular/plural rule as the list, so 1 gives "1 minute" and 0 gives "0 minute", and
        // both are found by the lookup in onClick.
        if (sensorData.sys_mp_duration > 1) {
            moisture_duration_text.setText(sensorData.sys_mp_duration + " " + getString(R.string.minutes));
        } else {
            moisture_duration_text.setText(sensorData.sys_mp_duration + " " + getString(R.string.minute));
        }
        // Loaded in both modes, though the rows holding these switches are visible only in
        // standalone mode.
        offline_switch.setChecked(sensorData.notify_offline);
        rapid_increase_switch.setChecked(sensorData.notify_rapid_increase);
        rapid_decrease_switch.setChecked(sensorData.notify_rapid_decrease);

        if (zones_smart_enabled.isChecked()){//智能开启?
            showSettingView();
        }else {
            hideSettingView();
        }

        // Standalone mode shows the notification sections and hides the moisture-level section,
        // even if the smart-switch handling above made it visible.
        if (isStandAlone) {
            recommendation_notification_setting.setVisibility(View.VISIBLE);
            other_notifications_setting.setVisibility(View.VISIBLE);
            moisture_level_linear.setVisibility(View.GONE);
            moisture_notification_text.setText(String.valueOf((int) (sensorData.notify_low_threshold * 100.0F)) + "%");

            // Only SMART turns the recommendation switch on; every other type leaves it off and
            // shows the low-moisture row.
            if (standaloneZone.smart == Zone.SmartType.SMART) {//智能模式
                recommendation_switch.setChecked(true);
                moisture_notification.setVisibility(View.GONE);
                moisture_notification_des.setText(getString(R.string.sensorSettingNotificationSmartModeFooter));
            } else {//基本模式
                recommendation_switch.setChecked(false);
                moisture_notification.setVisibility(View.VISIBLE);
                moisture_notification_des.setText(getString(R.string.sensorSettingNotificationBasicModeFooter));
            }
        } else {
            recommendation_notification_setting.setVisibility(View.GONE);
            other_notifications_setting.setVisibility(View.GONE);
            // Same truncated-percent display as the add-watering value, e.g. 0.6 gives "60%".
            moisture_skip_watering_text.setText(String.valueOf((int) (sensorData.sys_mc_value * 100.0F)) + "%");
        }
        // Hidden last, so they stay hidden whatever showSettingView did above; they reappear only
        // when the smart switch is turned on later.
        zones_smart_type.setVisibility(View.GONE);
        smart_zone_level_description.setVisibility(View.GONE);
    }

    /**
     * TIMER maps to an empty string, and every type other than TIMER and ASSISTANT maps to the
     * advanced title.
     */
    private String getSmartTypeString(Zone.SmartType type) {
        if (type == Zone.SmartType.TIMER) {
            return "";
        } else if (type == Zone.SmartType.ASSISTANT) {
            return getString(R.string.zoneSmartLevelBasicTitle);//基本智能
        } else {
            return getString(R.string.zoneSmartLevelAdvancedTitle);//高级智能
        }
    }

    private void initListener() {
        zones_smart_type.setOnClickListener(this);//高级基本
        moisture_skip_watering.setOnClickListener(this);//跳过浇水
        zone_moisture_add_watering.setOnClickListener(this);//添加浇水
        zone_duration.setOnClickListener(this);//浇水时长
        moisture_notification.setOnClickListener(this);//当湿度低于时通知

        // Turning the switch off hides the level rows and stores 0; turning it on shows them and
        // stores -1 (advanced), whatever type the smart-type row shows.
        zones_smart_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//智能开关
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showSettingView();
                    wateringWeight = -1;//智能开启
                } else {
                    hideSettingView();
                    wateringWeight = 0;//智能模式关闭
                }
            }
        });
        // Mirrors the branch in initData; the switch state reaches the zone only through
        // saveNotificationSetting.
        recommendation_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    moisture_notification.setVisibility(View.GONE);
                    moisture_notification_des.setText(getString(R.string.sensorSettingNotificationSmartModeFooter));
                } else {
                    moisture_notification.setVisibility(View.VISIBLE);
                    moisture_notification_des.setText(getString(R.string.sensorSettingNotificationBasicModeFooter));
                }
            }
        });
    }

    /**
     * This method and showSettingView toggle the same three views together, while the moisture
     * pair below touches only the moisture-level section.
     */
    private void hideSettingView() {
        moisture_level_linear.setVisibility(View.GONE);
        smart_zone_level_description.setVisibility(View.GONE);
        zones_smart_type.setVisibility(View.GONE);
    }

    private void showSettingView() {
        moisture_level_linear.setVisibility(View.VISIBLE);
        smart_zone_level_description.setVisibility(View.VISIBLE);
        zones_smart_type.setVisibility(View.VISIBLE);
    }

    private void hideMoistureSettingView() {
        moisture_level_linear.setVisibility(View.GONE);
    }

    private void showMoistureSettingView() {
        moisture_level_linear.setVisibility(View.VISIBLE);
    }

    /**
     * index is the wheel's starting position and target the id of the tapped row, which is passed
     * through to handleSelect so one dialog serves every row.
     */
    private void showSelectItemDialog(int index, final List<String> values, final int target) {
        // The temporary LinearLayout only supplies layout parameters to the inflater; with
        // attachToRoot false the view is not added to it.
        View wheel_container = LayoutInflater.from(context).inflate(R.layout.wheel_view, new LinearLayout(context), false);
        final WheelView wheel_view = (WheelView) wheel_container.findViewById(R.id.wheel_view_wv);
        wheel_view.setOffset(2);
        wheel_view.setItems(values);
        wheel_view.setSeletion(index);
        new AlertDialog.Builder(context)
                .setView(wheel_container)
                .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK applies a choice; Cancel has no listener, so the views and
                        // sensorData stay as they were.
                        String selectItem = wheel_view.getSeletedItem();
                        int selectIndex = wheel_view.getSeletedIndex();
                        handleSelect(selectItem, selectIndex, target);
                    }
                }).setNegativeButton(getString(R.string.commonCancelUpper), null).show();
    }

    /**
     * Writes the chosen label into the row's TextView, then parses that text back into the sensor;
     * ids other than the five rows are ignored.
     */
    public void handleSelect(String selectItem, int selectIndex, int target) {
        switch (target) {
            case R.id.zone_smart_type://点击智能选择，选择基本/智能
                // Index 0 is basic, following the order of smartTypeList; any other index means
                // advanced, and wateringWeight follows as 1 or -1.
                if (selectIndex == 0) {
                    selectType = Zone.SmartType.ASSISTANT;//智能基本
                    showMoistureSettingView();
                    wateringWeight = 1;

                    if (isStandAlone){//独立运行
                        smart_zone_level_description.setText(getString(R.string.sensorSettingNotificationBasicModeFooter));
                    }else {
                        smart_zone_level_description.setText(getString(R.string.sensorSettingWateringBasicFooter));
                    }
                } else {
                    selectType = Zone.SmartType.SMART;//智能高级
                    hideMoistureSettingView();
                    wateringWeight = -1;

                    if (isStandAlone){//独立运行
                        smart_zone_level_description.setText(getString(R.string.sensorSettingNotificationAdvancedFooter));
                    }else {
                        smart_zone_level_description.setText(getString(R.string.sensorSettingWateringAdvancedFooter));
                    }
                }
                zones_smart_type_text.setText(getSmartTypeString(selectType));
                break;
            case R.id.moisture_skip_watering://跳过浇水
                moisture_skip_watering_text.setText(selectItem);
                // The text before '%' becomes a fraction, e.g. "65%" gives 0.65.
                String values = moisture_skip_watering_text.getText().toString().split("%")[0];
                sensorData.sys_mc_value = Float.valueOf(values) / 100.0F;
                break;
            case R.id.zone_moisture_add_watering://添加浇水
                moisture_add_watering_text.setText(selectItem);
                String values1 = moisture_add_watering_text.getText().toString().split("%")[0];
                sensorData.sys_mp_value = Float.valueOf(values1) / 100.0F;
                break;
            case R.id.zone_duration://浇水时长
                moisture_duration_text.setText(selectItem);
                // The number before the first space, e.g. "5 minutes" gives 5.
                String values2 = moisture_duration_text.getText().toString().split(" ")[0];
                sensorData.sys_mp_duration = Integer.valueOf(values2);
                break;
            case R.id.moisture_notification://当湿度低于时通知
                moisture_notification_text.setText(selectItem);
                // E.g. "30%" is stored as 0.3.
                String values3 = moisture_notification_text.getText().toString().split("%")[0];
                sensorData.notify_low_threshold = Float.valueOf(values3) / 100.0F;
                break;
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Stays 0 when the current text matches no entry, so the wheel then opens at the first
        // value.
        int index = 0;
        switch (v.getId()) {
            case R.id.zone_smart_type://基本/智能
                // SMART maps to index 1 and every other type to index 0, the basic entry.
                if (selectType == Zone.SmartType.SMART) {
                    index = 1;
                } else {
                    index = 0;
                }
                showSelectItemDialog(index, smartTypeList, R.id.zone_smart_type);
                break;
            case R.id.moisture_skip_watering://跳过浇水
                String skipWater = moisture_skip_watering_text.getText().toString();
                for (int i = 0; i < skipWateringValue.size(); i++) {
                    if (skipWateringValue.get(i).equals(skipWater)) {
                        index = i;
                        break;
                    }
                }
                showSelectItemDialog(index, skipWateringValue, R.id.moisture_skip_watering);
                break;
            case R.id.zone_moisture_add_watering://添加浇水
                String addWater = moisture_add_watering_text.getText().toString();
                for (int i = 0; i < addWateringValue.size(); i++) {
                    if (addWateringValue.get(i).equals(addWater)) {
                        index = i;
                        break;
                    }
                }
                showSelectItemDialog(index, addWateringValue, R.id.zone_moisture_add_watering);
                break;
            case R.id.zone_duration:
                String wateringDuration = moisture_duration_text.getText().toString();
                for (int i = 0; i < wateringDurationValue.size(); i++) {
                    if (wateringDurationValue.get(i).equals(wateringDuration)) {
                        index = i;
                        break;
                    }
                }
                showSelectItemDialog(index, wateringDurationValue, R.id.zone_duration);
                break;
            case R.id.moisture_notification:
                String lowMoisture = moisture_notification_text.getText().toString();
                for (int i = 0; i < lowMoistureValue.size(); i++) {
                    if (lowMoistureValue.get(i).equals(lowMoisture)) {
                        index = i;
                        break;
                    }
                }
                showSelectItemDialog(index, lowMoistureValue, R.id.moisture_notification);
                break;
        }
    }

    /**
     * Called from the back button before the result is built. The three notification switches are
     * always copied; the zone type changes only in standalone mode, to SMART when recommendations
     * are on and to TIMER otherwise, never to ASSISTANT.
     */
    public void saveNotificationSetting() {
        sensorData.notify_offline = offline_switch.isChecked();
        sensorData.notify_rapid_increase = rapid_increase_switch.isChecked();
        sensorData.notify_rapid_decrease = rapid_decrease_switch.isChecked();
        if (isStandAlone && recommendation_switch.isChecked()) {
            standaloneZone.smart = Zone.SmartType.SMART;
        } else if (isStandAlone) {
            standaloneZone.smart = Zone.SmartType.TIMER;
        }
    }

}
