/*
 * Represents one notification about a device, sensor, post or user, identified by device_type and
 * device_id, with a read or unread status. Lists are parsed with fromJsonArray. load, update and
 * destroy pass the work to WebAPI and report through Volley listeners, with load handing back the
 * list. validate accepts any value.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.serverAPI.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends DBData {
    public int user_id;
    /**
     * A new notification defaults to the DEVICE type, the DEVICE_STATUS category and UNREAD.
     */
    public DeviceType device_type = DeviceType.DEVICE;
    public int device_id;
    public NotificationCategory category = NotificationCategory.DEVICE_STATUS;
    public String title;
    public String text;
    public DateTime notify_time;
    public NotificationStatus status = NotificationStatus.UNREAD;
    public String desc;

    public enum NotificationCategory {
        DEVICE_STATUS, SENSOR_STATUS, SENSOR_SCHEDULE, MODEL_DATA_STATUS, SCHEDULE_STATUS,
        REGULATION_STATUS, COMMUNITY, SENSOR_DATA_ML, SENSOR_DATA_MI, SENSOR_DATA_MD
    }

    public enum NotificationStatus {
        READ, UNREAD
    }

    public enum DeviceType {
        DEVICE, SENSOR, POST, USER
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Notification fromJson(String json) {
        return gson.fromJson(json, Notification.class);
    }

    /**
     * A JSONException stops the loop, and the notifications parsed before it are returned.
     */
    public static List<Notification> fromJsonArray(JSONArray jsonArray) {
        List<Notification> notifications = new ArrayList<Notification>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Notification notification = Notification.fromJson(jsonObject.toString());
                notifications.add(notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notifications;
    }

    @Override
    public void validate() throws SpriteException {

    }

    public static void load(Response.Listener<List<Notification>> onSuccess, Response.ErrorListener onError) {
        WebAPI.getNotifications(onSuccess, onError);
    }

    /**
     * update sends the object's current fields, so changes such as a new status must be made
     * before the call.
     */
    public void update(Response.Listener<Void> onSuccess, Response.ErrorListener onError) {
        WebAPI.updateNotification(this, onSuccess, onError);
    }

    public void destroy(Response.Listener<Void> onSuccess, Response.ErrorListener onError) {
        WebAPI.destroyNotification(this, onSuccess, onError);
    }

    @Override
    public String toString() {
        return "Notification{" +
                "user_id=" + user_id +
                ", device_type=" + device_type +
                ", device_id=" + device_id +
                ", category=" + category +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", notify_time=" + notify_time +
                ", status=" + status +
                ", desc='" + desc + '\'' +
                '}';
    }
}
