/*
 * Shows one sensor's settings and saves the user's edits back to it. onCreate finds the sensor by
 * id or serial, binds the views, sets row visibility and role limits, wires clicks, fills values,
 * and registers a download-complete receiver. Most edits are held in fields (zones, master zone,
 * color, self-learning, continuous monitoring) or in the interval text views, and save() copies
 * them into the sensor before one update request. Sub-screens return through onActivityResult,
 * keyed by the request codes. A firmware check can download an update file and hand it to the
 * update screen.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mattyork.colours.Colour;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.DBTypes;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.ProductType;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.SensorVersion;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.StringUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ViewUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens for clicks on every bound row and on the top save text, and receives the LED color
 * picked in the color chooser dialog.
 */
public class SensorDetailsActivity extends BaseActivity implements View.OnClickListener, ColorChooserDialog.ColorCallback {
    private static final String TAG = "SensorsDetailsActivity";
    private Context mContext;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
     * stay distinct.
     */
    private static final int SENSORS_NAME = 1;
    private static final int SENSORS_ZONE = 2;
    private static final int SENSORS_PLANT = 3;
    private static final int SENSORS_WATERING = 4;
    private static final int SENSORS_MASTER = 5;
    private static final int SELF_LEARNING = 6;
    private static final int CONTINUOUS_MONITORING = 7;

    @BindView(R.id.sensor_details_name_text)
    TextView sensor_name_text;
    @BindView(R.id.sensor_details_zones)
    RelativeLayout sensor_zones;
    @BindView(R.id.sensor_details_zones_text)
    TextView sensor_zone_text;
    @BindView(R.id.sensor_zones_des)
    TextView sensor_zones_des;
    @BindView(R.id.sensor_details_watering)
    RelativeLayout sensor_watering;

    @BindView(R.id.sensor_delete)
    TextView sensor_delete;
    @BindView(R.id.sensor_details_name)
    RelativeLayout sensor_name;
    @BindView(R.id.sensor_details_plant)
    RelativeLayout sensor_plant;
    @BindView(R.id.sensor_details_plant_text)
    TextView sensor_plant_text;
    @BindView(R.id.watering_textView)
    TextView watering_textView;

    @BindView(R.id.sensor_details_light)
    LinearLayout sensor_light;
    @BindView(R.id.sensor_details_auto)
    TextView sensor_light_auto;
    @BindView(R.id.sensor_details_off)
    TextView sensor_light_off;
    @BindView(R.id.sensor_details_light_color)
    ImageView sensor_light_color_image;
    @BindView(R.id.sensor_details_light_image)
    ImageView sensor_light_image;
    @BindView(R.id.sensor_details_last_report_text)
    TextView sensor_last_report_text;
    @BindView(R.id.battery_relative)
    RelativeLayout battery_relative;

    @BindView(R.id.last_report_relative)
    RelativeLayout last_report_relative;

    @BindView(R.id.sensor_details_battery_text)
    TextView sensor_battery_level;
    @BindView(R.id.sensor_details_soft_version)
    TextView sensor_soft_version;
    @BindView(R.id.sensor_details_serial_text)
    TextView sensor_serial_text;
    @BindView(R.id.sensor_details_report)
    RelativeLayout sensor_report;
    @BindView(R.id.sensor_details_report_image)
    ImageView sensor_report_image;
    @BindView(R.id.sensor_details_report_text)
    TextView sensor_report_text;
    @BindView(R.id.sensor_details_collect)
    RelativeLayout sensor_collect;
    @BindView(R.id.sensor_details_collect_image)
    ImageView sensor_collect_image;
    @BindView(R.id.sensor_details_collect_text)
    TextView sensor_collect_text;
    @BindView(R.id.sensor_self_learning)
    RelativeLayout sensor_self_learning;
    @BindView(R.id.sensor_self_learning_image)
    ImageView sensor_self_learning_image;
    @BindView(R.id.sensor_continuous_monitoring)
    RelativeLayout sensor_continuous_monitoring;
    @BindView(R.id.sensor_continuous_monitoring_image)
    ImageView sensor_continuous_monitoring_image;

    @BindView(R.id.sensor_change_wifi)
    TextView sensor_change_wifi;
    @BindView(R.id.sensor_check_update)
    TextView sensor_check_update;
    @BindView(R.id.sensor_details_version)
    TextView sensor_version;

    @BindView(R.id.sensor_operation)
    LinearLayout sensor_operation;
    @BindView(R.id.sensor_details_other)
    LinearLayout sensor_details_other;

    @BindView(R.id.sensor_details_image1)
    ImageView sensor_image1;
    @BindView(R.id.sensor_details_image2)
    ImageView sensor_image2;
    @BindView(R.id.sensor_details_watering_image)
    ImageView sensor_details_watering_image;
    /**
     * Entries offered by the report wheel; save() reads the leading number of the chosen entry as
     * hours.
     */
    @BindArray(R.array.frequencyArray)
    String[] reportFrequencyArray;
    @BindArray(R.array.sensorCollectFrequency)
    String[] collectFrequencyArray;

