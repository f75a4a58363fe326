/*
 * Lists device groups, one row per group, showing its image, name, address parts and how long ago
 * it was last active. In grouping mode a customer header appears above the first row of each
 * customer, found by scanning the list from the top. setDeviceGroupList and updateListView both
 * swap the list and trigger a redraw. Rows reuse a holder stored in the view tag.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.utils.DateStringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceGroupListAdapter extends BaseAdapter {
    private List<DeviceGroup> deviceGroupList;
    private Context mContext;

    /**
     * Set by the constructor; when false, no row shows the customer header.
     */
    private boolean isGrouping = true;

    public DeviceGroupListAdapter(List<DeviceGroup> deviceGroupList, Context context, boolean isGrouping) {
        this.deviceGroupList = deviceGroupList;
        mContext = context;
        this.isGrouping = isGrouping;
    }

    public void setDeviceGroupList(List<DeviceGroup> list){
        this.deviceGroupList = list;
        notifyDataSetChanged();
    }

    /**
     * A null list becomes an empty one, so getCount and getView keep working.
     */
    public  void updateListView(List<DeviceGroup> deviceList){
        if(deviceList != null)
            this.deviceGroupList = deviceList;
        else
            this.deviceGroupList =new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The group's own id is used as the row id, so the id follows the group rather than its
        // position.
        return deviceGroupList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        DeviceGroup deviceGroup = deviceGroupList.get(position);

        if (isGrouping) {
            // The header shows only on the first row whose customer matches. With customers A, A,
            // B it shows at rows 0 and 2. Rows of one customer that are not next to each other get
            // only one header, at the earliest of them.
            if (position == getFirstPosition(deviceGroup.customer())) {
                holder.deviceCustomer.setVisibility(View.VISIBLE);
                String name = deviceGroup.customer();
                if(TextUtils.isEmpty(deviceGroup.customer())){
                    // An empty customer falls back to the user name as the header text.
                    name = deviceGroup.user_name;
                }
                holder.deviceCustomer.setText(name);
            }else {
                // Hidden explicitly because a recycled view may still show a header from its
                // previous row.
                holder.deviceCustomer.setVisibility(View.GONE);
            }
        }else {
            holder.deviceCustomer.setVisibility(View.GONE);
        }
        holder.deviceImg.setImageResource(deviceGroup.getImageRes());
        holder.deviceName.setText(deviceGroup.name);
        holder.deviceZipcode.setText(deviceGroup.setting.address.zipcode);
        holder.deviceStreet.setText(deviceGroup.setting.address.street);
        holder.deviceCity.setText(deviceGroup.setting.address.city);
        Date now = new Date();
        if(deviceGroup.last_active().utc != null){
            // The difference in milliseconds is divided by 1000, so it is in seconds: a group
            // active 90000 ms ago gives 90.
            long diff = (now.getTime() - DateStringUtil.getUtcTime(deviceGroup.last_active().utc).getTime())/1000;
            // Dashes in the formatted time are replaced by spaces before the localized ago word is
            // appended.
            String timeStatus = DateStringUtil.getTimeString(diff, mContext).replace("-",  " ");
            timeStatus += " " + mContext.getString(R.string.commonAgo);
            holder.deviceUpdateTime.setText(String.format(mContext.getString(R.string.deviceUpdateTime), timeStatus));
        }else {
            holder.deviceUpdateTime.setText(mContext.getString(R.string.sensorSettingLastReportUnavailableTitle));
        }

        return convertView;
    }

    /**
     * Returns the index of the first group whose customer equals name, or -1 when none does. It
     * walks the list from the start on each call, so every bound row costs a scan.
     */
    private int getFirstPosition(String name){
        for(int i = 0; i< getCount(); i++){
            DeviceGroup group = deviceGroupList.get(i);
            if(group.customer().equals(name)){
                return i;
            }
        }
        return -1;
    }

    public class ViewHolder {
        @BindView(R.id.device_customer) TextView deviceCustomer;
        @BindView(R.id.device_img) ImageView deviceImg;
        @BindView(R.id.device_name) TextView deviceName;
        @BindView(R.id.device_zipcode) TextView deviceZipcode;
        @BindView(R.id.device_street) TextView deviceStreet;
        @BindView(R.id.device_city) TextView deviceCity;
        @BindView(R.id.device_update_time) TextView deviceUpdateTime;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
