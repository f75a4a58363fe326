/*
 * Lists the sensors of the current device group, opens a sensor's details on tap, and offers an
 * edit mode that shows delete buttons. sensorData is the list given to the adapter, and
 * initSensors refills it on every onStart, so the screen reloads each time it becomes visible
 * again. A delete goes through several steps: a confirmation dialog, a check that the sensor's
 * master zone is free (virtual groups only), the Sensor's destroy call, a reload of index data
 * through WebAPI, and an EventBus message that tells other screens what changed.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.adapter.SensorAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.ViewUtil;
import com.teldevio.home.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SensorsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SensorAdapter.OnsetDelete {

    Context context;

    TextView top_right_text;
    LinearLayout setting_sensor_add;
    TextView setting_sensor_add_text;
    ListViewForScrollView setting_sensor_list;

    SensorAdapter sensorAdapter;
    /**
     * initSensors clears and refills this same instance rather than replacing it, because the
     * adapter was built from it and is only notified afterwards.
     */
    List<Sensor> sensorData = new ArrayList<>();
    CurrentDeviceGroup currentDeviceGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restrictions);

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initSensors();
    }

    private void initSensors() {
        // The current group is read again on every start rather than only once in onCreate.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        sensorData.clear();
        // With no current group the list stays empty, but the adapter is still notified so stale
        // rows disappear.
        if (currentDeviceGroup != null) {
            sensorData.addAll(Sensor.get());
        }
        sensorAdapter.notifyDataSetChanged();
    }

    private void initView() {
        context = this;
        // permissionSetting needs the group now, before onStart has run initSensors.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();

        bindExit();
        setTitle(getString(R.string.settingSensorsCell));

        top_right_text = (TextView) findViewById(R.id.top_right_text);
        top_right_text.setText(getString(R.string.edit));
        top_right_text.setOnClickListener(this);

        setting_sensor_list = (ListViewForScrollView) findViewById(R.id.setting_restrictions_list);

        // The adapter starts with an empty list; onStart, which runs after onCreate, fills it.
        // initSensors relies on sensorAdapter already being non-null.
        sensorAdapter = new SensorAdapter(sensorData);
        setting_sensor_list.setAdapter(sensorAdapter);
        setting_sensor_list.setOnItemClickListener(this);
        sensorAdapter.setOnDelete(this);

        setting_sensor_add = findViewById(R.id.setting_restrictions_add);
        setting_sensor_add_text = findViewById(R.id.setting_restriction_add_text);

        permissionSetting();
    }

    private void permissionSetting() {
        // The add row and its label are hidden whatever the group or relationship.
        setting_sensor_add.setVisibility(View.GONE);
        setting_sensor_add_text.setVisibility(View.GONE);
        // With no group the method returns early, and the edit label keeps the text initView gave
        // it.
        if (currentDeviceGroup == null) {
            return;
        }
        // For any relationship other than OWNER, setRightText is called with empty text and a null
        // listener.
        if (currentDeviceGroup.relationship() != Share.ShareRelationship.OWNER) {
            setRightText("",null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_right_text:
                // The mode is read from the label itself. Edit mode shows "done", switches the
                // adapter's delete controls on and detaches row taps, so tapping a row cannot open
                // details while deleting. Pressing again reattaches the listener and switches the
                // controls off.
                if (top_right_text.getText().toString().trim().equals(getString(R.string.edit))) {
                    top_right_text.setText(getString(R.string.done));
                    sensorAdapter.openSwitch(true);
                    setting_sensor_list.setOnItemClickListener(null);
                } else {
                    setting_sensor_list.setOnItemClickListener(this);
                    top_right_text.setText(getString(R.string.edit));
                    sensorAdapter.openSwitch(false);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, SensorDetailsActivity.class);
        // The row position indexes sensorData directly, because the adapter shows that same list
        // in the same order.
        intent.putExtra(getString(R.string.intent_key_common_sensor_id), sensorData.get(position).id);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Called by the adapter with the index of the row whose delete button was pressed.
     */
    @Override
    public void onClickButton(int num) {
        final Sensor sensor = sensorData.get(num);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sensorSettingDeleteSensorMsg));
        builder.setNegativeButton(getString(R.string.cancel), null);

        builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Virtual groups refuse the delete when getProgramOccupy returns a non-empty list
                // for the sensor's master zone. That list is shown in a dialog and nothing is sent
                // to the server.
                List<String> programOccupy = ViewUtil.getProgramOccupy(sensor.master_zone, currentDeviceGroup);
                if (currentDeviceGroup.isVirtual() && programOccupy.size() != 0) {
                    ViewUtil.showDialog(programOccupy, context, getString(R.string.sensorDeleteFailOnReminder));
                    return;
                }

                sensor.destroy(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        // The local list is refreshed before the index reload, so the deleted row
                        // goes away even if the reload fails.
                        initSensors();
                        // When a virtual group has lost its last sensor, the index is reloaded
                        // with -1 and a delete-device event is posted. Otherwise it is reloaded
                        // for this group's id and a zone-update event is posted. The success toast
                        // appears only after the reload.
                        if (currentDeviceGroup.isVirtual() && currentDeviceGroup.getSensors().size() < 1) {
                            WebAPI.loadIndex(-1, indexData -> {
                                EventBus.getDefault().post(new MessageEvent(getString(R.string.intent_key_delete_device)));
                                ToastUtil.Show(context,getString(R.string.commonSuccess));
                            }, error -> {
                                ToastUtil.Show(context,getString(R.string.commonNetworkError));
                            });
                        }else {
                            WebAPI.loadIndex(currentDeviceGroup.id, indexData -> {
                                EventBus.getDefault().post(new MessageEvent(getString(R.string.key_zone_update)));
                                ToastUtil.Show(context,getString(R.string.commonSuccess));
                            }, error -> {
                                ToastUtil.Show(context,getString(R.string.commonNetworkError));
                            });
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure of the destroy call itself is reported through
                        // ToastUtil.showException. The list is left untouched.
                        ToastUtil.showException(context, error);
                    }
                });
            }
        }).show();
    }
}
