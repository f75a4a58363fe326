/*
 * Describes a group of devices shown as one unit, built from JSON and read from the Cache's group
 * list. Its derived values come from the nested DeviceInfo list. status() reports the first member
 * that is not ONLINE, last_active() picks the earliest member activity, and getImageRes turns
 * device_type plus status() into a drawable. relationship() and customer() compare shares against
 * the cached user to decide between owned and shared, and which names to show. setAsCurrent drops
 * the cached schedule and event validity flags before asking WebAPI to reload the index for a
 * group.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.R;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroup extends DBData {
    public String name = "";
    public GroupType group_type = GroupType.ORGANIZE;
    public GroupSerial device_type = GroupSerial.SPRITE;
    public int device_num = 1;
    public int zone_num = 1;
    /**
     * devices, setting and shares have no default and are null until filled. getMasterDeviceInfo,
     * last_active, relationship and customer iterate them without a null check, so they expect
     * them to be set.
     */
    public List<DeviceInfo> devices;
    public Setting setting;
    public List<Share> shares;
    public String user_name;
    public String user_email;

    public enum GroupType {
        ORGANIZE, EXPAND
    }

    public enum GroupSerial {
        SPRITE, SPARK, SENSOR, PIXIE
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static DeviceGroup fromJson(String json) {
        return gson.fromJson(json, DeviceGroup.class);
    }

    /**
     * Uses the same loop as the other parsers: the first JSONException stops it, and the groups
     * parsed before it are returned.
     */
    public static List<DeviceGroup> fromJsonArray(JSONArray jsonArray) {
        List<DeviceGroup> device_groups = new ArrayList<DeviceGroup>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DeviceGroup device_group = DeviceGroup.fromJson(jsonObject.toString());
                device_groups.add(device_group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device_groups;
    }

    public static String listToJson(List<DeviceGroup> device_groups) {
        return gson.toJson(device_groups);
    }

    @Override
    public void validate() throws DataException {
        local_validate();
        global_validate();
    }

    private void local_validate() throws DataException {
        // Only upper bounds are checked. device_num 7 fails with code 1 and zone_num 33 fails with
        // code 2, while zero or negative counts are not rejected here.
        if (this.device_num > 6) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 1, "Number of Device can not more than 6");
        }
        if (this.zone_num > 32) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 2, "Number of zones can not more than 32");
        }
    }

    private void global_validate() throws DataException {
        // Any cached group with an equal name rejects this one with code 1.
        List<DeviceGroup> device_groups = DeviceGroup.get();
        for (DeviceGroup device_group : device_groups) {
            if (device_group.name.equals(this.name)) {
                throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 1, device_group.name + " is already in use");
            }
        }
    }

    public void setAsCurrent(int group_id, Response.Listener<Void> onSuccess, Response.ErrorListener onError) {
        // Clears the Cache's schedule and event validity flags before the index load starts. The
        // id loaded is the group_id argument, not this object's id.
        Cache.validSchedule = false;
        Cache.validEvent = false;
        WebAPI.loadIndex(group_id, onSuccess, onError);
    }

    public static List<DeviceGroup> get() {
        return Cache.getDeviceGroups();
    }

    /**
     * Scans the cached groups one by one and returns null when no id matches.
     */
    public static DeviceGroup get(int device_group_id) {
        List<DeviceGroup> device_groups = Cache.getDeviceGroups();
        for (DeviceGroup group : device_groups) {
            if (group.id == device_group_id) return group;
        }
        return null;
    }

    public static boolean hasDeviceGroup() {
        return CurrentDeviceGroup.getCurrent() != null;
    }

    /**
     * The master entry is the member whose id equals the group's own id; the method returns null
     * if none does.
     */
    public DeviceInfo getMasterDeviceInfo() {
        for (DeviceInfo device : devices) {
            if (device.id == id) return device;
        }
        return null;
    }

    public boolean isVirtual() {
        return (device_type == GroupSerial.SENSOR);
    }

    /**
     * An empty list returns a fresh DateTime. Otherwise the first member's last_active is the
     * starting point, and if it is null the result is null without the rest being checked.
     * Otherwise the earliest non-null utc wins, so members at 10:00, null and 09:00 give 09:00.
     */
    public DateTime last_active() {
        DateTime result;
        List<DeviceInfo> devices = this.devices;
        result = new DateTime();
        if (devices.size() > 0) {
            result = devices.get(0).last_active;
            if (result != null) {
                for (DeviceInfo device : devices) {
                    if (device.last_active != null && device.last_active.utc.before(result.utc))
                        result = device.last_active;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first member status that is not ONLINE in list order, so [ONLINE, WATERING,
     * OFFLINE] gives WATERING. A null list or one where every member is ONLINE gives ONLINE.
     */
    public Device.DeviceStatus status() {
        if (devices != null) {
            for (DeviceInfo device : devices) {
                if (device.status != Device.DeviceStatus.ONLINE)
                    return device.status;
            }
        }
        return Device.DeviceStatus.ONLINE;
    }

    /**
     * Matches shares by name against the cached user's name. The first match's relationship wins,
     * and no match means OWNER.
     */
    public Share.ShareRelationship relationship() {
        User user = Cache.getUser();
        for (Share share : shares) {
            if (share.name.equals(user.name))
                return share.relationship;
        }
        return Share.ShareRelationship.OWNER;
    }

    /**
     * A non-owner gets user_name. An owner with shares gets the share names sorted with
     * String.compareTo and passed to stringListToString with ",", so ["y","x"] is sorted to
     * ["x","y"] first. An owner with no shares gets an empty string.
     */
    public String customer() {
        if (relationship() != Share.ShareRelationship.OWNER) {
            return user_name;
        } else if (shares.size() >= 1) {
            List<String> customers = new ArrayList<>();
            for (Share share : shares) {
                customers.add(share.name);
            }
            Collections.sort(customers, (o1, o2) -> o1.compareTo(o2));
            return StringUtils.stringListToString(customers, ",");
        } else {
            return "";
        }
    }

    /**
     * SENSOR maps to one fixed image. SPRITE, SPARK and PIXIE choose watering, online, standby or
     * offline art from status(), and any other status falls to offline. A device_type outside
     * these, including null, gets the loading image. Each status() call rescans devices.
     */
    public int getImageRes() {
        if (device_type == GroupSerial.SENSOR) {

            return R.drawable.home_sensor;

        } else if (device_type == GroupSerial.SPRITE) {

            if (status() == Device.DeviceStatus.WATERING) {
                return R.drawable.irc_watering;
            } else if (status() == Device.DeviceStatus.ONLINE) {
                return R.drawable.irc_online;
            } else if (status() == Device.DeviceStatus.STANDBY) {
                return R.drawable.irc_standby;
            } else {
                return R.drawable.irc_offline;
            }

        } else if (device_type == GroupSerial.SPARK) {

            if (status() == Device.DeviceStatus.WATERING) {
                return R.drawable.spark_watering;
            } else if (status() == Device.DeviceStatus.ONLINE) {
                return R.drawable.spark_online;
            } else if (status() == Device.DeviceStatus.STANDBY) {
                return R.drawable.spark_standby;
            } else {
                return R.drawable.spark_offline;
            }

        } else if (device_type == GroupSerial.PIXIE) {

            if (status() == Device.DeviceStatus.WATERING) {
                return R.drawable.hft_watering;
            } else if (status() == Device.DeviceStatus.ONLINE) {
                return R.drawable.hft_online;
            } else if (status() == Device.DeviceStatus.STANDBY || status() == Device.DeviceStatus.SLEEPING) {
                return R.drawable.hft_standby;
            } else {
                return R.drawable.hft_offline;
            }
        } else {

            return R.drawable.irc_loading;
        }
    }

    @Override
    public String toString() {
        return "DeviceGroup{" +
                "name='" + name + '\'' +
                ", group_type=" + group_type +
                ", device_type=" + device_type +
                ", device_num=" + device_num +
                ", zone_num=" + zone_num +
                ", user_name='" + user_name + '\'' +
                ", user_email='" + user_email + '\'' +
                '}';
    }
}
