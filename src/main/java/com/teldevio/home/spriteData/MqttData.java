/*
 * Message body for MQTT traffic, made of an action name, a source id and a params map, converted
 * with the inherited gson serializer.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.serverAPI.MqttAPI;

import java.util.HashMap;
import java.util.Map;

public class MqttData extends SpriteData {
    public String action;
    /**
     * Read from MqttAPI.androidPhoneUuid each time an object is built, so a later reassignment of
     * that field does not reach messages that already exist.
     */
    public String source = MqttAPI.androidPhoneUuid;
    public Map<String, Object> params;

    /**
     * A new message starts with an empty action and an empty mutable params map rather than null.
     */
    public MqttData() {
        super();
        action = "";
        params = new HashMap<>();
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static MqttData fromJson(String json) {
        return gson.fromJson(json, MqttData.class);
    }
}
