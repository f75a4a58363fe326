/*
 * Reacts to MQTT action names by reloading the current device group from the server and then
 * announcing the refresh over EventBus, so that views listening for the message can redraw. The
 * caller passes in the action, the message text and Volley-style listeners; on success the
 * listener is called and a MessageEvent is posted whose text comes from the string resource tied
 * to that action. The schedule and device-status actions also clear Cache validity flags. A
 * network-status report causes a reload only when its message names a device in the current list.
 */
package com.teldevio.home.serverAPI;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;
import com.teldevio.home.spriteData.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class DeviceMqttDataDelegate {

    static String TAG = "DeviceMqttDataDelegate";
    /**
     * Used only to look up the string resources posted in the MessageEvents.
     */
    Context mqttContext;

    public DeviceMqttDataDelegate(Context context){
        mqttContext = context;
    }

    public void   MqttActionDelegate(
            String action,
            String message,
            Response.Listener<Object> listener,
            Response.ErrorListener errorListener) {

        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException for any
        // other string, before any listener has been called.
        MqttAPI.Actions partten_action = Enum.valueOf(MqttAPI.Actions.class,action);
        switch (partten_action){
            // GetIndex and GetDevices share one path: reload, notify the caller, then ask all
            // views to reload.
            case GetIndex:
            case GetDevices:
                CurrentDeviceGroup.load(
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                listener.onResponse(response);
                                EventBus.getDefault().post(new MessageEvent(mqttContext.getString(R.string.intent_need_load_all_view)));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                errorListener.onErrorResponse(error);
                            }
                        });
                return;
            case GetSchedulesAndEvents:
                // Both flags are cleared before the reload starts, so code that checks them treats
                // schedules and events as stale even if the reload fails.
                Cache.validSchedule = false;
                Cache.validEvent = false;
                CurrentDeviceGroup.load(
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                listener.onResponse(response);
                                EventBus.getDefault().post(new MessageEvent(mqttContext.getString(R.string.intent_need_load_schedule_view)));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                errorListener.onErrorResponse(error);
                            }
                        });
                return;

            case GetZones:
                CurrentDeviceGroup.load(
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                listener.onResponse(response);
                                EventBus.getDefault().post(new MessageEvent(mqttContext.getString(R.string.key_zone_update)));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                errorListener.onErrorResponse(error);
                            }
                        });
                return;
            case ReportDeviceStatus:
                CurrentDeviceGroup.load(
                        new Response.Listener<Void>() {
                            @Override
                            public void onResponse(Void response) {
                                // Only the schedule flag is cleared here, and only after a
                                // successful reload; the event is posted before the caller's
                                // listener runs.
                                Cache.validSchedule = false;
                                EventBus.getDefault().post(new MessageEvent(mqttContext.getString(R.string.intent_key_device_status)));
                                listener.onResponse(response);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                listener.onResponse(error);
                            }
                        });
                return;
            case ReportNetworkStatus:
                boolean isContained = false;
                // Looks for a device whose "device_" + serial equals the message, e.g. serial "A1"
                // matches "device_A1"; when there is no current group, nothing can match.
                for(Device device : Device.get()){
                    if(CurrentDeviceGroup.getCurrent() != null){
                        if(("device_" + device.serial).equals(message))
                            isContained = true;
                    }
                }
                if(isContained){
                    CurrentDeviceGroup.load(
                            new Response.Listener<Void>() {
                                @Override
                                public void onResponse(Void response) {
                                    EventBus.getDefault().post(new MessageEvent(mqttContext.getString(R.string.intent_key_network_status)));
                                    listener.onResponse(response);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    listener.onResponse(error);
                                }
                            });
                }else {
                    // When no device matches there is no reload, but the listener still gets a
                    // null response so the caller is not left waiting.
                    listener.onResponse(null);
                }

                break;

            default:
                // Any other valid action finishes at once with a null response.
                listener.onResponse(null);
        }
    }
}
