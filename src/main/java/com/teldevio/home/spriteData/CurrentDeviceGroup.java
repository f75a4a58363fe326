/*
 * A DBData record for a device group: name, counts, group and device type, user details and a
 * nested Setting, serialized with gson. Loading, saving and status changes are handed to WebAPI
 * with Volley listeners. Almost every query reads the global lists in Cache, not this object's
 * fields, so the results reflect whatever Cache currently holds. Only getMasterDevice uses this
 * object's id. The other methods derive views from those lists: earliest or latest device times,
 * one overall status, and filtered lists of zones, schedules and events, each built fresh on every
 * call.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CurrentDeviceGroup extends DBData {
    public enum WaterStatus {
        WATER_NOW_ACTIVE, SCHEDULE_ACTIVE,  WATER_NOW_PENDING, IDLE
    }

    public String name = "";
    public int device_num = 0;
    public int zone_num = 0;
    public DeviceGroup.GroupType group_type = DeviceGroup.GroupType.ORGANIZE;
    public DeviceGroup.GroupSerial device_type = DeviceGroup.GroupSerial.SPRITE;
    public String user_name = "";
    public String user_email = "";

    public Setting setting = new Setting();

    public String toJson() {
        return gson.toJson(this);
    }

    public static CurrentDeviceGroup fromJson(String json) {
        return gson.fromJson(json, CurrentDeviceGroup.class);
    }

    @Override
    public DBData clone() {
        // The copy is built field by field instead of through DBData.clone. Setting goes through
        // its own clone() and is cast back. Strings and enums are copied by reference. The copy's
        // filterList starts as a new empty list rather than taking this object's entries.
        CurrentDeviceGroup c = new CurrentDeviceGroup();
        c.id = id;

        c.name = name;
        c.setting =  ((Setting)setting.clone());
        c.device_type = device_type;
        c.group_type = group_type;
        c.zone_num = zone_num;
        c.device_num = device_num;
        c.user_name = user_name;
        c.user_email = user_email;
        return c;
    }


    public void validate() throws DataException {

    }

    public static void load(Response.Listener<Void> listener, Response.ErrorListener errorListener) {

        // -1 is sent when getCurrent() returns null, which happens when Cache has no device
        // groups. getCurrent() is evaluated twice here.
        WebAPI.loadIndex(getCurrent()!=null?getCurrent().id:-1,listener, errorListener);
    }

    public void update(Response.Listener<Void> listener, Response.ErrorListener errorListener) {

        WebAPI.updateCurrentDeviceGroup(this,listener, errorListener);
    }

    public void updateStatus(Device.DeviceStatus new_status, Response.Listener<Void> listener, Response.ErrorListener errorListener) {

        WebAPI.updateCurrentDeviceGroupStatus(this,new_status, listener, errorListener);
    }

    public static CurrentDeviceGroup getCurrent() {

            // Cache.getCurrentDeviceGroup is consulted only when at least one group is cached.
            // Otherwise the caller gets null.
            if(Cache.getDeviceGroups().size()>0) {
                return Cache.getCurrentDeviceGroup();
            }
            else {
                return null;
            }

    }

    public boolean isVirtual() {
        // True only for the SENSOR serial; every other device_type counts as not virtual.
        return (this.device_type == DeviceGroup.GroupSerial.SENSOR);

    }

    public DateTime last_run(){
        List<Device> devices = Cache.getDevices();
        // A fresh DateTime has utc at epoch, so the first device time after 1970 replaces it. If
        // no device has last_run, this epoch DateTime is returned. For example, devices at 10:00
        // and 12:00 UTC yield the 12:00 one.
        DateTime last_run = new DateTime();
        if (devices.size() > 0) {
            for (Device d : devices) {
                if (d.last_run != null) {
                    if (d.last_run.utc.after(last_run.utc)) {
                        last_run = d.last_run;
                    }
                }
            }
        }
        return last_run;
    }

    public DateTime next_run(){
        List<Device> devices = Cache.getDevices();
        DateTime next_run = new DateTime();
        // epoch marks an unset time
        Date oldTime = new Date(0);
        if (devices.size() > 0) {
            for (Device d : devices) {
                if (d.next_run != null) {
                    // The epoch test accepts the first non-null next_run, even one later than
                    // others, because the epoch baseline would otherwise win every "before" check.
                    // For example, 12:00 then 10:00 gives 12:00 after the first device and 10:00
                    // after the second.
                    if (next_run.utc.equals(oldTime) || d.next_run.utc.before(next_run.utc)) {
                        next_run = d.next_run;
                    }
                }
            }
        }
        return next_run;
    }

    public DateTime last_sync(){
        List<Device> devices = Cache.getDevices();
        // Same latest-wins scan as last_run, applied to last_sync; epoch comes back when no device
        // has one.
        DateTime last_sync = new DateTime();
        if (devices.size() > 0) {
            for (Device d : devices) {
                if (d.last_sync != null) {
                    if (d.last_sync.utc.after(last_sync.utc)) {
                        last_sync = d.last_sync;
                    }
                }
            }
        }
        return last_sync;
    }

    public DateTime next_sync(){
        List<Device> devices = Cache.getDevices();
        DateTime next_sync = new DateTime();
        // epoch marks an unset time
        Date oldTime = new Date(0);
        if (devices.size() > 0) {
            for (Device d : devices) {
                if (d.next_sync != null) {
                    // Same earliest-wins scan as next_run: epoch means nothing has been picked
                    // yet.
                    if (next_sync.utc.equals(oldTime) || d.next_sync.utc.before(next_sync.utc)) {
                        next_sync = d.next_sync;
                    }
                }
            }
        }
        return next_sync;
    }

    public Device.DeviceStatus status(){
        List<Device> devices = Cache.getDevices();
        // Returns the status of the first cached device that is not ONLINE, in list order. An
        // empty list or all-ONLINE devices give ONLINE.
        for (Device d : devices) {
            if (d.status != Device.DeviceStatus.ONLINE) return d.status;
        }
        return Device.DeviceStatus.ONLINE;
    }

    public Share.ShareRelationship relationship(){
        User user = Cache.getUser();
        List<Share> shares = Cache.getShares();
        // The first share whose name equals the cached user's name decides the relationship. With
        // no match, the user is treated as OWNER.
        for (Share s: shares) {
            if(s.name.equals(user.name)) return s.relationship;
        }

        return Share.ShareRelationship.OWNER;
    }

    public List<Device> getDevices(){

            return Cache.getDevices();

    }

    public Device getMasterDevice() {

        for (Device d: Cache.getDevices()) {
            // Matches a device id against this group's id; null when no cached device shares it.
            if(d.id == this.id) return d;
        }
        return null;
    }

    public  List<Zone> getZones () {

            return Cache.getZones();

    }

    public  List<Program> getPrograms () {

        return Cache.getPrograms();

    }

    public  List<Constraint> getConstraints () {

            return Cache.getConstraints();

    }

    public  List<Weather> getWeathers () {

            return Cache.getWeathers();

    }


    public  List<Sensor> getSensors () {

            return Cache.getSensors();

    }


    public  List<Share> getShares () {

            return Cache.getShares();

    }

    public Info getInfo() {
        return Cache.getInfo();
    }
    public List<Zone> getEnabledZones() {
        // A new list on each call, so callers may modify it without touching Cache.
        List<Zone> enabledZones = new ArrayList<>();
        for (Zone z: this.getZones()) {
            if(z.enabled) {
                enabledZones.add(z);
            }
        }
        return enabledZones;
    }

    public List<Zone> getDisabledZones() {
        List<Zone> disabledZones = new ArrayList<>();
        for (Zone z: this.getZones()) {
            if(!z.enabled) {
                disabledZones.add(z);
            }
        }
        return disabledZones;
    }

    public List<Zone> getNoSensorZones() {
        List<Zone> noSensorZones = new ArrayList<>();
        // Starts from enabled zones only, so a disabled zone is never included even if it lacks a
        // sensor.
        for (Zone z: this.getEnabledZones()) {
            if(!z.hasSensor()) {
                noSensorZones.add(z);
            }
        }
        return noSensorZones;
    }

    public Zone getZone(int ith) {
            // Returns the first zone whose ith matches; null when none does.
            for (Zone z: this.getZones()) {
                if (z.ith==ith) {
                    return z;
                }
            }

        return null;
    }

    public String getStatusString(Device.DeviceStatus str) {
        // Maps each status to a display label. An enum value not listed falls through to the empty
        // string.
        switch (str) {
            case SETUP:
                return "Unconnected";
            case OFFLINE:
                return "Offline";
            case POWEROFF:
                return "Powered off";
            case SLEEPING:
                return "Sleeping";
            case STANDBY:
                return "Standby";
            case DISABLED:
                return ""; // not displayed
            case ERROR:
                return "Error";
            case WATERING:
                return "Watering";
            case ONLINE:
                return "Online";
        }
        return "";
    }

    public String getWifiStatusString(Device.DeviceStatus str) {
        // Identical to getStatusString except that WATERING is shown as "Online".
        switch (str) {
            case SETUP:
                return "Unconnected";
            case OFFLINE:
                return "Offline";
            case POWEROFF:
                return "Powered off";
            case SLEEPING:
                return "Sleeping";
            case STANDBY:
                return "Standby";
            case DISABLED:
                return ""; // not displayed
            case ERROR:
                return "Error";
            case WATERING:
            case ONLINE:
                return "Online";
        }
        return "";
    }

    public boolean isWatering() {
        // True when any cached schedule, manual or not, currently reports WATERING.
        return (getWateringSchedule() != null);
    }

    public Schedule getWateringSchedule() {
            List<Schedule> schedules = this.getSchedules();
            // The first WATERING schedule in Cache order wins.
            for (Schedule s: schedules) {
                if(s.getTimeStatus() == Schedule.ScheduleTimeStatus.WATERING) {
                    return s;
                }
            }

        return null;
    }

    public boolean isManualWatering() {
        return (getWateringManualSchedule() != null);
    }

    public Schedule getWateringManualSchedule() {
        // Only MANUAL-source schedules are checked, unlike getWateringSchedule.
        List<Schedule> schedules = this.getManualSchedules();
                for (Schedule s: schedules) {
                    if(s.getTimeStatus() == Schedule.ScheduleTimeStatus.WATERING) {
                        return s;
                    }
                }

        return null;
    }


    public boolean isManualPending() {
        return (getNextManualSchedule() != null);
    }

    public Schedule getNextManualSchedule() {
        List<Schedule> schedules = this.getManualSchedules();
                for (Schedule s: schedules) {
                    // A pending manual run is the first MANUAL schedule whose time status is
                    // WILLWATER.
                    if(s.getTimeStatus() == Schedule.ScheduleTimeStatus.WILLWATER) {
                        return s;
                    }
                }

        return null;
    }

    public List<Schedule> getManualSchedules  () {
            List<Schedule> schedules = this.getSchedules();
            List<Schedule> manual_schedules = new ArrayList<>();
            for (Schedule s: schedules) {
                if(s.source == Schedule.ScheduleType.MANUAL) {
                    manual_schedules.add(s);
                }
            }
            return manual_schedules;
    }


    public boolean waterNowAvailable() {
        // status() rescans the devices on each of the three calls and reports only the first
        // non-ONLINE device. With devices [ERROR, OFFLINE] it returns ERROR, so this yields true.
        return this.status()!=Device.DeviceStatus.OFFLINE && this.status()!=Device.DeviceStatus.STANDBY && this.status()!=Device.DeviceStatus.POWEROFF;
    }

    public boolean supportActiveWindow() {
        for (Device d: this.getDevices()) {
            // Returns false as soon as compareVersionNames("1.2.0", sw_version) gives 1 for any
            // device. An empty device list yields true.
            if(StringUtils.compareVersionNames("1.2.0",d.sw_version)==1) {
                   return false;
            }
        }
        return true;
    }

    public List<Schedule> getSchedules() {

       return Cache.getSchedules();

    }

    public List<Schedule> getWantSchedule(Schedule.ScheduleType source) {

        // The general form of getManualSchedules, filtering cached schedules by any source.
        List<Schedule> want_schedules = new ArrayList<>();
        List<Schedule> schedules = Cache.getSchedules();
        for(Schedule s : schedules) {
           if( s.source == source) {
               want_schedules.add(s);
           }
        }
        return want_schedules;
    }

    public List<Schedule> getSchedulesOnDay(Date day) {
        // The map key is the day formatted as yyyy-MM-dd. The cached list is copied so callers
        // cannot change Cache's entry. A day with no entry gives an empty list.
        String  key_day = DateStringUtil.getDateString("yyyy-MM-dd",day);
        List<Schedule> day_schedules_original = (List) Cache.getDaySchedulesMap().get(key_day);
        List<Schedule> day_schedules = new ArrayList<>();
            if(day_schedules_original!= null) {
                for (Schedule s : day_schedules_original) {
                    day_schedules.add(s);
                }
            }
        return day_schedules;
    }

    public List<Event> getEvents()  {
        List<Event> events = new ArrayList<>();
            // Copies Cache's events so the filters below and callers work on their own list.
            for (Event e : Cache.getEvents()) {
                    events.add(e);
            }
        return events;
    }

    public List<Event> getUserConstraintEvents()  {
        List<Event> events = getEvents();
        List<Event> user_constraint_events = new ArrayList<>();
        for (Event e : events) {
            // Keeps events whose reason_type is USER_CONSTRAINT. The other filters below differ
            // only in the reason they match.
            if(e.reason_type == Event.Reason_type.USER_CONSTRAINT) {
                user_constraint_events.add(e);
            }
        }
        return user_constraint_events;
    }

    public List<Event> getSysWeatherEvents()  {
        List<Event> events = getEvents();
        List<Event>  sys_weather_events = new ArrayList<>();
        for (Event e : events) {
            if(e.reason_type == Event.Reason_type.SYS_WEATHER) {
                sys_weather_events.add(e);
            }
        }
        return sys_weather_events;
    }

    public List<Event> getRegulationEvents()  {
        List<Event> events = getEvents();
        List<Event>  regulation_events = new ArrayList<>();
        for (Event e : events) {
            if(e.reason_type == Event.Reason_type.REGULATION) {
                regulation_events.add(e);
            }
        }
        return regulation_events;
    }
    public List<Event> getSysMoistureEvents()  {
        List<Event> events = getEvents();
        List<Event>  sys_moisture_events = new ArrayList<>();
        for (Event e : events) {
            if(e.reason_type == Event.Reason_type.SYS_MOISTURE) {
                sys_moisture_events.add(e);
            }
        }
        return sys_moisture_events;
    }

    public List<Schedule> getWaterNowSchedules(Date day) {
        List<Schedule> schedules = this.getSchedules();
        List<Schedule> water_now_schedules = new ArrayList<>();
        for (Schedule s: schedules) {
            // Keeps manual schedules whose end_time is strictly after the given instant. Each
            // end_time must be non-null.
            if((s.source == Schedule.ScheduleType.MANUAL) && (s.end_time.after(day))) {
                    water_now_schedules.add(s);

            }
        }

        return water_now_schedules;
    }

    public Schedule getLastSchedule() {
        List<Schedule> schedules = this.getSchedules();
        // Scans from the end, so the WATERED schedule latest in Cache order is returned.
        for(int i= schedules.size() -1; i >=0; i--) {
            Schedule s = schedules.get(i);
            if(s.getTimeStatus() == Schedule.ScheduleTimeStatus.WATERED ) {
                return s;
            }
        }
        return null;
    }

    public Schedule getNextSchedule() {
        List<Schedule> schedules = this.getSchedules();

        for (Schedule s : schedules) {
            // Scans from the start, so the earliest WILLWATER schedule in Cache order is returned.
            if(s.getTimeStatus() == Schedule.ScheduleTimeStatus.WILLWATER ) {
                return s;
            }
        }

        return null;
    }



    // region for debug
    @Override
    public String toString() {
        // Needs setting to be non-null. id and filterList are not printed.
        return "CurrentDeviceGroup{" +
                "device_num=" + device_num +
                ", name='" + name + '\'' +
                ", zone_num=" + zone_num +
                ", group_type=" + group_type +
                ", device_type=" + device_type +
                ", user_name='" + user_name + '\'' +
                ", user_email='" + user_email + '\'' +
                ", setting='" + setting.toString() + '\'' +
                '}';
    }

    // endregion
}
