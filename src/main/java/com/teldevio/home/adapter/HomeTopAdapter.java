/*
 * Lists the device groups as tiles with a name, an image and a marker on the currently selected
 * group. The group list is taken once from DeviceGroup.get() in the constructor. The current group
 * is read again on each getView, so after switching groups a notifyDataSetChanged moves the
 * marker.
 */
package com.teldevio.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DeviceGroup;

import java.util.List;

public class HomeTopAdapter extends BaseAdapter {

    private class ViewHolder {
        public TextView item_home_top_text;
        public ImageView item_home_top_image;
        public ImageView item_home_top_select;
    }

    List<DeviceGroup> deviceGroups = null;

    public HomeTopAdapter() {
        super();
        this.deviceGroups = DeviceGroup.get();
    }

    @Override
    public int getCount() {
        return deviceGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return this.deviceGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflating with parent and attachToRoot false gives the row the parent's layout
            // params without adding it; the AdapterView adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_top_adapter, parent, false);
            vh.item_home_top_text = convertView.findViewById(R.id.item_home_top_text);
            vh.item_home_top_image = convertView.findViewById(R.id.item_home_top_image);
            vh.item_home_top_select = convertView.findViewById(R.id.item_home_top_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        DeviceGroup deviceGroup = this.deviceGroups.get(position);
        vh.item_home_top_text.setText(deviceGroup.name);

        CurrentDeviceGroup currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        // Virtual groups always show the sensor image; other groups supply their own drawable
        // through getImageRes.
        if (deviceGroup.isVirtual()) {
            vh.item_home_top_image.setBackgroundResource(R.drawable.sensor_image);
        } else {
            vh.item_home_top_image.setBackgroundResource(deviceGroup.getImageRes());
        }
        // The marker shows only when a current group exists and its id equals this row's id; with
        // no current group no row is marked. Both branches set visibility because the row may be
        // recycled from a marked one.
        if (currentDeviceGroup != null && currentDeviceGroup.id == deviceGroup.id) {
            vh.item_home_top_select.setVisibility(View.VISIBLE);
        } else {
            vh.item_home_top_select.setVisibility(View.GONE);
        }

        return convertView;
    }

}
