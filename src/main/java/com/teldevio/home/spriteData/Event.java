/*
 * Models one schedule event for a device zone, with an operation strength and a reason type.
 * fromJson replaces start_time and end_time with DateStringUtil.getFullFromDateTime applied to
 * date and each of them, and the duration methods then work on those values. load asks WebAPI to
 * fetch events, and get reads them back from the Cache.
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
import org.json.JSONObject;

public class Event extends DBData {

    public int device_id;
    public int zone_id;
    public int reason_id;
    public Date date;
    public Date start_time;
    public Date end_time;
    public Operation operation;
    public Reason_type reason_type;

    public enum Operation {
        MUST_NOT, MUST_DO, PREFER_NOT,
        PREFER_DO
    }

    public enum Reason_type {
        SMART_SCHEDULE, FIX_SCHEDULE, MANUAL_SCHEDULE,
        USER_CONSTRAINT, SYS_CONSTRAINT,
        USER_WEATHER, SYS_WEATHER,
        USER_BUDGET, SYS_BUDGET,
        REGULATION, USER_MOISTURE, SYS_MOISTURE,
    }

    /**
     * By default the ids are -1, all three dates are set to the moment of construction, the
     * operation is MUST_DO and the reason is REGULATION.
     */
    public Event() {
        device_id = -1;
        zone_id = -1;
        reason_id = -1;
        date = new Date();
        start_time = new Date();
        end_time = new Date();
        operation = Operation.MUST_DO;
        reason_type = Reason_type.REGULATION;
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * Every parse path, fromJsonArray included, runs this step, so a parsed event never keeps the
     * raw start and end values.
     */
    public static Event fromJson(String json) {
        Event event = gson.fromJson(json, Event.class);
        event.start_time = DateStringUtil.getFullFromDateTime(event.date, event.start_time);
        event.end_time = DateStringUtil.getFullFromDateTime(event.date, event.end_time);
        return event;
    }

    /**
     * getSeconds and getDuration both return timeDiffInSeconds(end_time, start_time) and so give
     * the same number.
     */
    public int getSeconds() {
        return SpriteUtils.timeDiffInSeconds(end_time, start_time);
    }

    public static void load(Response.Listener<Void> onSuccess, Response.ErrorListener onError) {
        WebAPI.getEvents(onSuccess, onError);
    }

    public int getDuration() {
        return SpriteUtils.timeDiffInSeconds(end_time, start_time);
    }

    /**
     * Rounds to the nearest hour, with halves going up: 5400 seconds is 1.5 and gives 2, while
     * 5399 gives 1. The outer Math.round receives an already rounded int.
     */
    public int getDurationInHours() {
        return Math.round(Math.round(getDuration() / 3600f));
    }

    /**
     * A JSONException stops the loop, and the events parsed before it are returned.
     */
    public static List<Event> fromJsonArray(JSONArray jsonArray) {
        List<Event> events = new ArrayList<Event>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Event event = Event.fromJson(jsonObject.toString());;
                events.add(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return events;
    }

    public static List<Event> get() {
        return Cache.getEvents();
    }

    /**
     * Scans the cached events one by one and returns null when no id matches.
     */
    public static Event get(int event_id) {
        List<Event> events = Cache.getEvents();
        for(Event event : events) {
            if( event.id == event_id) return event;
        }
        return null;
    }

    @Override
    public void validate() throws SpriteException {
    }

    @Override
    public String toString() {
        return "Event{" +
                "device_id=" + device_id +
                ", zone_id=" + zone_id +
                ", reason_id=" + reason_id +
                ", date=" + date +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", operation=" + operation +
                ", reason_type=" + reason_type +
                '}';
    }

}
