/*
 * Enumerates the kinds of records the cache and server exchange, tying each one to a JSON key name
 * and to the parser of its spriteData class. Cache.load() uses plural_key() to find each array in
 * the current-group object and fromJsonArray() to turn it into DBData records, which Cache stores
 * by type. fromJson() parses a single object in the same way. A type with no branch in a switch
 * gives null from fromJson() and an empty list from fromJsonArray().
 */
package com.teldevio.home.serverAPI;

import com.teldevio.home.spriteData.Constraint;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DBData;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.Event;
import com.teldevio.home.spriteData.Info;
import com.teldevio.home.spriteData.Notification;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Regulation;
import com.teldevio.home.spriteData.RestrictionStatus;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Statistic;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Weather;
import com.teldevio.home.spriteData.WeatherConstraint;
import com.teldevio.home.spriteData.Zone;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public enum DBTypes {
    USER("user"),
    DEVICE_GROUP("device_group"),
    CURRENT_DEVICE_GROUP("group"),
    DEVICE("device"),
    ZONE("zone"),
    SCHEDULE("schedule"),
    PROGRAM("program"),
    CONSTRAINT("constraint"),
    SENSOR("sensor"),
    WEATHER("weather"),
    REGULATION("regulation"),
    EVENT("event"),
    SHARE("share"),
    INFO("info"),
    NOTIFICATION("notification"),
    STATISTIC("statistic"),
    RESTRICTION("restriction"),
    ZIPCODE_INFO("zipcode_info"),
    DEVICE_SUB("device_sub"),
    WEATHER_CONSTRAINT("weather_constraint");
    /**
     * The server's key name; singular_key() returns it unchanged.
     */
    private String name;

    private DBTypes(String name) {
        this.name = name;
    }

    public String singular_key() {
        return name;
    }

    /**
     * Appends "s" to form the array key, e.g. "zone" gives "zones" and "device_group" gives
     * "device_groups"; "info" is kept as it is because Cache reads it as a single object.
     */
    public String plural_key() {
        if (name.equals("info")) {
            return name;
        } else {
            return name + "s";
        }
    }

    /**
     * Converts the object to a string because each parser takes JSON text. ZIPCODE_INFO and
     * DEVICE_SUB have no branch here and give null, so callers must check the result.
     */
    public DBData fromJson(JSONObject jobj) {
        String json = jobj.toString();
        DBData data = null;
        switch (this) {
            case USER:
                data = User.fromJson(json);
                break;
            case DEVICE_GROUP:
                data = DeviceGroup.fromJson(json);
                break;
            case CURRENT_DEVICE_GROUP:
                data = CurrentDeviceGroup.fromJson(json);
                break;
            case DEVICE:
                data = Device.fromJson(json);
                break;
            case ZONE:
                data = Zone.fromJson(json);
                break;
            case SCHEDULE:
                data = Schedule.fromJson(json);
                break;
            case PROGRAM:
                data = Program.fromJson(json);
                break;
            case CONSTRAINT:
                data = Constraint.fromJson(json);
                break;
            case SENSOR:
                data = Sensor.fromJson(json);
                break;
            case REGULATION:
                data = Regulation.fromJson(json);
                break;
            case NOTIFICATION:
                data = Notification.fromJson(json);
                break;
            case WEATHER:
                data = Weather.fromJson(json);
                break;
            case EVENT:
                data = Event.fromJson(json);
                break;
            case SHARE:
                data = Share.fromJson(json);
                break;
            case INFO:
                data = Info.fromJson(json);
                break;
            case STATISTIC:
                data = Statistic.fromJson(json);
                break;
            case RESTRICTION:
                data = RestrictionStatus.fromJson(json);
                break;
            case WEATHER_CONSTRAINT:
                data = WeatherConstraint.fromJson(json);
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * Null or empty input returns an empty list before any parser runs. USER,
     * CURRENT_DEVICE_GROUP, INFO, ZIPCODE_INFO and DEVICE_SUB have no branch, so they also give an
     * empty list.
     */
    public List<DBData> fromJsonArray(JSONArray jsonArray) {
        List<DBData> list = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() < 1) {
            return list;
        }
        switch (this) {
            case DEVICE_GROUP:
                list.addAll(DeviceGroup.fromJsonArray(jsonArray));
                break;
            case DEVICE:
                list.addAll(Device.fromJsonArray(jsonArray));
                break;
            case ZONE:
                list.addAll(Zone.fromJsonArray(jsonArray));
                break;
            case SCHEDULE:
                list.addAll(Schedule.fromJsonArray(jsonArray));
                break;
            case PROGRAM:
                list.addAll(Program.fromJsonArray(jsonArray));
                break;
            case CONSTRAINT:
                list.addAll(Constraint.fromJsonArray(jsonArray));
                break;
            case SENSOR:
                list.addAll(Sensor.fromJsonArray(jsonArray));
                break;
            case REGULATION:
                list.addAll(Regulation.fromJsonArray(jsonArray));
                break;
            case NOTIFICATION:
                list.addAll(Notification.fromJsonArray(jsonArray));
                break;
            case WEATHER:
                list.addAll(Weather.fromJsonArray(jsonArray));
                break;
            case EVENT:
                list.addAll(Event.fromJsonArray(jsonArray));
                break;
            case SHARE:
                list.addAll(Share.fromJsonArray(jsonArray));
                break;
            case STATISTIC:
                list.addAll(Statistic.fromJsonArray(jsonArray));
                break;
            case RESTRICTION:
                list.addAll(RestrictionStatus.fromJsonArray(jsonArray));
                break;
            case WEATHER_CONSTRAINT:
                list.addAll(WeatherConstraint.fromJsonArray(jsonArray));
                break;
            default:
                break;
        }
        return list;
    }
}
