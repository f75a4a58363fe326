/*
 * Builds display data for one schedule-list row from a DBData record that is either a Schedule or
 * an Event. setScheduleInfo runs five private setters, each of which checks the record's runtime
 * type and fills its own fields; the getters then read those fields. Schedules get their icon and
 * type code from status, source and a time status computed against the current clock, while events
 * get them from reason_type. The Context is used only to look up zone-name strings. A record of
 * neither type leaves the defaults: null name and dates, image and type 0, durationTime -1, and
 * dateLocation set to the construction time.
 */
package com.teldevio.home.utils;

import android.content.Context;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DBData;
import com.teldevio.home.spriteData.Event;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Zone;

import java.util.Date;

public class ScheduleActData {
    String scheduleZoneName;
    Date dateStartTime;
    Date dateEndTime;
    String localTime;
    int scheduleTypeImage;
    /**
     * -1 marks that no Schedule or Event has supplied a duration yet.
     */
    int durationTime = -1;
    /**
     * Starts as the moment this object was built and is replaced by the record's start time in
     * setDurationTime.
     */
    Date dateLocation = new Date();
    int scheduleType;
    Context context;

    /**
     * getScheduleType returns these numeric codes (1 to 14) rather than the constants, so 0 means
     * no case matched.
     */
    public enum StrScheduleType {
        UnexecutedSmart(1),
        ExecutedProgram(2),
        Manual(3),
        ExecutedSmart(4),
        UnexecutedProgram(5),
        WateringSmart(6),
        WateringProgram(7),
        WateringManual(8),
        UserConstraint(9),
        SysWeather(10),
        Regulation(11),
        UserWeather(12),
        UserMoisture(13),
        SysMoisture(14);

        private int value;
        private StrScheduleType(int value){
            this.value=value;
        }
        public int toValue(){
            return value;
        }
    }

    public ScheduleActData(Context context) {
        this.context = context;
    }

    //初始化调度信息
    public void setScheduleInfo(DBData data) {
        // The setters do not depend on each other's fields, so their order does not matter. The
        // image and type setters each call calTimeStatus with their own new Date(), so the two
        // readings are taken at slightly different moments.
        setScheduleZoneName(data); //dat中的区域
        setScheduleTypeImage(data); //DAT中类型图片
        setScheduleType(data); //类型中的字符串描述
        setScheduleDate(data); //时间
        setDurationTime(data); //获取持续时间
    }

    /**
     * Schedules and events keep their icon inputs in different fields, so each has its own mapping
     * method.
     */
    private void setScheduleTypeImage(DBData data) {    //schedule和event不一样
        if (data instanceof Schedule) {
            setScheduleTypeImage((Schedule) data);
        } else if (data instanceof Event) {
            setEventTypeImage((Event) data);
        }
    }

    /**
     * The reference time is the schedule's local start or the event's start, the same value
     * setScheduleDate stores as the start time.
     */
    private void setDurationTime(DBData dbData) {
        if (dbData instanceof Schedule) {
            Schedule schedule = (Schedule) dbData;
            dateLocation = schedule.local_start_time;;
            durationTime = schedule.getSeconds();
        }else if(dbData instanceof Event) {
            Event event = (Event)dbData;
            Event.Reason_type type = event.reason_type;
            dateLocation = event.start_time;
            durationTime = event.getSeconds();
        }
    }

