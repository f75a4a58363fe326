/*
 * Holds the app's in-memory copy of server data in static fields. load() fills it from the
 * server's full JSON response, and loadSchedules()/loadEvents() fill the lists that are fetched
 * separately. DBTypes does the parsing: its key names choose which JSON fields are read, and its
 * parsers build the DBData records, which setDBData() then swaps into each list. Readers always
 * get clones, so edits made by callers reach the cache only through add(), update() or destroy(),
 * which find records by id and also store clones. clearCache() resets the validity flags, and
 * other classes may also change them.
 */
package com.teldevio.home.serverAPI;

import android.text.TextUtils;
import android.util.Log;

import com.teldevio.home.SpriteConfig;
import com.teldevio.home.spriteData.Constraint;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DBData;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.Event;
import com.teldevio.home.spriteData.Info;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Regulation;
import com.teldevio.home.spriteData.Schedule;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.spriteData.Weather;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cache {
    private static final String TAG = "Cache";
    /**
     * load(), loadSchedules() and loadEvents() take this lock. load() holds the write lock for the whole parse.
     */
    private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Set to true at the start of load() and back to false by clearCache().
     */
    private static boolean valid = false;

    /**
     * Public so other classes can mark schedules stale; clearCache() and DeviceMqttDataDelegate
     * set it to false.
     */
    public static boolean validSchedule = false;

    public static boolean validEvent = false;

    /**
     * These start as empty objects rather than null, so the getters can clone them before any
     * load() has run.
     */
    private static User user = new User();
    private static CurrentDeviceGroup currentDeviceGroup = new CurrentDeviceGroup();
    private static Info info = new Info();

    /**
     * CopyOnWriteArrayList lets the getters iterate without the lock while setDBData() or
     * add/update/destroy change the list; each iteration sees the snapshot taken when it began.
     */
    private static List<DBData> deviceGroups = new CopyOnWriteArrayList<>();
    private static List<DBData> devices = new CopyOnWriteArrayList<>();

    /**
     * Snapshot lists like the two above; schedules and events are read under the lock instead.
     */
    private static List<DBData> shares = new CopyOnWriteArrayList<>();
    private static List<DBData> zones = new CopyOnWriteArrayList<>();
    private static List<DBData> programs = new CopyOnWriteArrayList<>();
    private static List<DBData> constraints = new CopyOnWriteArrayList<>();
    private static List<DBData> regulations = new CopyOnWriteArrayList<>();
    private static List<DBData> weathers = new CopyOnWriteArrayList<>();
    private static List<DBData> sensors = new CopyOnWriteArrayList<>();
    /**
     * Plain ArrayLists, read under the read lock in getSchedules()/getEvents() and replaced under
     * the write lock in loadSchedules()/loadEvents().
     */
    private static List<DBData> schedules = new ArrayList<>();
    private static List<DBData> events = new ArrayList<>();
    /**
     * Schedules grouped by their local date formatted as yyyy-MM-dd; buildDaySchedules() rebuilds
     * it each time the schedule list is replaced.
     */
    private static Map<String, List<Schedule>> daySchedulesMap = new HashMap<>();


    /**
     * Returns the cache to the same empty state it has at class load and marks all three flags
     * invalid.
     */
    public static void clearCache() {
        user = new User();
        currentDeviceGroup = new CurrentDeviceGroup();
        info = new Info();
        deviceGroups.clear();
        devices.clear();
        zones.clear();
        programs.clear();
        constraints.clear();
        sensors.clear();
        regulations.clear();
        weathers.clear();
        shares.clear();
        schedules.clear();
        events.clear();
        daySchedulesMap.clear();
        validEvent = false;
        validSchedule = false;
        valid = false;
    }

    /**
     * Parses the full server snapshot under the write lock, so getSchedules()/getEvents() wait
     * until it finishes. A missing or empty "user" or "current_group" object leaves the previous
     * value in place, and a missing "groups" array keeps the old group list.
     */
    public static void load(JSONObject jsonObject) {
        lock.writeLock().lock();
        try {
            valid = true;
            JSONObject jobj = jsonObject.optJSONObject("user");
            if (jobj != null && jobj.length() > 0) {
                user = User.fromJson(jobj.toString());
            }
            jobj = jsonObject.optJSONObject("current_group");
            if (jobj != null && jobj.length() > 0) {
                currentDeviceGroup = CurrentDeviceGroup.fromJson(jobj.toString());
            }
            JSONArray jsonArray = jsonObject.optJSONArray("groups");
            if (jsonArray != null) {
                setDBData(DBTypes.DEVICE_GROUP, DBTypes.DEVICE_GROUP.fromJsonArray(jsonArray));
            }
            // The per-type data is nested inside the current group object
            for (DBTypes dbType : DBTypes.values()) {
                // Each enum value's plural key is looked up, e.g. ZONE reads "zones"; setDBData()
                // ignores types it has no list for, such as NOTIFICATION.
                String key = dbType.plural_key();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // INFO's plural key is "info" itself, so this branch catches it and reads a single
                // object rather than an array.
                if (key.equals(DBTypes.INFO.singular_key())) {
                    // jobj still holds "current_group" here; if that object was absent, no
                    // per-type data is read and the old lists stay as they were.
                    JSONObject infoJson = jobj == null ? null : jobj.optJSONObject(key);
                    if (infoJson != null) {
                        info = Info.fromJson(infoJson.toString());
                    }
                } else {
                    jsonArray = jobj == null ? null : jobj.optJSONArray(key);
                    // An array that is present but empty still clears the list, because
                    // fromJsonArray() returns an empty list and setDBData() clears before adding.
                    if (jsonArray != null) {
                        setDBData(dbType, dbType.fromJsonArray(jsonArray));
                        if (SpriteConfig.debug_server) {
                            LogTag.showLogCompletion(TAG, key + ":" + jsonArray.toString());
                        }
                    }
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Replaces the schedule list, and through setDBData() the day map, under the write lock; a
     * null or empty array empties both.
     */
    public static void loadSchedules(JSONArray schedulesJson) {
        lock.writeLock().lock();
        try {
            setDBData(DBTypes.SCHEDULE, DBTypes.SCHEDULE.fromJsonArray(schedulesJson));
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Same as loadSchedules() but for events; null or empty input empties the list.
     */
    public static void loadEvents(JSONArray eventsJson) {
        lock.writeLock().lock();
        try {
            setDBData(DBTypes.EVENT, DBTypes.EVENT.fromJsonArray(eventsJson));
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns a clone so callers can edit the user without changing the cached one; changes are
     * stored with update(DBTypes.USER, ...).
     */
    public static User getUser() {
        return (User) user.clone();
    }

    public static CurrentDeviceGroup getCurrentDeviceGroup() {
        return (CurrentDeviceGroup) currentDeviceGroup.clone();
    }

    public static Info getInfo() {
        return (Info) info.clone();
    }

    /**
     * This getter and the ones like it copy element by element from the copy-on-write list,
     * casting to the list's type, so callers get an independent ArrayList of clones.
     */
    public static List<DeviceGroup> getDeviceGroups() {
        List<DeviceGroup> groupList = new ArrayList<>(deviceGroups.size());
        for (DBData data : deviceGroups) {
            groupList.add((DeviceGroup) data.clone());
        }
        return groupList;
    }

    public static List<Device> getDevices() {
        List<Device> deviceList = new ArrayList<>(devices.size());
        for (DBData data : devices) {
            deviceList.add((Device) data.clone());
        }
        return deviceList;
    }

    public static List<Zone> getZones() {
        List<Zone> zoneList = new ArrayList<>(zones.size());
        for (DBData data : zones) {
            zoneList.add((Zone) data.clone());
        }
        return zoneList;
    }

    public static List<Sensor> getSensors() {
        List<Sensor> sensorList = new ArrayList<>(sensors.size());
        for (DBData data : sensors) {
            sensorList.add((Sensor) data.clone());
        }
        return sensorList;
    }

    public static List<Weather> getWeathers() {
        List<Weather> weatherList = new ArrayList<>(weathers.size());
        for (DBData data : weathers) {
            weatherList.add((Weather) data.clone());
        }
        return weatherList;
    }

    public static List<Program> getPrograms() {
        List<Program> programList = new ArrayList<>(programs.size());
        for (DBData data : programs) {
            programList.add((Program) data.clone());
        }
        return programList;
    }

    public static List<Constraint> getConstraints() {
        List<Constraint> constraintList = new ArrayList<>(constraints.size());
        for (DBData data : constraints) {
            constraintList.add((Constraint) data.clone());
        }
        return constraintList;
    }

    public static List<Share> getShares() {
        List<Share> shareList = new ArrayList<>(shares.size());
        for (DBData data : shares) {
            shareList.add((Share) data.clone());
        }
        return shareList;
    }

    /**
     * Holds the read lock while copying, so a concurrent loadEvents() cannot clear the plain
     * ArrayList in the middle of the iteration.
     */
    public static List<Event> getEvents() {
        lock.readLock().lock();
        try {
            List<Event> eventList = new ArrayList<>(events.size());
            for (DBData data : events) {
                eventList.add((Event) data.clone());
            }
            return eventList;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Same pattern as getEvents(), applied to schedules.
     */
    public static List<Schedule> getSchedules() {
        lock.readLock().lock();
        try {
            List<Schedule> scheduleList = new ArrayList<>(schedules.size());
            for (DBData data : schedules) {
                scheduleList.add((Schedule) data.clone());
            }
            return scheduleList;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the map object itself, not a copy; its lists hold clones made when the map was
     * built, so editing them does not change the schedule list.
     */
    public static Map<String, List<Schedule>> getDaySchedulesMap() {
        return daySchedulesMap;
    }

    /**
     * Called from setDBData() while the write lock is held. Example: two schedules with the same
     * local date both land, in list order, in one list under that date's key; a date seen for the
     * first time gets a new ArrayList.
     */
    private static void buildDaySchedules(){
        daySchedulesMap.clear();
        for (DBData data : Cache.schedules) {
            Schedule schedule = (Schedule) data;
            String timeStr = DateStringUtil.getDateString("yyyy-MM-dd", schedule.local_date);
            if(daySchedulesMap.get(timeStr) == null) {
                daySchedulesMap.put(timeStr, new ArrayList<>());
            }
            daySchedulesMap.get(timeStr).add((Schedule)schedule.clone());
        }
    }

    public static List<Regulation> getRegulations() {
        List<Regulation> regulationList = new ArrayList<>(regulations.size());
        for (DBData data : regulations) {
            regulationList.add((Regulation) data.clone());
        }
        return regulationList;
    }

    /**
     * Searches the devices one by one for a matching id and returns a clone of the first match; if
     * no id matches it logs the id and returns null.
     */
    public static Device getDevice(int id) {
        for (DBData data : devices) {
            if (data.id == id) {
                return (Device) data.clone();
            }
        }
        Log.i(TAG, "device not found: " + id);
        return null;
    }

    /**
     * Returns the index of the record with the same id, or -1 if there is none. USER and
     * CURRENT_DEVICE_GROUP are single objects, so a match gives 0; types with no backing list map
     * to a new empty list and always give -1.
     */
    public static int findPos(DBTypes type, DBData data) {
        if (type == DBTypes.USER) {
            return (user.id == data.id ? 0 : -1);
        }
        if (type == DBTypes.CURRENT_DEVICE_GROUP) {
            return currentDeviceGroup.id == data.id ? 0 : -1;
        }
        List<DBData> list = getDBData(type);
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).id == data.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * pos is an index such as findPos() returns; for USER, INFO and CURRENT_DEVICE_GROUP it is
     * ignored. A position out of range gives null rather than an exception.
     */
    public static DBData get(DBTypes type, int pos) {
        if (type == DBTypes.USER) {
            return user.clone();
        }
        if (type == DBTypes.INFO) {
            return info.clone();
        }
        if (type == DBTypes.CURRENT_DEVICE_GROUP) {
            return currentDeviceGroup.clone();
        }
        List<DBData> list = getDBData(type);
        if (pos >= 0 && pos < list.size()) {
            return list.get(pos).clone();
        }
        return null;
    }

    /**
     * Inserts a clone at pos when 0 <= pos <= size and appends it otherwise. Example: with 3
     * items, pos 3 appends it as the fourth, and pos -1 or 7 also appends.
     */
    public static void add(DBTypes type, DBData data, int pos) {
        List<DBData> list = getDBData(type);
        if (pos >= 0 && pos <= list.size()) {
            list.add(pos, data.clone());
        } else {
            list.add(data.clone());
        }
    }

    /**
     * USER and CURRENT_DEVICE_GROUP are replaced outright. Other types replace the element whose
     * id matches data.id and return false if none does, so update() never adds a new record.
     */
    public static boolean update(DBTypes type, DBData data) {
        if (type == DBTypes.USER) {
            user = (User) data.clone();
            return true;
        }
        if (type == DBTypes.CURRENT_DEVICE_GROUP) {
            currentDeviceGroup = (CurrentDeviceGroup) data.clone();
            return true;
        }
        int pos = findPos(type, data);
        if (pos >= 0) {
            getDBData(type).set(pos, data.clone());
            return true;
        }
        return false;
    }

    /**
     * Removes the first element whose id matches and returns false when the id is absent.
     */
    public static boolean destroy(DBTypes type, DBData data) {
        int pos = findPos(type, data);
        if (pos >= 0) {
            getDBData(type).remove(pos);
            return true;
        }
        return false;
    }

    /**
     * Debug dump: the user and current group under their singular keys, then each enum type's list
     * under its plural key; types with no backing list print as an empty list.
     */
    public static String description() {
        StringBuilder text = new StringBuilder();
        text.append("Data: \n");
        text.append(DBTypes.USER.singular_key() + ":" + user + "\n");
        text.append(DBTypes.CURRENT_DEVICE_GROUP.singular_key() + ":" + currentDeviceGroup + "\n");
        for (DBTypes dbType : DBTypes.values()) {
            text.append(dbType.plural_key() + ":" + getDBData(dbType));
        }
        return text.toString();
    }

    /**
     * Maps a type to its live backing list, so changes callers make to it apply to the cache
     * directly; any other type gets a new empty list on each call.
     */
    private static List<DBData> getDBData(DBTypes type) {
        List<DBData> list = null;
        switch (type) {
            case DEVICE:
                list = Cache.devices;
                break;
            case DEVICE_GROUP:
                list = Cache.deviceGroups;
                break;
            case ZONE:
                list = Cache.zones;
                break;
            case SCHEDULE:
                list = Cache.schedules;
                break;
            case PROGRAM:
                list = Cache.programs;
                break;
            case CONSTRAINT:
                list = Cache.constraints;
                break;
            case SENSOR:
                list = Cache.sensors;
                break;
            case EVENT:
                list = Cache.events;
                break;
            case REGULATION:
                list = Cache.regulations;
                break;
            case WEATHER:
                list = Cache.weathers;
                break;
            case SHARE:
                list = Cache.shares;
                break;
            default:
                list = new ArrayList<>();
                break;
        }
        return list;
    }

    /**
     * Replaces a list's contents in place with clear then addAll, keeping the same list object.
     * SCHEDULE is the one case with a follow-up: it rebuilds daySchedulesMap from the new list.
     */
    private static void setDBData(DBTypes type, List<DBData> list) {
        switch (type) {
            case DEVICE:
                Cache.devices.clear();
                Cache.devices.addAll(list);
                break;
            case DEVICE_GROUP:
                Cache.deviceGroups.clear();
                Cache.deviceGroups.addAll(list);
                break;
            case ZONE:
                Cache.zones.clear();
                Cache.zones.addAll(list);
                break;
            case SCHEDULE:
                Cache.schedules.clear();
                Cache.schedules.addAll(list);
                buildDaySchedules();
                break;
            case PROGRAM:
                Cache.programs.clear();
                Cache.programs.addAll(list);
                break;
            case CONSTRAINT:
                Cache.constraints.clear();
                Cache.constraints.addAll(list);
                break;
            case SENSOR:
                Cache.sensors.clear();
                Cache.sensors.addAll(list);
                break;
            case EVENT:
                Cache.events.clear();
                Cache.events.addAll(list);
                break;
            case REGULATION:
                Cache.regulations.clear();
                Cache.regulations.addAll(list);
                break;
            case WEATHER:
                Cache.weathers.clear();
                Cache.weathers.addAll(list);
                break;
            case SHARE:
                Cache.shares.clear();
                Cache.shares.addAll(list);
                break;
            default:
                break;
        }
    }
}
