/*
 * Holds one live reading as plain int and float fields, all starting at zero, read from and
 * written to JSON with gson; validate accepts any values.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;

public class SensorRealTimeData extends DBData {
    public int i = 0;
    public int i_v = 0;
    public float t = 0;
    public int moisture = 0;
    public int m_u_max = 0;
    public int m_u_min = 0;
    public int m_l_max = 0;
    public int m_l_min = 0;
    public int m_u = 0;
    public int m_l = 0;

    public String toJson() {
        return gson.toJson(this);
    }

    public static SensorRealTimeData fromJson(String jsonStr) {
        return gson.fromJson(jsonStr, SensorRealTimeData.class);
    }

    @Override
    public void validate() throws SpriteException {
    }

}
