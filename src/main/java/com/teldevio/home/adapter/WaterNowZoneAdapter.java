/*
 * Lists zones for manual watering, each row with a timer styled by the zone's watering state.
 * getZones fills the list from the current device group: when the group is watering or has a
 * manual run pending, it shows only the zones that are watering or pending; otherwise it shows all
 * enabled zones. notifyDataSetChanged reruns getZones before redrawing. For each row, getView
 * first calls setZoneStatus, which writes the zone's state and schedule into shared fields, then
 * styles the row from them. An idle row's time can be changed with plus and minus buttons or a
 * minute picker, but only while the group allows watering now.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.ViewUtil;
import com.teldevio.home.view.TimerTextView1;
import com.teldevio.home.view.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WaterNowZoneAdapter extends BaseAdapter {
    private static final String TAG = "WaterNowZoneAdapter";

    private List<Zone> allZone = new ArrayList<>();

    /**
     * Default value passed to ViewUtil.getTimeText for idle rows; the picker falls back to it when
     * its selected item is empty.
     */
    private int  time;
    /**
     * status and schedule are per-row scratch values: setZoneStatus overwrites them for the zone
     * being bound, so they hold only within one getView call.
     */
    private CurrentDeviceGroup.WaterStatus status;
    private Schedule schedule;
    private Context context;
    /**
     * Given to the timer of active rows only; the other states set the timer's callback to null.
     */
    protected TimerTextView1.TimeStop timeStop;

    public WaterNowZoneAdapter(Context context,TimerTextView1.TimeStop timeStop,int time){
        this.context = context;
        this.time = time;
        this.timeStop = timeStop;
        getZones();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Status must be set before the styling below, which reads status and schedule.
        Zone zone = allZone.get(position);
        setZoneStatus(zone);
        if(convertView == null){
            holder = new ViewHolder();
            convertView=View.inflate(context ,R.layout.item_water_now_zone,null);
            holder.zoneView=(LinearLayout) convertView.findViewById(R.id.item_zone_view);
            holder.plusButton=(ImageButton) convertView.findViewById(R.id.item_zone_time_plus);
            holder.minusButton=(ImageButton) convertView.findViewById(R.id.item_zone_time_minus);
            holder.timeText=(TimerTextView1) convertView.findViewById(R.id.item_time_text);
            holder.statusImage=(ImageView) convertView.findViewById(R.id.item_water_status_icon);
            holder.zoneName=(TextView) convertView.findViewById(R.id.item_zone_name);
            holder.loadingText=(TextView) convertView.findViewById(R.id.item_loading_text);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.zoneName.setText(zone.getName());
        // Active watering, from a schedule or started manually: the row shows a running timer in
        // blue.
        if(status == CurrentDeviceGroup.WaterStatus.SCHEDULE_ACTIVE ||status == CurrentDeviceGroup.WaterStatus.WATER_NOW_ACTIVE){
            // Until the device reports WATERING, the row shows the loading text on a grey
            // background.
            if(CurrentDeviceGroup.getCurrent().status()!= Device.DeviceStatus.WATERING){//等待中
                holder.statusImage.setVisibility(View.GONE);
                holder.loadingText.setVisibility(View.VISIBLE);
                holder.zoneView.setBackgroundColor(context.getResources().getColor(R.color.progress_gray));
            }else{
                holder.loadingText.setVisibility(View.GONE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.drawable.watering_can_blue);
                holder.zoneView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            holder.timeText.setTimeStopOncli(timeStop);
            // Started from schedule.getSeconds evaluated at bind time, so each redraw sets the
            // timer afresh.
            holder.timeText.setTime(schedule.getSeconds(new Date()));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.chart_blue));
        } else if(status == CurrentDeviceGroup.WaterStatus.WATER_NOW_PENDING){//等待
            holder.loadingText.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.GONE);
            holder.timeText.setTimeStopOncli(null);
            holder.timeText.stopRun();//停止计时
            holder.timeText.setText(context.getString(R.string.pending));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.chart_blue));
            holder.zoneView.setBackgroundColor(context.getResources().getColor(R.color.white));//PENDING
        }else{
            holder.loadingText.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.GONE);
            holder.timeText.setTimeStopOncli(null);
            holder.timeText.stopRun();//停止计时
            holder.timeText.setText(ViewUtil.getTimeText(time));
            holder.timeText.setTextColor(context.getResources().getColor(R.color.color_grey));
            holder.zoneView.setBackgroundColor(context.getResources().getColor(R.color.white));//IDLE
        }
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Parses the number before the first colon of the shown text; for 12:00 that is 12,
            // which becomes 13, and at 60 nothing changes.
            int time1 = Integer.parseInt(holder.timeText.getText().toString().trim().split(":")[0]);
            if (time1 < 60){
                time1 += 1;
                holder.timeText.setText(ViewUtil.getTimeText(time1));
            }
            }
        });
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same parse, lowered by one but never below 0.
                int time1 = Integer.parseInt(holder.timeText.getText().toString().trim().split(":")[0]);
                if (time1>0){
                    time1 -= 1;
                    holder.timeText.setText(ViewUtil.getTimeText(time1));
                }
            }
        });
        //手动时间设置
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            // Kept as a field of the listener so setWaterTime can read the wheel built in onClick.
            WheelView wheelView;
            @Override
            public void onClick(View v) {
                MaterialDialog mDialog = new MaterialDialog.Builder(context)
                        .title(zone.getName())
                        .customView(R.layout.list_sel_with_check, true)
                        .positiveText(R.string.okay)
                        .negativeText(R.string.cancel)
                        .onPositive((dialog, which) -> setWaterTime())
                        .build();
                wheelView = (WheelView) mDialog.getCustomView().findViewById(R.id.list_sel_wheel_view);
                wheelView.setOffset(1);
                // 61 entries for 0 to 60, with the singular unit string for 0 and 1 and the plural
                // for the rest.
                List<String> items = new ArrayList<>(60);
                items.add("0 "+context.getString(R.string.minute));
                items.add("1 "+context.getString(R.string.minute));
                for (int i = 2; i < 61; i++) {
                    items.add(i + " "+context.getString(R.string.minutes));
                }
                wheelView.setItems(items);
                int time1 = Integer.parseInt(holder.timeText.getText().toString().trim().split(":")[0]);
                // Preselects by index, which matches the shown value because index i holds i
                // minutes.
                wheelView.setSeletion(time1);
                mDialog.show();
            }
            private void setWaterTime() {
                int seconds = time;
                // Takes the number before the first space of the chosen entry, so "15 minutes"
                // gives 15; an empty selection keeps time.
                if (!wheelView.getSeletedItem().equals("")) {
                    seconds = Integer.parseInt(wheelView.getSeletedItem().split(" ")[0]);
                }
                holder.timeText.setText(ViewUtil.getTimeText(seconds));
            }
        });
        // Only an idle zone on a group that allows watering now is editable. Otherwise all three
        // controls are disabled, and the time is struck through when watering now is unavailable.
        if(CurrentDeviceGroup.getCurrent().waterNowAvailable() && status == CurrentDeviceGroup.WaterStatus.IDLE){//变成可点击 可调时间
            // setFlags(0) clears every paint flag, including a strike-through left on a recycled
            // row.
            holder.timeText.getPaint().setFlags(0);
            holder.timeText.setClickable(true);
            holder.plusButton.setClickable(true);
            holder.minusButton.setClickable(true);
        } else {
            if(CurrentDeviceGroup.getCurrent().waterNowAvailable()){
                holder.timeText.getPaint().setFlags(0);
            } else {
                holder.timeText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            holder.timeText.setClickable(false);
            holder.plusButton.setClickable(false);
            holder.minusButton.setClickable(false);
        }
        return convertView;
    }
    /**
     * Reloads the zones from the current group before redrawing, so callers need only this one
     * call after a state change.
     */
    @Override
    public void notifyDataSetChanged() {
        getZones();
        super.notifyDataSetChanged();

    }

    public class ViewHolder{
        LinearLayout zoneView;
        public TextView zoneName,loadingText;
        ImageButton plusButton,minusButton;
        public TimerTextView1 timeText;
        ImageView statusImage;
    }
    /**
     * With no current group the list is left empty.
     */
    private void getZones(){
        allZone.clear();
        CurrentDeviceGroup group = CurrentDeviceGroup.getCurrent();
        if(group != null){
            if(group.isWatering() || group.isManualPending()){
                List<Zone> allZones = Zone.getEnabledZones();
                for(Zone zone:allZones){
                    if(zone.isWatering() || zone.isManualPending()){
                        allZone.add(zone);
                    }
                }
            } else{
                allZone.addAll(Zone.getEnabledZones());
            }
        }
    }
    /**
     * A watering zone is WATER_NOW_ACTIVE when the watering is manual and SCHEDULE_ACTIVE
     * otherwise. A pending manual zone is WATER_NOW_PENDING and takes its next manual schedule.
     * Any other zone is IDLE, and schedule is left unchanged.
     */
    private void setZoneStatus(Zone zone){
        if(zone.isWatering()){
            if(zone.isManualWatering()){
                status = CurrentDeviceGroup.WaterStatus.WATER_NOW_ACTIVE;
            } else{
                status = CurrentDeviceGroup.WaterStatus.SCHEDULE_ACTIVE;
            }
            schedule = zone.getWateringSchedule();
        } else if(zone.isManualPending()){
            status = CurrentDeviceGroup.WaterStatus.WATER_NOW_PENDING;
            schedule = zone.getNextManualSchedule();
        } else{
            status = CurrentDeviceGroup.WaterStatus.IDLE;
        }
    }
}