    private void setScheduleZoneName(DBData data) {                 //DAT里得到区域
        if (data instanceof Event) {
            Event event = (Event) data;
            Zone zone = Zone.get(event.zone_id); //从DAT表中把区号取出来了
            Event.Reason_type type = event.reason_type;

            // reason_type must be non-null, because a Java switch on a null enum throws
            // NullPointerException.
            switch (type) {

                case REGULATION:
                case SYS_WEATHER:
                    // Regulation and system-weather events apply to the whole group, so the zone
                    // lookup is ignored. A virtual group shows the all-zones label and any other
                    // group shows the all-smart-zones label.
                    if (CurrentDeviceGroup.getCurrent().isVirtual()){
                        scheduleZoneName = context.getString(R.string.commonAllZones);
                    }else {
                        scheduleZoneName = context.getString(R.string.eventAllSmartZones);
                    }
                    break;
                default:
                    // A missing zone, for example an id with no Zone entry, falls back to the
                    // all-zones label.
                    if(zone != null) {
                      scheduleZoneName = zone.getName();
                    }else {
                      scheduleZoneName = context.getString(R.string.commonAllZones);
                    }
                    break;
            }

        } else if (data instanceof Schedule) {                      //当DAT是schedule时取出区域
            Schedule schedule = (Schedule) data;
            Zone zone = Zone.get(schedule.zone_id);
            // If no zone is found, scheduleZoneName stays as it was: null on a fresh object, or
            // the earlier value if this object is reused.
            if (zone != null)
                scheduleZoneName = zone.getName();
        }
    }

    private void setEventTypeImage(Event event) {           //从reason_type拿到图片编号
        Event.Reason_type type = event.reason_type;

        switch (type) {
            case REGULATION:
                scheduleTypeImage = R.drawable.regulations;
                break;
            case SYS_MOISTURE:
                scheduleTypeImage = R.drawable.event_moisture;
                break;
            case SYS_WEATHER:
                // reason_id picks one of three weather icons: -1 gives the first, -2 the second,
                // and any other id the third.
                if(event.reason_id == -1)
                    scheduleTypeImage = R.drawable.weather_winterization;
                else if(event.reason_id == -2)
                    scheduleTypeImage = R.drawable.new_weather_rain;
                else
                    scheduleTypeImage = R.drawable.new_weather_wind;
                break;
            // Every other reason type, such as USER_CONSTRAINT or USER_WEATHER, shares one icon.
            default:
                scheduleTypeImage = R.drawable.restrictions_imag;
                break;
        }
    }

    private void setScheduleTypeImage(Schedule schedule) {   //如果DAT是Schedule
        Schedule.ScheduleStatus status = schedule.status;
        Schedule.ScheduleType type = schedule.source;
        Schedule.ScheduleTimeStatus timeStatus = schedule.calTimeStatus((new Date()));

        switch (status) {

            case VALID:
                // A VALID schedule whose time window has already passed (WATERED) gets the error
                // icon and returns at once, so the source-based icon below is skipped.
                if (timeStatus == Schedule.ScheduleTimeStatus.WATERED) {
                    scheduleTypeImage = R.drawable.schedule_error;
                    return;
                }
                // A source outside these three cases leaves scheduleTypeImage unchanged.
                switch (type) {
                    case SMART:
                        scheduleTypeImage = R.drawable.water_drop_big;
                        break;
                    case FIX:
                        scheduleTypeImage = R.drawable.programs_ima;
                        break;
                    case MANUAL:
                        scheduleTypeImage = R.drawable.cell_phone;
                        break;
                }
                break;
            // While executing, only the time status decides the icon: inside the window it shows
            // watering, after the window it shows finished, and before the window it shows error.
            case EXECUTING:
                if (timeStatus == Schedule.ScheduleTimeStatus.WATERING) {
                    scheduleTypeImage = R.drawable.watering_can;
                } else if (timeStatus == Schedule.ScheduleTimeStatus.WATERED) {
                    scheduleTypeImage = R.drawable.item_home_center_finish;
                } else {
                    scheduleTypeImage = R.drawable.schedule_error;
                }
                break;
            case EXECUTED:
                scheduleTypeImage = R.drawable.item_home_center_finish;
                break;
            // Any status not handled above, including a status that is neither VALID, EXECUTING
            // nor EXECUTED, gets the error icon.
            default:
                scheduleTypeImage = R.drawable.schedule_error;
        }
    }

