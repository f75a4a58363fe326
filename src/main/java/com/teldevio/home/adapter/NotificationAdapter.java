/*
 * Lists notifications with a title, a time label, an unread marker and an icon chosen by the
 * notification's source. Each row is inflated once and reused through a ButterKnife ViewHolder
 * stored in the view tag. getView resets every field because rows are recycled.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Notification;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.SpriteUtils;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    private Context mContext;
    private List<Notification> mList;

    public NotificationAdapter(Context context, List<Notification> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.view_notification, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Notification notification = mList.get(position);

        viewHolder.titleView.setText(notification.title);
        // Today's notifications show local_time with pattern hh:mm a, a 12-hour clock with an
        // AM/PM marker; older ones show local_date as year-month-day.
        if (SpriteUtils.isToday(notification.notify_time.local_date)) {
            viewHolder.timeView.setText(DateStringUtil.getDateString("hh:mm a", notification.notify_time.local_time));
        } else {
            viewHolder.timeView.setText(DateStringUtil.getDateString("yyyy-MM-dd", notification.notify_time.local_date));
        }

        if (notification.status == Notification.NotificationStatus.UNREAD) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagView.setVisibility(View.GONE);
        }
        // Device notifications look the device up by id. A valve timer gets the valve icon, while
        // any other category, or an id with no Device found, gets the controller icon. Every other
        // device_type gets the sensor image.
        if (notification.device_type == Notification.DeviceType.DEVICE) {
            Device device = Device.get(notification.device_id);
            if (device != null && device.category == Device.DeviceCategory.VALVE_TIMER) {
                viewHolder.iconView.setImageResource(R.drawable.icon_valve_small);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.setting_controller);
            }
        } else {
            viewHolder.iconView.setImageResource(R.drawable.sensor_image);
        }
        return convertView;
    }

    /**
     * Not static and package-private, so the binder class in this package can assign its fields.
     */
    class ViewHolder {
        @BindView(R.id.notification_title)
        TextView titleView;
        @BindView(R.id.notification_time)
        TextView timeView;
        @BindView(R.id.notification_icon)
        ImageView iconView;
        @BindView(R.id.notification_read_tag)
        View tagView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
