/*
 * Lets the user pick one zone from a list and hands the choice back to the screen that opened this
 * one. onCreate reads two values from the launching intent: the preselected master zone and a
 * serialized list of zone ids. initView turns the list into an int array and gives both values to
 * the adapter. A tap on a row ends the screen with that zone's name and id as result data.
 */
package com.teldevio.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldevio.home.R;
import com.teldevio.home.adapter.SensorZonesAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SensorZonesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListViewForScrollView setting_programs_zones_list;
    SensorZonesAdapter adapter;
    int intSelectedZone;
    List<Integer> selectedZoneId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_zones);

        // Defaults to 0 when the caller passes no value under this key.
        intSelectedZone = getIntent().getIntExtra(getString(R.string.intent_key_select_master_zone), 0);
        Serializable serializable = getIntent().getSerializableExtra(getString(R.string.intent_key_selected_zone));
        // Unchecked cast: the caller must put a List<Integer> under this key, because initView
        // reads its size and unboxes each element.
        selectedZoneId = (List<Integer>) serializable;

        initView();
    }

    private void initView() {
        bindCancel();
        setTitle(getString(R.string.sensorSettingMasterZoneCell));

        setting_programs_zones_list = findViewById(R.id.setting_program_zones_list);
        // The adapter takes a primitive array, so the ids are unboxed one by one; for example, a
        // list [3, 7] becomes {3, 7}.
        int[] ints = new int[selectedZoneId.size()];
        for (int i = 0; i < selectedZoneId.size(); i++) {
            ints[i] = selectedZoneId.get(i);
        }
        adapter = new SensorZonesAdapter(intSelectedZone, ints);
        setting_programs_zones_list.setAdapter(adapter);
        setting_programs_zones_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Zone item = (Zone) adapter.getItem(i);
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.intent_key_request_data), item.getName());
        intent.putExtra(getString(R.string.intent_key_request_data_id), item.id);
        // The result code is RESULT_FIRST_USER rather than RESULT_OK, so the caller's
        // onActivityResult has to test for this code to read the name and id.
        setResult(Activity.RESULT_FIRST_USER, intent);
        finish();
    }
}
