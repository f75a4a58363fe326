/*
 * Shows one row per Device with its name and a second line. Depending on the isStatus flag fixed
 * at construction, that line is either the Wi-Fi status text from the current device group or the
 * battery level as a percentage.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.utils.SpriteUtils;

import java.util.List;

public class HomeInfoListAdapter extends BaseAdapter {
    List<Device> list;
    Context context;
    /**
     * Unboxed in getView, so passing null here makes getView throw.
     */
    Boolean isStatus;


    public HomeInfoListAdapter(List<Device> list, Context context, Boolean isStatus) {
        this.list=list;
        this.context=context;
        this.isStatus=isStatus;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null, and getItemId returns 0 for every row, so the adapter exposes no item objects
     * or distinct ids.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view==null){
            viewHolder=new ViewHolder();
            view=View.inflate(context,R.layout.home_info_list_item,null);
            viewHolder.itemName=view.findViewById(R.id.item_name);
            viewHolder.itemInfo=view.findViewById(R.id.item_info);
            view.setTag(viewHolder);
        }else {
            viewHolder= (ViewHolder) view.getTag();
        }
        Device device = list.get(i);
        viewHolder.itemName.setText(device.name);
        if(isStatus){
            viewHolder.itemInfo.setText(CurrentDeviceGroup.getCurrent().getWifiStatusString(device.status));
        }else{
            // The level from SpriteUtils.getRealBatteryLevel gets a percent sign appended, e.g. 80
            // becomes "80%".
            String pin=SpriteUtils.getRealBatteryLevel(device.battery_level)+"%";
            viewHolder.itemInfo.setText(pin);
        }
        return view;
    }
    private class ViewHolder{
        TextView itemName;
        TextView itemInfo;
    }
}
