/*
 * Holds the short per-device summary that DeviceGroup keeps in its devices list. There, status
 * drives the group's combined status and last_active its earliest activity. JSON conversion goes
 * through the inherited gson serializer, and validate accepts every value.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.DataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends DBData {
    public int user_id = -1;
    public String name = "";
    /**
     * Starts as SETUP; DeviceGroup.status() reports any value other than ONLINE as the group's
     * status.
     */
    public Device.DeviceStatus status = Device.DeviceStatus.SETUP;
    public DateTime last_active;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static DeviceInfo fromJson(String json) {
        return gson.fromJson(json, DeviceInfo.class);
    }

    /**
     * A JSONException stops the loop, and the entries parsed before it are returned.
     */
    public static List<DeviceInfo> fromJsonArray(JSONArray jsonArray) {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DeviceInfo device = DeviceInfo.fromJson(jsonObject.toString());
                devices.add(device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devices;
    }

    public static String listToJson(List<DeviceInfo> devices) {
        return gson.toJson(devices);
    }

    @Override
    public void validate() throws DataException {

    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "user_id=" + user_id +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", last_active=" + last_active +
                '}';
    }
}
