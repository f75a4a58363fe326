/*
 * Holds summary figures read from the Cache through get(): a current time, a valid_to date, saved
 * volume and money over several spans, and a count of new notifications. The numeric fields start
 * at 0, and validate accepts any value.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.DataException;
import com.teldevio.home.serverAPI.Cache;

public class Info extends DBData {
    public DateTime now;
    public DateTime valid_to;
    public float saved_volume_last_month = 0;
    public float saved_volume_life_time = 0;
    public float saved_volume_all_devices = 0;
    public float saved_money_last_month = 0;
    public float saved_money_life_time = 0;
    public int new_notification_num = 0;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Info fromJson(String json) {
        return gson.fromJson(json, Info.class);
    }

    @Override
    public void validate() throws DataException {
    }

    public static Info get() {
        return Cache.getInfo();
    }

    @Override
    public String toString() {
        return "Info{" +
                "now=" + now +
                ", valid_to=" + valid_to +
                ", saved_volume_last_month=" + saved_volume_last_month +
                ", saved_volume_life_time=" + saved_volume_life_time +
                ", saved_volume_all_devices=" + saved_volume_all_devices +
                ", saved_money_last_month=" + saved_money_last_month +
                ", saved_money_life_time=" + saved_money_life_time +
                ", new_notification_num=" + new_notification_num +
                '}';
    }
}