    @BindView(R.id.sensor_master_zone)
    RelativeLayout sensor_master_zone;
    @BindView(R.id.sensor_master_zone_text)
    TextView sensor_master_zone_text;
    @BindView(R.id.sensor_master_zone_image)
    ImageView sensor_master_zone_image;
    @BindView(R.id.sensor_calibrate)
    RelativeLayout sensor_calibrate;

    /**
     * The sensor being edited. Light mode is written to it on click; the other fields are written
     * only in save().
     */
    private Sensor sensor;
    /**
     * Zone sent to and returned from the watering screen. It is filled with the master zone on the
     * first watering click, and save() updates it first when its smart flag differs.
     */
    private Zone standaloneZone;
    private CurrentDeviceGroup currentDeviceGroup;
    private MaterialDialog downLoadProgress;
    private boolean isFromAddSensor;
    private String sensor_serial;
    /**
     * Master zone id; -1 means none is known yet, and the plant row then ignores clicks.
     */
    private int mZoneId = -1;
    private Zone mZone;
    private int sensor_id;
    private DownloadManager downloadManager;
    /**
     * Id from DownloadManager.enqueue, compared with the id in each download-complete broadcast.
     */
    private long downloadId;
    /**
     * Last path segment of the update URL; used as the file name inside the update_file folder.
     */
    private String updateFileName = "";
    private String updateVersion = "";
    /**
     * Pending zone selection. It starts with the sensor's enabled zones and is written to
     * sensor.zones only in save().
     */
    private List<Integer> selectedZoneId = new ArrayList<>();
    private List<Zone> zoneList = new ArrayList<>();
    /**
     * Pending master zone id; save() refuses values that are not positive.
     */
    private Integer selectedMasterId = -1;
    /**
     * Packed RGB int for the LED color, converted from and back to sensor.light_color.
     */
    private int currentColor;
    /**
     * Pending self-learning and continuous-monitoring flags. cmEnabled maps to dynamic_interval 10
     * (on) or 0 (off).
     */
    private Boolean slEnabled = true;
    private Boolean cmEnabled = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_details);
        mContext = this;
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        // The default of 0 means no id was passed, which sends the lookup to the serial branch.
        sensor_id = getIntent().getIntExtra(getString(R.string.intent_key_common_sensor_id), 0);

        // Without a sensor id, look the sensor up by its serial.
        if (sensor_id <= 0) {
            sensor_serial = getIntent().getStringExtra(getString(R.string.intent_key_common_serial));
            if (sensor_serial != null) {
                // There is no break, so if several sensors share the serial, the last match wins.
                for (Sensor sensor : Sensor.get()) {
                    if (sensor_serial.equals(sensor.serial)) {
                        this.sensor = sensor;
                    }
                }
            }
        } else {
            this.sensor = Sensor.get(sensor_id);
        }

        // This activity is the listener; onClick treats the top_right_text view as the save
        // button.
        setRightText(getString(R.string.save), this);
        setTitle(this.sensor.name);
        // Views must be bound before initView, initListener and initData touch them.
        ButterKnife.bind(this);

        // Read before initView, which hides the name row and extra section for the add-sensor
        // flow; goBack also uses it.
        isFromAddSensor = getIntent().getBooleanExtra(getString(R.string.intent_key_from_add_sensor), false);
        TextView cancelText = (TextView) findViewById(R.id.top_cancel_text);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Order matters: visibility and permissions first, then listeners, then values. The
        // receiver registered last is unregistered in onDestroy.
        initView();
        initListener();
        initData();
        downloadListener();
    }
    private void initView() {
        // The collect-interval row is made visible here only in develop mode.
        if (SpriteConfig.develop_mode) {
            sensor_collect.setVisibility(View.VISIBLE);
        }

        if (!SpriteConfig.enableSensorUserCalibrate) {
            sensor_calibrate.setVisibility(View.GONE);
        }

        // Coming from the add-sensor flow, only the basic rows are shown: name and the extra
        // section are hidden.
        if (isFromAddSensor) {
            sensor_name.setVisibility(View.GONE);
            sensor_details_other.setVisibility(View.GONE);
        } else {
            sensor_name.setVisibility(View.VISIBLE);
            sensor_details_other.setVisibility(View.VISIBLE);
        }
        // Standalone (virtual) groups show the plant row in place of all zone rows.
        if (currentDeviceGroup != null && currentDeviceGroup.isVirtual()) {
            sensor_plant.setVisibility(View.VISIBLE);
            sensor_zones.setVisibility(View.GONE);
            sensor_master_zone.setVisibility(View.GONE);
            sensor_zones_des.setVisibility(View.GONE);
        } else {
            sensor_plant.setVisibility(View.GONE);
            // 为单区域时候不显示区域
            if (currentDeviceGroup != null && currentDeviceGroup.zone_num > 1) {
                sensor_zones.setVisibility(View.VISIBLE);
                sensor_zones_des.setVisibility(View.VISIBLE);
                // The master-zone row appears only when the sensor covers more than one zone.
                if (sensor.zones.length <= 1) {
                    sensor_master_zone.setVisibility(View.GONE);
                } else {
                    sensor_master_zone.setVisibility(View.VISIBLE);
                }
            } else {
                sensor_master_zone.setVisibility(View.GONE);
                sensor_zones.setVisibility(View.GONE);
                sensor_zones_des.setVisibility(View.GONE);
            }
        }

        if (sensor.supportContinuousMonitoring()) {
            sensor_continuous_monitoring.setVisibility(View.VISIBLE);
        } else {
            sensor_continuous_monitoring.setVisibility(View.GONE);
        }

        // Runs last so that its disabling and hiding override the visibility just set.
        permissionSetting();
    }

    /**
     * Limits editing by the user's share role. With no current group, no limit applies.
     */
    private void permissionSetting() {
        if (currentDeviceGroup == null)
            return;
        // owner only
        if (currentDeviceGroup.relationship() != Share.ShareRelationship.OWNER) {
            sensor_delete.setVisibility(View.GONE);
        }
        // player
        if (currentDeviceGroup.relationship() == Share.ShareRelationship.PLAYER) {
            sensor_name.setEnabled(false);
            sensor_light.setEnabled(false);
            sensor_light_auto.setEnabled(false);
            sensor_light_off.setEnabled(false);
            sensor_report.setEnabled(false);
            sensor_collect.setEnabled(false);
            sensor_zones.setEnabled(false);
            sensor_self_learning.setEnabled(false);
            sensor_continuous_monitoring.setEnabled(false);
            sensor_watering.setEnabled(false);
            sensor_operation.setVisibility(View.GONE);
            sensor_image1.setVisibility(View.GONE);
            sensor_light_image.setVisibility(View.GONE);
            sensor_report_image.setVisibility(View.GONE);
            sensor_collect_image.setVisibility(View.GONE);
            sensor_image2.setVisibility(View.GONE);
            sensor_master_zone_image.setVisibility(View.GONE);
            sensor_self_learning_image.setVisibility(View.GONE);
            sensor_continuous_monitoring_image.setVisibility(View.GONE);
            sensor_details_watering_image.setVisibility(View.GONE);
            // Clearing the save text and its listener leaves the player no way to call save().
            setRightText("", null);
            findViewById(R.id.top_cancel_text).setVisibility(View.GONE);
            bindExit();
        }
    }

    private void initData() {
        slEnabled = sensor.sl_en;
        // Continuous monitoring counts as on only when dynamic_interval is exactly 10.
        cmEnabled = (sensor.dynamic_interval == 10)? true:false;

        selectedMasterId = sensor.master_zone;
        sensor_name_text.setText(sensor.name);
        // Keeps only zones whose Zone is enabled. For example, zones {1,3,4} with zone 3 disabled
        // give [1,4]. Every id must resolve through Zone.get.
        selectedZoneId.clear();
        if (sensor.zones.length > 0) {
            for (int z : sensor.zones) {
                if (Zone.get(z).enabled) {
                    selectedZoneId.add(z);
                }
            }
        }
        mZoneId = sensor.master_zone;
        mZone = Zone.get(mZoneId);
        // Plant, zone text, battery and last report are filled only when the master zone resolves.
        if (mZone != null) {
            setZonesText();
            sensor_plant_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.plant.res, mZone.plant.index));
            // A negative battery level shows a fixed string in place of a percentage.
            if (sensor.battery_level < 0) {
                sensor_battery_level.setText(R.string.sensorSettingBatteryLevelCell);
            } else {
                sensor_battery_level.setText(SpriteUtils.getRealBatteryLevel(sensor.battery_level) + "%");
            }
            Date currentDate = new Date();
            if (sensor.last_report != null) {
                // Age in whole days is the millisecond difference divided by 86,400,000. A report
                // 400 days old gives 400 > 365, so it shows as unavailable.
                if (((currentDate.getTime() - DateStringUtil.getUtcTime(sensor.last_report.utc).getTime()) / (1000 * 3600 * 24) > 365)) {
                    sensor_last_report_text.setText(R.string.sensorSettingLastReportUnavailableTitle);
                } else {
                    sensor_last_report_text.setText(DateStringUtil.getFullStringFromDateTime(sensor.last_report.local_date, sensor.last_report.local_time));
                }
            } else {
                sensor_last_report_text.setText(R.string.sensorSettingLastReportUnavailableTitle);
            }
        }
        if (mZone != null) {
            sensor_master_zone_text.setText(mZone.name);
        }
        sensor_serial_text.setText(sensor.serial);
        sensor_version.setText(sensor.version);
        sensor_soft_version.setText(sensor.sw_version);

        // light_color is a three-entry RGB array; the same drawable tinting is repeated in
        // onColorSelection.
        currentColor = getColor(sensor.light_color);
        GradientDrawable gradientDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.sensor_light_show,null);
        gradientDrawable.setColor(currentColor);
        sensor_light_color_image.setImageDrawable(gradientDrawable);

        if (currentDeviceGroup != null) {
            if (currentDeviceGroup.isVirtual()) {
                watering_textView.setText(getString(R.string.sensorSettingWateringNotificationCell));
            } else {
                watering_textView.setText(getString(R.string.sensorSettingWateringAdjustmentCell));
            }
        }

        // Any mode other than OFF shows Auto as selected.
        if (sensor.light_mode == Sensor.LightMode.OFF) {
            sensor_light_off.setSelected(true);
        } else {
            sensor_light_auto.setSelected(true);
        }
        // report_interval counts collect intervals, so hours = report_interval × collect_interval
        // / 3600. For example, 4 × 3600 / 3600 = 4 gives "4 hours". Integer division turns
        // anything under one hour into 0 with the singular unit.
        int ret = sensor.report_interval * sensor.collect_interval / 3600;
        String reportValue = "";
        if (ret > 1) {
            reportValue = ret + " " + getString(R.string.hours);
        } else {
            reportValue = ret + " " + getString(R.string.hour);
        }
        sensor_report_text.setText(reportValue);

        // Collect interval in whole hours; save() parses this text back. For example, 7200 s gives
        // "2 hours".
        int cr = sensor.collect_interval / 3600;
        String collectValue = "";
        if (cr > 1) {
            collectValue = cr + " " + getString(R.string.hours);
        } else {
            collectValue = cr + " " + getString(R.string.hour);
        }
        sensor_collect_text.setText(collectValue);
    }

    /**
     * Every row routes to onClick; the top save text was registered in onCreate.
     */
    private void initListener() {
        sensor_name.setOnClickListener(this);
        sensor_zones.setOnClickListener(this);
        sensor_change_wifi.setOnClickListener(this);
        sensor_calibrate.setOnClickListener(this);
        sensor_check_update.setOnClickListener(this);
        sensor_light.setOnClickListener(this);
        sensor_light_auto.setOnClickListener(this);
        sensor_light_off.setOnClickListener(this);
        sensor_report.setOnClickListener(this);
        sensor_collect.setOnClickListener(this);
        sensor_plant.setOnClickListener(this);
        sensor_watering.setOnClickListener(this);
        sensor_master_zone.setOnClickListener(this);
        sensor_self_learning.setOnClickListener(this);
        sensor_continuous_monitoring.setOnClickListener(this);

        sensor_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared by the cases that only need setClass and extras. Other cases build their own
        // intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.top_right_text:
                save();
                break;
            case R.id.sensor_details_name:
                intent.setClass(this, EditTextActivity.class);
                // Passes the shown, possibly unsaved, name; the result comes back under
                // SENSORS_NAME.
                intent.putExtra(getString(R.string.intent_key_common_message), sensor_name_text.getText().toString().trim());
                startActivityForResult(intent, SENSORS_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sensor_details_zones:
                intent.setClass(this, ProgramZonesActivity.class);
                // Sends the pending selection as a Serializable list. The picker's result replaces
                // it in onActivityResult.
                intent.putExtra(getString(R.string.intent_key_selected_zone), (Serializable) selectedZoneId);
                intent.putExtra(getString(R.string.key_sensor_multi_zones), true);
                intent.putExtra(getString(R.string.intent_key_sensor), sensor);
                startActivityForResult(intent, SENSORS_ZONE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sensor_change_wifi:
                // Starts the install flow at page 3 for a Wi-Fi password change. It passes the
                // sensor_id field, which stays 0 when the sensor was found by serial.
                Intent intent1 = new Intent(this, InstallationControllerActivity.class);
                intent1.putExtra(getString(R.string.intent_key_step_type), InstallControllerData.InstallationType.changeSensorWifiPassword.name());
                intent1.putExtra(getString(R.string.intent_key_page_num), 3);
                intent1.putExtra(getString(R.string.intent_key_common_sensor_id), sensor_id);
                intent1.putExtra("newSensorName", sensor.name);
                startActivity(intent1);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sensor_calibrate:
                Intent intentCal = new Intent(this, SensorCalibrateActivity.class);
                intentCal.putExtra(getString(R.string.intent_key_sensor), sensor);
                startActivity(intentCal);
                overridePendingTransition(R.anim.in_from_top, R.anim.in_from_center);
                break;
            case R.id.sensor_check_update:
                sensorUpdate();
                break;
            // Asks for confirmation, then deletes the sensor on the server.
            case R.id.sensor_delete:
                if (sensor != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage(getString(R.string.sensorSettingDeleteSensorMsg));
                    alertDialog.setNegativeButton(getString(R.string.cancel),null);
                    alertDialog.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // check program occupy
                            List<String> occupyPrograms = ViewUtil.getProgramOccupy(sensor.master_zone,currentDeviceGroup);
                            // In a standalone group, a sensor whose master zone is used by
                            // programs is not deleted; the blocking programs are listed instead.
                            if (currentDeviceGroup.isVirtual() && occupyPrograms.size() != 0) {
                                ViewUtil.showDialog(occupyPrograms, mContext, getString(R.string.sensorDeleteFailOnReminder));
                                return;
                            }

                            final MaterialDialog deleteProgress = new MaterialDialog.Builder(mContext)
                                    .content(R.string.progressDialogSending)
                                    .progress(true, 0)
                                    .canceledOnTouchOutside(false)
                                    .show();
                            sensor.destroy(new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    deleteProgress.dismiss();
                                    // With no sensors left in the standalone group, the whole
                                    // index is reloaded with -1 and a delete-device event is
                                    // posted; otherwise only this group is reloaded.
                                    if (currentDeviceGroup.isVirtual()&& currentDeviceGroup.getSensors().size() < 1) {
                                        WebAPI.loadIndex(-1, home -> {
                                            EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_key_delete_device)));
                                            ToastUtil.Show(mContext, getString(R.string.commonSuccess));
                                        }, error -> {
                                            ToastUtil.Show(mContext, getString(R.string.commonNetworkError));
                                        });
                                    } else {
                                        WebAPI.loadIndex(currentDeviceGroup.id, home -> {
                                            EventBus.getDefault().post(new MessageEvent(getString(R.string.key_zone_update)));
                                            ToastUtil.Show(mContext, getString(R.string.commonSuccess));
                                        }, error -> {
                                            ToastUtil.Show(mContext, getString(R.string.commonNetworkError));
                                        });
                                    }
                                    // Finishes at once without waiting for the index reload, whose
                                    // toasts use mContext afterwards.
                                    finish();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    deleteProgress.dismiss();
                                    ToastUtil.showException(mContext, error);
                                }
                            });
                        }
                    }).show();
                }
                break;
            case R.id.sensor_details_light:
                // Six fixed choices with free input off. The pick arrives in onColorSelection and
                // reaches the sensor only in save().
                int[] colors = new int[]{Colour.limeColor(), Colour.skyBlueColor(), Colour.fuschiaColor(), Colour.tomatoColor(), Colour.violetColor(), Colour.yellowGreenColor()};
                new ColorChooserDialog.Builder(this, R.string.sensorSettingColorCell)
                        .customColors(colors, null)
                        .preselect(currentColor)
                        .allowUserColorInput(false)
                        .show(this);
                break;
            case R.id.sensor_details_auto:
                // Light mode goes straight onto the sensor object, Auto as NIGHT, but is sent only
                // by save().
                sensor_light_auto.setSelected(true);
                sensor_light_off.setSelected(false);
                sensor.light_mode = Sensor.LightMode.NIGHT;
                break;
            case R.id.sensor_details_off:
                sensor_light_auto.setSelected(false);
                sensor_light_off.setSelected(true);
                sensor.light_mode = Sensor.LightMode.OFF;
                break;
            case R.id.sensor_details_report:
                // The wheel writes the chosen entry into the text view, which save() then parses.
                ViewUtil.selectByWheelView(Arrays.asList(reportFrequencyArray),sensor_report_text,mContext);

                break;
            case R.id.sensor_details_collect:
                ViewUtil.selectByWheelView(Arrays.asList(collectFrequencyArray),sensor_collect_text, mContext);
                break;
            case R.id.sensor_details_watering:
                Intent intent23 = new Intent(this, SensorWateringActionActivity.class);
                intent23.putExtra(getString(R.string.intent_key_sensor), sensor);
                // On first open the watering screen gets the master zone; later opens reuse the
                // zone it returned.
                if (standaloneZone == null) {
                    standaloneZone = Zone.get(sensor.master_zone);
                }
                intent23.putExtra(getString(R.string.intent_key_selected_zone), standaloneZone);
                if (currentDeviceGroup != null) {
                    intent23.putExtra(getString(R.string.intent_key_is_standAlone), currentDeviceGroup.isVirtual());
                }
                startActivityForResult(intent23, SENSORS_WATERING);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sensor_details_plant:
                intent.setClass(this, ZoneDetailsActivity.class);
                // No known master zone: nothing opens and the prepared intent is dropped.
                if (mZoneId == -1) return;
                intent.putExtra("zone_id", mZoneId);
                intent.putExtra("isVirtualZone", true);
                // This result returns no data; onActivityResult lets SENSORS_PLANT through anyway
                // to refresh the plant text.
                startActivityForResult(intent, SENSORS_PLANT);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sensor_master_zone:
                intent.setClass(this, SensorZonesActivity.class);
                intent.putExtra(getString(R.string.intent_key_select_master_zone), selectedMasterId);
                intent.putExtra(getString(R.string.intent_key_selected_zone), (Serializable) selectedZoneId);
                startActivityForResult(intent, SENSORS_MASTER);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sensor_self_learning:
                intent.setClass(this, SensorSelfLearningActivity.class);
                // Sends a fresh copy looked up by id, not the edited instance, plus the pending
                // flag.
                intent.putExtra(getString(R.string.intent_key_sensor), Sensor.get(sensor.id));
                intent.putExtra(getString(R.string.intent_key_sensor_sl_en), slEnabled);
                startActivityForResult(intent, SELF_LEARNING);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sensor_continuous_monitoring:
                intent.setClass(this, SensorContinuousMonitoringActivity.class);
                intent.putExtra(getString(R.string.intent_key_sensor_cm_en), cmEnabled);
                startActivityForResult(intent, CONTINUOUS_MONITORING);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    /**
     * Shows a spinner during the version check. On need_update it asks, records the version and
     * starts downloadFile; otherwise it reports the firmware as current. On error it dismisses the
     * spinner and shows the failure.
     */
    private void sensorUpdate() {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(mContext)
                .canceledOnTouchOutside(false)
                .content(R.string.homeLoading)
                .progress(true, 0)
                .show();
        sensor.checkUpdate(new Response.Listener<SensorVersion>() {
            @Override
            public void onResponse(SensorVersion response) {
                progressDialog.dismiss();
                if (response.need_update) {
                    MaterialDialog updateDialog = new MaterialDialog.Builder(mContext)
                            .content(R.string.sensorVersionNeeded)
                            .positiveText(R.string.commonYes)
                            .negativeText(R.string.cancel)
                            .canceledOnTouchOutside(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    updateVersion = response.version;
                                    downloadFile(response);
                                }
                            })
                            .show();
                } else {
                    MaterialDialog updateDialog = new MaterialDialog.Builder(SensorDetailsActivity.this)
                            .content(R.string.sensorVersionUpdated)
                            .positiveText(R.string.okay)
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ToastUtil.showException(SensorDetailsActivity.this, error);
            }
        });
    }

    public void downloadFile(SensorVersion sensorVersion) {
        // The file name is the last URL segment. For example, ".../fw/a.bin" gives "a.bin".
        String[] urlSplit = sensorVersion.url.split("/");
        if (urlSplit != null && urlSplit.length > 0) {
            updateFileName = urlSplit[urlSplit.length - 1];
        }
        File file = mContext.getExternalFilesDir("/update_file/");
        downLoadProgress = new MaterialDialog.Builder(mContext).content(R.string.homeLoading).canceledOnTouchOutside(false).progress(true, 0).show();
        // A file already in the folder under that name skips the download and opens the update
        // screen directly.
        if (file.exists() && (file.list().length > 0)) {
            String[] fileArray = file.list();
            for (String name : fileArray) {
                if (name.equals(updateFileName)) {
                    SpriteUtils.hideDialog(downLoadProgress);
                    Intent intent = new Intent();
                    intent.setClass(mContext, SensorUpdateActivity.class);
                    intent.putExtra("serial", sensor.serial);
                    intent.putExtra("file_name", updateFileName);
                    intent.putExtra("new_version", updateVersion);
                    mContext.startActivity(intent);
                    return;
                }
            }
        }else {
            // With the folder missing or empty the spinner is hidden before downloading. If other
            // files exist but none matches, it stays until the receiver hides it.
            SpriteUtils.hideDialog(downLoadProgress);
        }
        // Enqueues on a worker thread. downloadId is set there and later read by the receiver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(sensorVersion.url));
                request.setDestinationInExternalFilesDir(mContext, "/update_file/", updateFileName);
                // Wi-Fi only, so DownloadManager holds the download until Wi-Fi is available.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadId = downloadManager.enqueue(request);
            }
        }).start();
    }

    /**
     * Handles download-complete broadcasts. It ignores other downloads, then opens the update
     * screen or reports a failed download.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is missing; it cannot equal an id returned by enqueue.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e(TAG, "download ID: " + id + "my id: " + downloadId);
            if (id == downloadId) {
                SpriteUtils.hideDialog(downLoadProgress);
                File file = mContext.getExternalFilesDir("/update_file/");
                String[] filePaths = file.list();
                // Success here means the folder holds a file named updateFileName, which is the
                // name passed on.
                if (filePaths != null && new File(file, updateFileName).exists()) {
                    Intent intent1 = new Intent();
                    intent1.setClass(mContext, SensorUpdateActivity.class);
                    intent1.putExtra("serial", sensor.serial);
                    intent1.putExtra("file_name", updateFileName);
                    intent1.putExtra("new_version", updateVersion);
                    mContext.startActivity(intent1);
                }else {
                    MaterialDialog updateDialog = new MaterialDialog.Builder(mContext)
                            .content(R.string.sensorVersionDownloadFailed)
                            .positiveText(R.string.okay)
                            .show();
                }
            } else {
                return;
            }
        }
    };

    /**
     * Registered during onCreate and paired with the unregister in onDestroy.
     */
    private void downloadListener() {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int color) {
        // Only the preview and currentColor change; save() converts the color into
        // sensor.light_color.
        currentColor = color;
        GradientDrawable gradientDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.sensor_light_show,null);
        gradientDrawable.setColor(currentColor);
        sensor_light_color_image.setImageDrawable(gradientDrawable);
    }

    /**
     * Dismissing the chooser keeps the current color.
     */
    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {
    }

    /**
     * Copies pending edits into the sensor, validates them, converts intervals, then sends. The
     * name is assigned before validation, so an aborted save still leaves it on the sensor object.
     */
    private void save() {
        sensor.name = sensor_name_text.getText().toString().trim();
        int[] zoneIdArray;
        // An empty zone selection stops the save with a toast before any request is made.
        if (!selectedZoneId.isEmpty()) {
            zoneIdArray = new int[selectedZoneId.size()];
            for (int i = 0; i < selectedZoneId.size(); i++) {
                zoneIdArray[i] = selectedZoneId.get(i);
            } } else { ToastUtil.Show(this, getString(R.string.ruleEmptyZone)); return; }
        sensor.zones = zoneIdArray;
        // A master zone must be chosen (id > 0).
        if (selectedMasterId > 0) {
            sensor.master_zone = selectedMasterId;
        } else {
            ToastUtil.Show(this, getString(R.string.ruleEmptyZone)); return;
        }
        sensor.sl_en = slEnabled;
        if (cmEnabled) {
            sensor.dynamic_interval = 10;
        } else {
            sensor.dynamic_interval = 0;
        }


        sensor.light_color = getColorArray(currentColor);
        // collect interval
        int cr = 1;
        String[] collectValue = sensor_collect_text.getText().toString().split(" ");
        if (collectValue.length >0) {
            if (StringUtils.isNumeric(collectValue[0])) {
                cr = Integer.parseInt(collectValue[0]);
                if (cr == 0) {
                    cr = 1;
                }
                sensor.collect_interval = cr * 3600;
            }
        }
        // report interval, counted in collect intervals
        String[] reportValue = sensor_report_text.getText().toString().split(" ");
        if (reportValue.length > 0) {
            if (StringUtils.isNumeric(reportValue[0])) {
                int ret = Integer.parseInt(reportValue[0]);
                // Report hours are divided by collect hours and kept at least 1. For example, 6 /
                // 2 = 3; 1 / 2 = 0 becomes 1.
                sensor.report_interval = Math.max(1, ret / cr);
            }
        }

        // Looked up before the requests so its smart flag can be compared with the watering
        // screen's zone.
        Zone sensorMasterZone = Zone.get(sensor.master_zone);
        // After the sensor update succeeds, the app sends the MQTT notice and, in standalone
        // groups, renames the master zone to the sensor name in the cache. It then asks all views
        // to reload and leaves.
        final Response.Listener<Void> sucListener = new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                MqttAPI.notifySensorSettingUpdate(sensor.serial);
                Zone nameZone = Zone.get(sensor.master_zone);
                if (currentDeviceGroup.isVirtual() && !sensor.name.equals(nameZone.name)) {
                    nameZone.name = sensor.name;
                    Cache.update(DBTypes.ZONE, nameZone);
                    MqttAPI.notifyZoneUpdate();
                }
                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_all_view)));
                ToastUtil.Show(SensorDetailsActivity.this, getString(R.string.commonSuccess));
                goBack();
            }
        };
        final Response.ErrorListener failedListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(mContext, error);
            }
        };
        // 傳感器操作邏輯
        if (currentDeviceGroup.isVirtual() && standaloneZone != null && sensorMasterZone.smart != standaloneZone.smart){
            standaloneZone.update(new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    sensor.update(sucListener,failedListener);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showException(mContext,error);
                }
            });
        }else {
            sensor.update(sucListener,failedListener);
        }

    }

    /**
     * Drops alpha and splits the bytes. For example, 0xFF112233 gives [17,34,51].
     */
    private int[] getColorArray(int color) {
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        return new int[]{red,green,blue};
    }

    /**
     * Expects at least three entries in 0..255; alpha becomes 255.
     */
    private int getColor(int[] color) {
        return Color.rgb(color[0],color[1],color[2]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result is treated as cancelled, except from the zone screen, which returns none.
        // resultCode is not checked.
        if (data == null && requestCode != SENSORS_PLANT) {
            return;
        }
        switch (requestCode) {
            case SENSORS_NAME:
                sensor_name_text.setText(data.getStringExtra(getString(R.string.intent_key_request_data)));
                break;
            case SENSORS_ZONE:
                selectedZoneId.clear();
                // The returned list replaces the held one. The master zone is kept if it is still
                // selected; otherwise the first selected zone becomes the master. With an empty
                // selection the pending master stays, and save() then refuses the empty zone list.
                selectedZoneId = (List<Integer>) data.getSerializableExtra(getString(R.string.intent_key_request_data));
                if (selectedZoneId.size() > 0 && !selectedZoneId.contains(selectedMasterId)) {
                    selectedMasterId = selectedZoneId.get(0);
                }
                // 更新主区域显示
                Zone master = Zone.get(selectedMasterId);
                if (master != null) {
                    sensor_master_zone_text.setText(master.getName());
                }
                // Choosing a master only makes sense with more than one zone selected.
                if (selectedZoneId.size() > 1) {
                    sensor_master_zone.setVisibility(View.VISIBLE);
                } else {
                    sensor_master_zone.setVisibility(View.GONE);
                }
                setZonesText();
                break;
            case SENSORS_PLANT:
                // Reloads the zone, since the zone screen may have changed its plant. The click
                // guard ensures mZoneId is not -1 here.
                mZone = Zone.get(mZoneId);
                sensor_plant_text.setText(SpriteUtils.getItemFromArray(mContext, mZone.plant.res, mZone.plant.index));
                break;
            case SENSORS_WATERING:
                // Replaces the held sensor with the returned copy; later edits and save() apply to
                // that copy.
                sensor = (Sensor) data.getSerializableExtra(getString(R.string.intent_key_request_data));
                standaloneZone = (Zone) data.getSerializableExtra(getString(R.string.intent_key_request_data_id));
                break;
            case SENSORS_MASTER:
                sensor_master_zone_text.setText(data.getStringExtra(getString(R.string.intent_key_request_data)));
                // Falls back to the sensor's saved master when no id comes back.
                selectedMasterId = data.getIntExtra(getString(R.string.intent_key_request_data_id),sensor.master_zone);
                break;
            case SELF_LEARNING:
                // Missing extras keep the sensor's own flag here and fall back to off for
                // continuous monitoring.
                slEnabled = data.getBooleanExtra(getString(R.string.intent_key_request_data),sensor.sl_en);
                break;
            case CONTINUOUS_MONITORING:
                cmEnabled = data.getBooleanExtra(getString(R.string.intent_key_request_data),false);
                break;
        }
    }

    /**
     * Rebuilds zoneList from the selection. The label is empty for none, the zone's name for one,
     * and "N <label>" for two or more. With exactly one zone, that zone must resolve through
     * Zone.get.
     */
    private void setZonesText() {
        zoneList.clear();
        for (int i = 0;i < selectedZoneId.size(); i++) {
            zoneList.add(Zone.get(selectedZoneId.get(i)));
        }
        if (selectedZoneId.size() >= 2) {
            this.sensor_zone_text.setText(selectedZoneId.size() + " " + getString(R.string.settingZonesCell));
        }
        if (selectedZoneId.size() == 1) {
            this.sensor_zone_text.setText(zoneList.get(0).getName());
        }
        if (selectedZoneId.size() == 0) {
            this.sensor_zone_text.setText("");
        }
    }

    /**
     * In the add-sensor flow it moves on instead of just finishing. With more than one sensor in
     * the group it returns to the main screen (back_home 2) after posting a zone update; for the
     * first sensor it opens the sensor manual. CLEAR_TOP drops the screens between.
     */
    private void goBack() {
        if (isFromAddSensor) {
            Intent intent;
            if (currentDeviceGroup.getSensors().size() > 1) {
                EventBus.getDefault().post(new MessageEvent(getString(R.string.key_zone_update)));
                intent = new Intent(this, MainActivity.class);
                intent.putExtra(getString(R.string.intent_key_back_home), 2);
            } else {
                intent = new Intent(this, UserManualActivity.class);
                intent.putExtra("from_install", true);
                intent.putExtra(getString(R.string.support_intent_product_category), ProductType.SENSOR.index);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in downloadListener.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then goBack; in the add-sensor flow this still starts the next screen.
        super.onBackPressed();
        goBack();
    }
}
