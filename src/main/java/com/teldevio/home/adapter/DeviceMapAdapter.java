/*
 * Builds the rows of a device info window, each showing a group's image, name, customer line and
 * time since last activity. setDeviceGroupList and updateListView replace the data list, and each
 * is followed by a redraw. Rows reuse a holder kept in the view tag.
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
import java.util.Calendar;
import java.util.List;

public class DeviceMapAdapter extends BaseAdapter {

    private List<DeviceGroup> deviceList;
    private Context mContext;

    public DeviceMapAdapter(List<DeviceGroup> deviceList, Context mContext) {
        this.deviceList = deviceList;
        this.mContext = mContext;
    }
    public void setDeviceGroupList(List<DeviceGroup> list){
        this.deviceList = list;
        notifyDataSetChanged();
    }

    /**
     * A null argument is stored as an empty list, so getCount returns 0.
     */
    public  void updateListView(List<DeviceGroup> deviceList){
        if(deviceList != null)
            this.deviceList = deviceList;
        else
            this.deviceList =new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return deviceList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_custom_info_window, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        DeviceGroup deviceGroup = deviceList.get(position);

        holder.deviceImg.setImageResource(deviceGroup.getImageRes());
        holder.deviceName.setText(deviceGroup.name);
        // The customer line is filled when the customer is non-empty, and cleared otherwise.
        if(!TextUtils.isEmpty(deviceGroup.customer())){
            holder.deviceCustomer.setText(String.format(mContext.getString(R.string.deviceCustomerFormat), deviceGroup.customer()));
        } else {
            holder.deviceCustomer.setText("");
        }

        Calendar cal = Calendar.getInstance();
        // Sums the zone and daylight-saving offsets in milliseconds for the current moment. For
        // example, a zone one hour ahead in summer gives 3600000 plus 3600000.
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        // The calendar is moved back by that offset before its time is compared with the last
        // active UTC time; with the example above it goes back two hours.
        cal.add(Calendar.MILLISECOND, -offset);

        // Dividing by 1000 turns milliseconds into seconds, the unit passed to getTimeString.
        long diff = (cal.getTimeInMillis() - deviceGroup.last_active().utc.getTime())/1000;
        // Dashes from the formatted time become spaces; then the localized ago word is added and
        // the result fills the update-time format.
        String timeStatus = DateStringUtil.getTimeString(diff, mContext).replace("-",  " ");
        timeStatus += " " + mContext.getString(R.string.commonAgo);
        holder.deviceUpdateTime.setText(String.format(mContext.getString(R.string.deviceUpdateTime), timeStatus));

        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.device_customer) TextView deviceCustomer;
        @BindView(R.id.device_img) ImageView deviceImg;
        @BindView(R.id.device_name) TextView deviceName;
        @BindView(R.id.device_update_time) TextView deviceUpdateTime;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
