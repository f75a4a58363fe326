/*
 * Shows the settings of one device (name, zone count, serial, versions, IP address, battery for
 * valve timers, last active time) and lets the user rename it, change its Wi-Fi, remove it or run
 * a valve diagnostic test. onCreate looks the device up by the id in the launching intent, then
 * builds a shared progress dialog and runs initTop, initView, initLis and initData in that order.
 * A rename only changes the label until the top-bar save action sends it through update. The valve
 * test sends a diagnostic request over MQTT and starts a one-second countdown; the matching MQTT
 * report stops the countdown and shows per-zone results, while a countdown that runs out shows a
 * failure toast instead.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.serverAPI.MqttConnection;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.InstallControllerData;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.UnitManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the rename screen; onActivityResult only reads the returned name when the
     * request code matches this value.
     */
    public static final int CONTROLLER_NAME = 1;
    private Context context;

    /**
     * Looked up once in onCreate and may be null when no device matches the id, in which case no
     * views are bound and the MQTT callback ignores every report.
     */
    private Device currentDevice;

    private RelativeLayout device_name, device_change_wifi, device_remove, device_valve_test, device_ip_address;
    private LinearLayout device_battery;
    private TextView name_text, zones_text, serial_number, hardware_version, software_version,
            device_ip_address_text, device_change_wifi_text, device_percentage, device_voltage, device_last_active;

    /**
     * One indeterminate dialog shared by remove, save and the valve test; each caller resets its
     * content before showing it, because the valve test adds an extra line.
     */
    private MaterialDialog progressDialog;

    // mqtt监听
    Timer recallTimer = new Timer();
    /**
     * Countdown task for the current valve test; initTask replaces it and stopTimer cancels and
     * clears it.
     */
    private TimerTask task;
    /**
     * Seconds left before the valve test is treated as failed; initTask overwrites this start
     * value with a per-device budget.
     */
    private int recLen = SpriteConfig.mqttTimeout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);
        context = this;
        Intent intent = getIntent();
        int selectedDeviceId = intent.getIntExtra(getString(R.string.intent_key_common_device_id), -1);
        currentDevice = Device.get(selectedDeviceId);
        // The callback is registered before the null check, so it is in place even when the screen
        // returns early; it checks currentDevice itself.
        setMqttCallback();
        // Returning here skips view lookup, so the layout stays unfilled and no row has a click
        // listener.
        if (currentDevice == null)
            return;
        progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.homeLoading)
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .build();
        // initView must run before initLis and initData, since both use the view fields it
        // assigns.
        initTop();
        initView();
        initLis();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so its timer does not keep ticking after the screen is
        // destroyed.
        stopTimer();
    }

    private void initTop() {
        // Valve timers and controllers share this screen and differ only in title here.
        if (currentDevice.category == Device.DeviceCategory.VALVE_TIMER)
            setTitle(getString(R.string.settingValveCell));
        else
            setTitle(getString(R.string.settingControllerCell));
        // This activity is passed as the listener, so a tap on the save text reaches onClick,
        // where the top_right_text case calls update.
        setRightText(getString(R.string.save), this);
    }

    private void initView() {
        device_name = (RelativeLayout) findViewById(R.id.device_name);
        device_change_wifi = (RelativeLayout) findViewById(R.id.device_change_wifi);
        device_remove = (RelativeLayout) findViewById(R.id.device_remove);
        device_valve_test = (RelativeLayout) findViewById(R.id.device_valve_test);

        name_text = (TextView) findViewById(R.id.name_text);
        // The zone count is written into the view with id zones_title.
        zones_text = (TextView) findViewById(R.id.zones_title);
        serial_number = (TextView) findViewById(R.id.serial_number);
        hardware_version = (TextView) findViewById(R.id.hardware_version);
        software_version = (TextView) findViewById(R.id.software_version);
        device_ip_address = (RelativeLayout) findViewById(R.id.device_ip_address);
        device_ip_address_text = (TextView) findViewById(R.id.device_ip_address_text);
        device_change_wifi_text = (TextView) findViewById(R.id.device_change_wifi_text);
        device_battery = (LinearLayout) findViewById(R.id.device_battery);
        device_percentage = (TextView) findViewById(R.id.device_percentage);
        device_voltage = (TextView) findViewById(R.id.device_voltage);
        device_last_active = (TextView) findViewById(R.id.device_last_active);
    }

    private void initData() {

        // All values come from the cached device object; nothing is fetched here.
        name_text.setText(currentDevice.name);
        zones_text.setText(String.valueOf(currentDevice.zone_num));
        serial_number.setText(currentDevice.serial);
        hardware_version.setText(currentDevice.version);
        software_version.setText(currentDevice.sw_version);
        device_ip_address_text.setText(currentDevice.ip_address);

        if (currentDevice.category == Device.DeviceCategory.VALVE_TIMER) {
            device_battery.setVisibility(View.VISIBLE);

            // A negative battery level is treated as unknown and shows a placeholder string
            // instead of a percentage.
            if (currentDevice.battery_level < 0)
                device_percentage.setText(R.string.deviceSettingBatteryLevelCell);
            else
                device_percentage.setText(SpriteUtils.getRealBatteryLevel(currentDevice.battery_level) + UnitManager.getPercentage());
            // Voltage is formatted to two decimals in the default locale, so 3.1 shows as "3.10"
            // before the voltage unit, and some locales use a comma.
            device_voltage.setText(String.format("%.2f", currentDevice.battery_voltage) + UnitManager.getVoltage());
        } else
            device_battery.setVisibility(View.GONE);

        // The diagnostic row needs both a SPARK device group and a device that reports diagnostic
        // support.
        if (CurrentDeviceGroup.getCurrent().device_type == DeviceGroup.GroupSerial.SPARK && currentDevice.supportDiagnosticStatus())
            device_valve_test.setVisibility(View.VISIBLE);
        else
            device_valve_test.setVisibility(View.GONE);


        // A device that never reported shows an "unavailable" text instead of a date.
        if (currentDevice.last_active != null)
            device_last_active.setText(DateStringUtil.getFullStringFromDateTime(currentDevice.last_active.local_date, currentDevice.last_active.local_time));
        else
            device_last_active.setText(getString(R.string.sensorSettingLastReportUnavailableTitle));

        // Runs last so its visibility changes override those made above.
        permissionSetting();
    }

    private void permissionSetting() {
        Share.ShareRelationship relationship = CurrentDeviceGroup.getCurrent().relationship();
        // PLAYER users cannot change Wi-Fi or save: the row is hidden, and the save text is
        // cleared with a null listener so the top bar no longer calls back.
        if (relationship == Share.ShareRelationship.PLAYER) {
            device_change_wifi_text.setVisibility(View.GONE);
            device_change_wifi.setVisibility(View.GONE);
            setRightText("", null);
            bindExit();
        } else
            bindCancel();

        // An empty IP address hides the IP row rather than showing a blank value.
        if (currentDevice.ip_address.equals(""))
            device_ip_address.setVisibility(View.GONE);
        else
            device_ip_address.setVisibility(View.VISIBLE);
    }

    private void initLis() {

        // Only these four rows get listeners here; the save action was wired in initTop.
        device_name.setOnClickListener(this);
        device_change_wifi.setOnClickListener(this);
        device_remove.setOnClickListener(this);
        device_valve_test.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.device_name:
                intent.setClass(this, EditTextActivity.class);
                // The trimmed current label is passed so the editor starts with the name as last
                // edited, which may be unsaved.
                intent.putExtra(getString(R.string.intent_key_common_message), name_text.getText().toString().trim());
                startActivityForResult(intent, CONTROLLER_NAME);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.device_change_wifi:
                InstallControllerData.InstallationType changeWiFiInstallation;
                // Valve timers use the valve flow, models SPARK-8 and SPARK-16 use the BLE flow,
                // and every other device uses the generic Wi-Fi change flow.
                if (null != currentDevice
                        && currentDevice.category == Device.DeviceCategory.VALVE_TIMER) {
                    changeWiFiInstallation = InstallControllerData.InstallationType.changeValveWifiPassword;
                } else if ((null != currentDevice && currentDevice.model.equals("SPARK-8"))
                        || currentDevice.model.equals("SPARK-16")) {
                    changeWiFiInstallation = InstallControllerData.InstallationType.changeBleDeviceWifiPassword;
                } else
                    changeWiFiInstallation = InstallControllerData.InstallationType.changeDeviceWifiPassword;

                Intent intent1 = new Intent(this, InstallationControllerActivity.class);
                intent1.putExtra(getString(R.string.intent_key_step_type), changeWiFiInstallation.name());
                // The device object itself goes in the intent so the installation screen works on
                // the same record.
                intent1.putExtra(getString(R.string.intent_key_device), currentDevice);
                intent1.putExtra(getString(R.string.intent_key_page_num), 3);
                startActivity(intent1);

                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.device_remove:
                if (currentDevice == null)
                    return;
                // Removal is refused while any sensor is attached; the user only sees an
                // explanation dialog.
                if (currentDevice.getSensors().size() > 0) {
                    new MaterialDialog.Builder(context)
                            .content(R.string.deviceSettingRemoveFailOnSensor)
                            .positiveText(R.string.okay)
                            .show();
                } else {
                    new MaterialDialog.Builder(context)
                            .content(R.string.deviceSettingRemoveConfirm)
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.okay)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    progressDialog.setContent(getString(R.string.homeLoading));
                                    progressDialog.show();
                                    // Removal is confirmed first; on success the user lands on the
                                    // group list for corporation users or on the main screen
                                    // otherwise.
                                    currentDevice.destroy(new Response.Listener<Void>() {
                                        @Override
                                        public void onResponse(Void object) {
                                            progressDialog.dismiss();
                                            ToastUtil.Show(context, getString(R.string.commonSuccess));

                                            Intent intent;
                                            if (User.getRole() == User.UserRole.CORPORATION)
                                                intent = new Intent(DeviceDetailsActivity.this, DeviceGroupListActivity.class);
                                            else
                                                intent = new Intent(DeviceDetailsActivity.this, MainActivity.class);
                                            // CLEAR_TOP finishes the activities above the target
                                            // if it is already in the back stack, so this screen
                                            // does not stay reachable with a removed device.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);

                                            // A delete-device MessageEvent is posted for EventBus
                                            // subscribers after navigation has started.
                                            EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_key_delete_device)));
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            progressDialog.dismiss();
                                            // On failure the dialog closes and the screen stays
                                            // open with the device unchanged locally.
                                            ToastUtil.showException(context, error);
                                        }
                                    });
                                }
                            })
                            .show();
                }

                break;

            case R.id.device_valve_test:

                // The test only starts from a status other than offline, standby or watering; each
                // of those three gets its own explanation dialog.
                if (currentDevice.status == Device.DeviceStatus.OFFLINE) {
                    new MaterialDialog.Builder(context)
                            .content(R.string.deviceSettingValveTestOfflineDes)
                            .positiveText(R.string.okay)
                            .show();
                } else if (currentDevice.status == Device.DeviceStatus.STANDBY) {
                    new MaterialDialog.Builder(context)
                            .content(R.string.deviceSettingValveTestDisabledDes)
                            .positiveText(R.string.okay)
                            .show();
                } else if (currentDevice.status == Device.DeviceStatus.WATERING) {
                    new MaterialDialog.Builder(context)
                            .content(R.string.deviceSettingValveTestWateringDes)
                            .positiveText(R.string.okay)
                            .show();
                } else {
                    progressDialog.setContent(getString(R.string.homeLoading) + "\n" + getString(R.string.deviceSettingValveTestLoadingDes));
                    progressDialog.show();
                    // initTask must come before schedule, since it creates the fresh Timer and
                    // task; the task first runs after 10 ms and then every 1000 ms.
                    initTask();
                    recallTimer.schedule(task, 10, 1000);
                    // The request is sent after the countdown starts, so even a fast report finds
                    // a running timer to stop.
                    MqttAPI.requestDiagnosticStatus(currentDevice.serial);
                }
                break;
            case R.id.top_right_text:
                update();
                break;
            default:
                break;
        }
    }

    /**
     * Only the name is sent; the device object is changed in place before the server call returns.
     */
    private void update() {
        if (currentDevice == null) return;
        String name = name_text.getText().toString().trim();
        currentDevice.name = name;
        progressDialog.setContent(getString(R.string.homeLoading));
        progressDialog.show();

        currentDevice.update(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void object) {
                // After a successful update the current group is reloaded before MQTT is notified,
                // a reload event is posted and the screen closes; a failure at either step closes
                // the dialog and keeps the screen open.
                CurrentDeviceGroup.load(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void object) {
                        ToastUtil.Show(context, getString(R.string.commonSuccess));
                        progressDialog.dismiss();
                        MqttAPI.notifyDeviceUpdate();
                        EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_need_load_all_view)));
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ToastUtil.showException(context, error);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                ToastUtil.showException(context, error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as the editor closing without sending data, leaves the label as it
        // was.
        if (data == null)
            return;
        if (requestCode == CONTROLLER_NAME) {
            String name = data.getStringExtra(getString(R.string.intent_key_request_data));
            name_text.setText(name);
        }
    }

    private void setMqttCallback() {
        MqttAPI.setMqttCallbackMessage(new MqttConnection.callbackMqttMessageListener() {
            @Override
            public void onSuccess(String topic, String action, String source, String params) {
                // Only diagnostic reports from this device are handled. The report dismisses the
                // progress dialog and stops the countdown, so the timeout toast does not follow a
                // real answer.
                if (action.equals(MqttAPI.Actions.ReportDiagnosticStatus.name())
                        && currentDevice != null && MqttAPI.getSubTopic(currentDevice.serial).equals(topic)) {
                    progressDialog.dismiss();
                    stopTimer();
                    // Two payload shapes are accepted: a "result" field whose string value is
                    // itself parsed as JSON to get "results", or a top-level "results" array;
                    // malformed JSON leaves the array null.
                    JSONArray zoneTestResultArray = null;
                    if (!TextUtils.isEmpty(params)) {
                        try {
                            JSONObject object = new JSONObject(params);
                            if (object.has("result")) {
                                String test_result = object.getString("result");
                                JSONObject test_result_obj = new JSONObject(test_result);
                                zoneTestResultArray = test_result_obj.getJSONArray("results");
                            } else if (object.has("results")) {
                                zoneTestResultArray = object.getJSONArray("results");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    String content;
                    // A null or empty array falls through to the no-data text.
                    if (zoneTestResultArray != null && zoneTestResultArray.length() > 0) {
                        content = "";
                        String status_result;
                        int valve_status, valve_zone;
                        for (int i = 0; i < zoneTestResultArray.length(); i++) {
                            try {
                                JSONObject result = zoneTestResultArray.getJSONObject(i);
                                // Status and zone are read through String.valueOf, so both numbers
                                // and numeric strings are accepted.
                                valve_status = Integer.parseInt(String.valueOf(result.get("status")));
                                valve_zone = Integer.parseInt(String.valueOf(result.get("zone")));
                                // Status 2 maps to open, 1 to short, and any other value to
                                // normal; for example {"zone":0,"status":1} adds a master-zone
                                // line with the short label.
                                if (valve_status == 2)
                                    status_result = getString(R.string.ValveStatusOpen);
                                else if (valve_status == 1)
                                    status_result = getString(R.string.ValveStatusShort);
                                else
                                    status_result = getString(R.string.ValveStatusNormal);

                                // Zone 0 is the master zone; other indexes are looked up on this
                                // device, and unknown zones are skipped, so the dialog can show an
                                // empty body.
                                if (valve_zone == 0)
                                    content = content + getString(R.string.deviceSettingMasterZone) + ": " + status_result + "\n";
                                else {
                                    Zone zone = Zone.getByIndex(currentDevice.id, valve_zone);
                                    if (zone != null)
                                        content = content + zone.name + ": " + status_result + "\n";
                                }
                            } catch (JSONException e) {
                                // A malformed entry is skipped and the rest of the results are
                                // still listed.
                                e.printStackTrace();
                            }
                        }

                    } else
                        content = getString(R.string.discoverNoDataText);

                    new MaterialDialog.Builder(context)
                            .title(R.string.deviceSettingValveTestCell)
                            .content(content)
                            .positiveText(R.string.okay)
                            .show();
                }
            }

            // MQTT failures are ignored here; the countdown reports the failure when no answer
            // arrives.
            @Override
            public void onFailure(String error_msg, Throwable throwable) {

            }

            @Override
            public void onFailNetwork(VolleyError error) {
                // A network failure shows a generic toast but does not stop a running countdown.
                ToastUtil.Show(context, getString(R.string.commonNetworkError));
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

            }
        });
    }

    /**
     * Any earlier timer is cancelled first so repeated tests never run two countdowns, and a new
     * Timer is created because java.util.Timer cannot schedule again after cancel.
     */
    private void initTask() {
        if (recallTimer != null)
            stopTimer();

        recallTimer = new Timer();
        // 每个zone算6秒，+master zone，+长连接超时
        recLen = (currentDevice.getEnabledZones().size() + 1) * 6 + SpriteConfig.mqttTimeout;
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; starting from N, the N+1th tick brings recLen to -1
                // and triggers the timeout.
                recLen--;
                if (recLen < 0) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // This cancels only the task; the Timer object stays until stopTimer runs.
                    cancel();
                    // The toast is posted to the UI thread because this task runs on the Timer
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.Show(context, getString(R.string.deviceSettingValveTestFailedDes));
                        }
                    });
                }
            }
        };
    }

    /**
     * Null checks let this run more than once; it is called on a diagnostic report, before a new
     * test and in onDestroy.
     */
    private void stopTimer() {
        if (recallTimer != null) {
            recallTimer.cancel();
            recallTimer.purge();
            recallTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
