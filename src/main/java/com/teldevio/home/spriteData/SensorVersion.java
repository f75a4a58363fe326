/*
 * Result type delivered by Sensor.checkUpdate, with need_update false unless the JSON sets it;
 * gson maps all three fields.
 */
package com.teldevio.home.spriteData;

public class SensorVersion extends SpriteData {
    public boolean need_update = false;
    public String version;
    public String  url;
    public String toJson() {
        return gson.toJson(this);
    }

    public static SensorVersion fromJson(String jsonStr){
        return gson.fromJson(jsonStr,SensorVersion.class);
    }
}
