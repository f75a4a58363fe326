/*
 * Lists the enabled zones of the current device group, drawing each row with one of two view
 * classes chosen by whether that group is virtual. The group and zones are captured in the
 * constructor and captured again in notifyDataSetChanged before the usual refresh.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.view.GardenItemView;
import com.teldevio.home.view.GardenItemViewNormal;

import java.util.ArrayList;
import java.util.List;

public class MyGardenAdapter extends BaseAdapter {

    private static final String TAG = "MyGardenAdapter";

    private Context mContext;
    List<Zone> allZone = new ArrayList<>();


    private CurrentDeviceGroup currentDeviceGroup;

    public MyGardenAdapter(Context context) {
        super();
        mContext = context;
        allZone.clear();
        // With no current group the list stays empty, so no row is drawn and the null group is
        // never dereferenced in getView or getItemViewType.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup != null) {
            allZone.addAll(Zone.getEnabledZones());
        }
    }

    @Override
    public int getCount() {
        return allZone.size();
    }

    @Override
    public Object getItem(int position) {
        return allZone.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, 0 for a virtual group and 1 otherwise, so the list hands
        // back only views of the matching class; the casts in getView depend on this.
        return currentDeviceGroup.isVirtual() ? 0 : 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GardenItemView gardenItemView = null;
        Zone zone = allZone.get(position);
        if (currentDeviceGroup.isVirtual()) {
            if (convertView == null) {
                gardenItemView = new GardenItemView(mContext, R.layout.item_garden_standalone, null);
            } else {
                gardenItemView = (GardenItemView) convertView;
            }
        } else {
            if (convertView == null) {
                gardenItemView = new GardenItemViewNormal(mContext, R.layout.item_garden_normal, null);
            } else {
                gardenItemView = (GardenItemViewNormal) convertView;
            }
        }


        gardenItemView.setView(zone);
        gardenItemView.setupBasicMoisture(zone);
        gardenItemView.setupWaterTime(zone);
        return gardenItemView;
    }

    @Override
    public void notifyDataSetChanged() {
        allZone.clear();
        // The group is read again first, so switching device groups changes both the zones and the
        // row type before the views are rebuilt.
        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup != null) {
            allZone.addAll(currentDeviceGroup.getEnabledZones());
        }
        super.notifyDataSetChanged();
    }
}
