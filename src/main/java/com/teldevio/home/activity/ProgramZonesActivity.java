/*
 * Lets the user pick zone ids from a list and returns them to the launching screen as the activity
 * result. onCreate reads the preselected ids and a sensor-mode flag from the intent, initData
 * fills the zone list that supplies the rows, and initView binds that list to an adapter that also
 * gets the selected-id list. Item clicks add or remove ids in that shared list and toggle the
 * row's check image. Leaving by the back arrow or the back key returns the list through setIntent.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.teldevio.home.R;
import com.teldevio.home.adapter.ProgramZonesAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramZonesActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private ListViewForScrollView setting_program_zones_list;
    private ProgramZonesAdapter adapter;
    private List<Zone> zones = new ArrayList<>();
    /**
     * Ids currently selected. onCreate replaces this with the list passed in the intent, and the
     * same instance goes to the adapter, so the edits made here are what setIntent returns.
     */
    private List<Integer> zoneIDs = new ArrayList<>();

    /**
     * True when the caller asks for a sensor's zones. It narrows the zone list in initData and
     * caps the selection at three in onItemClick.
     */
    private boolean forSensorZones = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program_zones);

        zoneIDs = (List<Integer>) getIntent().getSerializableExtra(getString(R.string.intent_key_selected_zone));
        forSensorZones = getIntent().getBooleanExtra(getString(R.string.key_sensor_multi_zones), false);
        initData();
        initView();
    }

    private void initData() {
        zones.clear();

        // In sensor mode an enabled zone is added once for each id in the sensor's zones array
        // that equals its id, and added again if hasSensor() is false. Outside sensor mode every
        // enabled zone is listed.
        if (forSensorZones) {
            Sensor sensor = (Sensor) getIntent().getSerializableExtra(getString(R.string.intent_key_sensor));
            List<Zone> allZones= Zone.getEnabledZones();
            for (Zone zone : allZones) {
                // choose zones of sensor;
                if (sensor.zones.length > 0) {
                    for (int id : sensor.zones) {
                        if (zone.id == id) {
                            zones.add(zone);
                        }
                    }
                }
                // choose no sensor zones
                if (zone.hasSensor())continue;
                zones.add(zone);
            }

        } else {
            zones.addAll(Zone.getEnabledZones());
        }
    }

    private ImageView topBackView;
    private void initView() {
        if (CurrentDeviceGroup.getCurrent().isVirtual()) {
            setTitle(getString(R.string.settingSensorsCell));
        } else {
            setTitle(getString(R.string.settingZonesCell));
        }
        topBackView = (ImageView) findViewById(R.id.top_back);
        topBackView.setVisibility(View.VISIBLE);
        topBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIntent();
            }
        });
        setting_program_zones_list = (ListViewForScrollView) findViewById(R.id.setting_program_zones_list);
        // The adapter gets the same zoneIDs instance, which it can use to mark rows that start out
        // selected.
        adapter = new ProgramZonesAdapter(zones, zoneIDs);
        setting_program_zones_list.setAdapter(adapter);
        setting_program_zones_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ProgramZonesAdapter.ViewHolder holder = (ProgramZonesAdapter.ViewHolder) view.getTag();
        int ID = zones.get(position).id;
        // The visible check image marks a row as selected, so it decides between removal and
        // addition. Removal deletes the first entry equal to the id and returns; if no entry
        // matches, only the loop runs.
        if (holder.item_program_zones_image1.getVisibility() == View.VISIBLE){
            //remove
            for (int i = 0; i < zoneIDs.size(); i++) {
                // The list holds Integer objects, and comparing with the int ID unboxes them, so
                // values are compared, not references.
                if (zoneIDs.get(i) == ID) {
                    zoneIDs.remove(i);
                    holder.item_program_zones_image1.setVisibility(View.GONE);
                    return;
                }
            }
        } else if (forSensorZones) {
            // In sensor mode at most three ids may be selected. With three chosen, a tap on an
            // unselected row changes nothing.
            if (zoneIDs.size() < 3) {
                zoneIDs.add(Integer.valueOf(ID));
                holder.item_program_zones_image1.setVisibility(View.VISIBLE);
            }
        } else {
            zoneIDs.add(Integer.valueOf(ID));
            holder.item_program_zones_image1.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setIntent();
        }

        return super.onKeyDown(keyCode, event);
    }

    // returns the selected zone ids to the caller and closes
    private void setIntent() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.intent_key_request_data), (Serializable) zoneIDs);
        // Sends result code 1 with the id list stored under the request-data key. The list is put
        // in as a Serializable.
        setResult(1, intent);
        finish();
    }
}
