/*
 * Carries two dates, next_charge and service_end, and Device holds one of these as device_sub.
 * JSON conversion uses the inherited gson serializer, and validate accepts any value.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSub extends DBData {
    public DateTime next_charge;
    public DateTime service_end;


    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static DeviceSub fromJson(String json) {
        return gson.fromJson(json, DeviceSub.class);
    }


    /**
     * Each element is reparsed through fromJson. A JSONException stops the loop, and the entries
     * parsed before it are returned.
     */
    public static List<DeviceSub> fromJsonArray(JSONArray jsonArray) {
        List<DeviceSub> deviceSubs = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DeviceSub deviceSub = DeviceSub.fromJson(jsonObject.toString());
                deviceSubs.add(deviceSub);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceSubs;
    }

    @Override
    public void validate() throws SpriteException {

    }

    @Override
    public String toString() {
        return "DeviceSub{" +
                "next_charge=" + next_charge +
                ", service_end=" + service_end +
                '}';
    }
}
