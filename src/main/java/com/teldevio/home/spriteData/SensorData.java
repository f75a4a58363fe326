/*
 * Carries one stored reading for a sensor: its local date and time and the measured moisture,
 * temperature and illumination, parsed from JSON by gson. load asks WebAPI for a sensor's readings
 * between two dates and delivers a List<SensorData> to the success listener; validate accepts any
 * values.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.serverAPI.WebAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SensorData extends DBData{
    public int sensor_id = -1;
    public Date local_date = new Date();
    public Date local_time = new Date();
    public double moisture = 0;
    public double temperature = 0;
    public double illumination = 0;

    public String toJson() {
        return gson.toJson(this);
    }

    public static SensorData fromJson(String jsonStr) {
        return gson.fromJson(jsonStr, SensorData.class);
    }

    /**
     * A JSONException stops the loop, prints the trace and returns the readings parsed so far.
     */
    public static List<SensorData> fromJsonArray(JSONArray jsonArray) {
        List<SensorData> sensorList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                sensorList.add(SensorData.fromJson(jsonArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sensorList;
    }

    public static void load(int sensorId, Date from, Date to, Response.Listener<List<SensorData>> successListener, Response.ErrorListener errorListener) {
        WebAPI.getSensorData(sensorId,from,to,successListener,errorListener);
    }

    @Override
    public void validate() {
        //Nothing now.
    }

    @Override
    public String toString() {
        return "SensorData{" +
                "sensor_id=" + sensor_id +
                ", local_date=" + local_date +
                ", local_time=" + local_time +
                ", moisture=" + moisture +
                ", temperature=" + temperature +
                ", illumination=" + illumination +
                '}';
    }

    }