    private void setScheduleType(DBData dbData) {           //DAT里可以用ScheduleTimeStatus或Reason_type获得类型
        if (dbData instanceof Schedule) {
            Schedule schedule = (Schedule) dbData;
            Schedule.ScheduleTimeStatus timeStatus = schedule.calTimeStatus((new Date())); //通过时间判定
            // The code comes from source plus time status. For example, FIX while WATERING gives
            // WateringProgram (7), and SMART before its window gives UnexecutedSmart (1).
            if (schedule.source == Schedule.ScheduleType.FIX) {
                if (timeStatus == Schedule.ScheduleTimeStatus.WATERED) {
                    scheduleType = StrScheduleType.ExecutedProgram.toValue();
                } else if (timeStatus == Schedule.ScheduleTimeStatus.WATERING) {
                    scheduleType = StrScheduleType.WateringProgram.toValue();
                }else {
                    scheduleType = StrScheduleType.UnexecutedProgram.toValue();
                }
            } else if (schedule.source == Schedule.ScheduleType.SMART) {
                if (timeStatus == Schedule.ScheduleTimeStatus.WATERED) {
                    scheduleType = StrScheduleType.ExecutedSmart.toValue();
                } else if (timeStatus == Schedule.ScheduleTimeStatus.WATERING) {
                    scheduleType = StrScheduleType.WateringSmart.toValue();
                }else {
                    scheduleType = StrScheduleType.UnexecutedSmart.toValue();
                }
            } else if (schedule.source == Schedule.ScheduleType.MANUAL) {
                // Manual schedules have no executed code, so a WATERED manual schedule also gets
                // Manual (3).
                if (timeStatus == Schedule.ScheduleTimeStatus.WATERING) {
                    scheduleType = StrScheduleType.WateringManual.toValue();
                } else {
                    scheduleType = StrScheduleType.Manual.toValue();
                }
            }

        } else if (dbData instanceof Event) {   //通过DAT是Event时候Reason-type给类型
            Event event = (Event) dbData;
            Event.Reason_type type = event.reason_type;
            // A reason type with no case here leaves scheduleType at its previous value, which is
            // 0 on a fresh object.
            switch (type) {
                case USER_CONSTRAINT:
                    scheduleType = StrScheduleType.UserConstraint.toValue();
                    break;
                case SYS_WEATHER:
                    scheduleType = StrScheduleType.SysWeather.toValue();
                    break;
                case REGULATION:
                    scheduleType = StrScheduleType.Regulation.toValue();
                    break;
                case USER_WEATHER:
                    scheduleType = StrScheduleType.UserWeather.toValue();
                    break;
                case SYS_MOISTURE:
                    scheduleType = StrScheduleType.SysMoisture.toValue();
                    break;

            }
        }

    }

    /**
     * Schedules use their local start and end times and events use their plain start and end
     * times, so callers get one pair of fields for either kind.
     */
    private void setScheduleDate(DBData data) {        //用schedule和event都可以获得时间
        if (data instanceof Schedule) {
            Schedule schedule = (Schedule) data;
            dateStartTime = schedule.local_start_time;
            dateEndTime = schedule.local_end_time;

        } else if (data instanceof Event) {
            Event event = (Event) data;
            dateStartTime = event.start_time;
            dateEndTime = event.end_time;
        }
    }

    public String getScheduleZoneName() {
        return scheduleZoneName;
    }

    public int getScheduleTypeImage(){
        return scheduleTypeImage;
    }

    public int getScheduleType(){
        return  scheduleType;
    }

    /**
     * Returns the record's getSeconds() value, or -1 when setScheduleInfo has not seen a Schedule
     * or an Event.
     */
    public int getDurationTimes() {
        return durationTime;
    }

    public Date getDateLocations() {
        return dateLocation;
    }

    public String getScheduleLocalTime() {
        return localTime;
    }

    public Date getScheduleStartTime() {
        return dateStartTime;
    }

    public Date getScheduleEndTime() {
        return dateEndTime;
    }
}
