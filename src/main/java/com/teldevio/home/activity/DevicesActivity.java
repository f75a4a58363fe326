/*
 * Shows the devices of the current device group in a list and opens the detail screen for a tapped
 * row. The list is rebuilt in onStart, so returning from the detail screen shows fresh data. The
 * add controls are always hidden.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.adapter.DeviceAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity  extends BaseActivity implements AdapterView.OnItemClickListener {
    Context context;

    DeviceAdapter deviceAdapter;
    ListViewForScrollView setting_device_list;
    LinearLayout setting_device_add;
    TextView setting_device_add_text;
    TextView top_right_text;
    List<Device> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restrictions);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initDevices();
    }

    /**
     * The shared list is emptied and then filled from Device.get() only when a current group
     * exists, so without a group the screen shows an empty list.
     */
    private void initDevices() {
        CurrentDeviceGroup currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        devices.clear();
        if (currentDeviceGroup != null) {
            devices.addAll(Device.get());
        }
        deviceAdapter.notifyDataSetChanged();
    }

    private void initView() {
        context = this;
        this.bindExit();
        this.setTitle(getString(R.string.settingControllersCell));
        top_right_text = (TextView) findViewById(R.id.top_right_text);
        top_right_text.setText("");
        setting_device_list = (ListViewForScrollView) findViewById(R.id.setting_restrictions_list);
        // The adapter holds the same list instance, which is why initDevices changes it in place
        // and then only notifies the adapter.
        deviceAdapter = new DeviceAdapter(devices);
        setting_device_list.setAdapter(deviceAdapter);
        setting_device_list.setOnItemClickListener(this);
        setting_device_add = (LinearLayout) findViewById(R.id.setting_restrictions_add);
        setting_device_add_text = (TextView) findViewById(R.id.setting_restriction_add_text);
        permissionSetting();
    }

    private void permissionSetting() {
        // The add row and its label are hidden on every start, whatever the current group is.
        setting_device_add.setVisibility(View.GONE);
        setting_device_add_text.setVisibility(View.GONE);
        if (CurrentDeviceGroup.getCurrent() == null) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, DeviceDetailsActivity.class);
        // The position indexes the same list the adapter shows, so the row order matches the
        // device id sent to the detail screen.
        intent.putExtra(getString(R.string.intent_key_common_device_id), devices.get(position).id);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
