/*
 * Represents one watering run for a zone on a device, with start and end times plus a local date
 * and local times. It also provides lookups into cached devices, zones and programs. Parsing goes
 * through fromJson, which also merges local_date into the two local times; fromJsonArray reuses
 * it, and the get methods read Cache directly. Loading, skipping and starting or stopping manual
 * watering are handed to WebAPI with Volley listeners. Time status compares the getUtcTime forms
 * of start and end against a moment to tell past, running and future runs apart.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.SpriteUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Schedule extends DBData {
public static enum ScheduleType {
    SMART,
    FIX,
    MANUAL
}

public static enum ScheduleStatus {
    VALID,
    EXECUTING,
    EXECUTED,
    CANCELLED,
    ERROR
}

public static enum ScheduleSkipType {
    SCHEDULE,
    ZONE,
    DEVICE,
    GROUP
}

public static enum ScheduleTimeStatus {
    WATERED,
    WATERING,
    WILLWATER
}

public int  device_id       =   -1;
public int  zone_id         =   -1;
public Date start_time      =   new Date();
public Date end_time        =   new Date();
public Date local_date      =   new Date();
public Date local_start_time=   new Date();
public Date local_end_time  =   new Date();
public int  reason          =   0;
public ScheduleType    source          =   ScheduleType.FIX;
public ScheduleStatus  status          =   ScheduleStatus.VALID;
public float           current         =   -1;
public float           voltage         =   -1;

/**
 * Whole minutes between start_time and end_time as SpriteUtils computes them; getSeconds() gives
 * the same span in seconds.
 */
public int getDuration(){
    return SpriteUtils.timeDiffInMinutes(end_time,start_time);
}

public int getSeconds(){
    return SpriteUtils.timeDiffInSeconds(end_time,start_time);
}
/**
 * Unlike the no-argument form, only end_time goes through getUtcTime before its difference to the
 * given time is taken, in the same argument order as getSeconds().
 */
public int getSeconds(Date time){
    return SpriteUtils.timeDiffInSeconds(DateStringUtil.getUtcTime(end_time),time);
}

public String toJson() {
    return gson.toJson(this);
}

/**
 * Gson fills the raw fields first. local_start_time and local_end_time are then rebuilt by
 * combining each with local_date through getFullFromDateTime, so fromJsonArray results get the
 * combined values too.
 */
public static Schedule fromJson(String jsonStr) {
    Schedule s =  gson.fromJson(jsonStr, Schedule.class);
    s.local_start_time = DateStringUtil.getFullFromDateTime(s.local_date, s.local_start_time);
    s.local_end_time   = DateStringUtil.getFullFromDateTime(s.local_date, s.local_end_time);
    return s;
}

/**
 * A JSONException stops the loop, prints the trace and returns the schedules parsed so far.
 */
public static List<Schedule> fromJsonArray(JSONArray jsonArray) {
    List<Schedule> Schedules = new ArrayList<>();
    try {
        for (int i = 0; i < jsonArray.length(); i++) {
            Schedules.add(Schedule.fromJson(jsonArray.getJSONObject(i).toString()));
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return Schedules;
}

/**
 * The listener receives Void, so the schedules themselves are read with get(), which returns
 * Cache.getSchedules().
 */
public static void load(Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
    WebAPI.getSchedules(successListener, errorListener);
}

public static List<Schedule> get() {
    return Cache.getSchedules();
}


/**
 * Linear scan of the cached list; returns null when no schedule has this id.
 */
public static Schedule get(int id) {
    for (Schedule s : Cache.getSchedules()) {
        if (s.id == id) {
            return s;
        }
    }
    return null;
}



/**
 * Applies the same rules as calTimeStatus, using the current moment.
 */
public ScheduleTimeStatus getTimeStatus() {
    Date now = new Date();
    ScheduleTimeStatus timeStatus = ScheduleTimeStatus.WATERED;
    if ((DateStringUtil.getUtcTime(start_time).before(now) || DateStringUtil.getUtcTime(start_time).equals(now))
            && DateStringUtil.getUtcTime(end_time).after(now)) {
        timeStatus = ScheduleTimeStatus.WATERING;
    } else if (DateStringUtil.getUtcTime(start_time).after(now)) {
        timeStatus = ScheduleTimeStatus.WILLWATER;
    } else if (DateStringUtil.getUtcTime(end_time).before(now)) {
        timeStatus = ScheduleTimeStatus.WATERED;
    }
    return timeStatus;
}

@Override
public void validate() throws SpriteException {
}

public static void startWaterNow(int[] deviceIds, int[] zoneIds, int duration, Response.Listener<Schedule[]> successListener, Response.ErrorListener errorListener) {
    WebAPI.startWaterNow(deviceIds, zoneIds, duration, successListener, errorListener);
}

public static void stopWaterNow(Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
    WebAPI.stopWaterNow(successListener, errorListener);
}

public void skip(ScheduleSkipType type, Response.Listener<Void> successListener, Response.ErrorListener errorListener) {
    WebAPI.skipSchedule(this, type, successListener, errorListener);
}

public Device getDevice() {
    return Cache.getDevice(device_id);
}

/**
 * Scans Cache.getZones() for zone_id and returns null when no cached zone matches.
 */
public Zone getZone() {
    for (Zone zone : Cache.getZones()) {
        if (zone.id == zone_id) {
            return zone;
        }
    }
    return null;
}

/**
 * Only FIX schedules link to a program, with reason passed to Program.get as its id; other sources
 * give null.
 */
public Program getProgram() {
    return source == ScheduleType.FIX ? Program.get(reason) : null;
}

/**
 * A start at or before date with an end after it gives WATERING, and a start after date gives
 * WILLWATER; anything else keeps WATERED. For start 10:00 and end 10:15, a date of 10:15 is
 * WATERED because the end is no longer after it.
 */
public ScheduleTimeStatus calTimeStatus(Date date) {
    ScheduleTimeStatus timeStatus = ScheduleTimeStatus.WATERED;
    if ((DateStringUtil.getUtcTime(start_time).before(date) || DateStringUtil.getUtcTime(start_time).equals(date))
            && DateStringUtil.getUtcTime(end_time).after(date)) {
        timeStatus = ScheduleTimeStatus.WATERING;
    } else if (DateStringUtil.getUtcTime(start_time).after(date)) {
        timeStatus = ScheduleTimeStatus.WILLWATER;
    } else if (DateStringUtil.getUtcTime(end_time).before(date)) {
        timeStatus = ScheduleTimeStatus.WATERED;
    }
    return timeStatus;
}

@Override
public String toString() {
    return "Schedule{" +
            "device_id=" + device_id +
            ", zone_id=" + zone_id +
            ", start_time=" + start_time +
            ", end_time=" + end_time +
            ", local_date=" + local_date +
            ", local_start_time=" + local_start_time +
            ", local_end_time=" + local_end_time +
            ", reason=" + reason +
            ", source=" + source +
            ", status=" + status +
            ", current=" + current +
            ", voltage=" + voltage +
            '}';
}

}
