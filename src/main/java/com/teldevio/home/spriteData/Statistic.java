/*
 * Carries a series of readings as one dates array plus one array per measure: moisture,
 * temperature, sunlight, rainfall, irrigation and used volume. load passes the requested scope,
 * id, date range, period and data types to WebAPI, which returns a Statistic through the success
 * listener. fromJson and fromJsonArray build instances with the shared Gson, and validate accepts
 * any values.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.serverAPI.WebAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Statistic extends DBData {
    /**
     * Arrays the JSON omits stay null; toString still works because Arrays.toString prints "null"
     * for a null array.
     */
    public Date[] dates;
    public double[] moisture;
    public double[] temperature;
    public double[] sunlight;
    public double[] rainfall;
    public double[] irrigation;
    public double[] used_volume;

    /**
     * Chooses which kind of object the id passed to load refers to.
     */
    public enum DataScope {
        GROUP,
        DEVICE,
        ZONE
    }

    public enum DataPeriod {
        HOURLY,
        DAILY,
        MONTHLY,
        TOTALLY
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Statistic fromJson(String json) {
        return gson.fromJson(json, Statistic.class);
    }

    /**
     * Parses element by element via each JSONObject's string form; a JSONException stops the loop
     * and returns what was parsed so far.
     */
    public static List<Statistic> fromJsonArray(JSONArray jsonArray) {
        List<Statistic> objects = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                objects.add(fromJson(jsonArray.getJSONObject(i).toString()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return objects;
    }

    @Override
    public void validate() throws SpriteException {

    }

    /**
     * Returns at once; the result or failure arrives later through the Volley listeners.
     */
    public static void load(DataScope scope, int id, Date fromDate, Date toDate, DataPeriod period, String[] data_type, Response.Listener<Statistic> success, Response.ErrorListener error) {
        WebAPI.getStatistics(scope, id, fromDate, toDate, period, data_type, success, error);
    }

    @Override
    public String toString() {
        return "Statistic{" +
                "dates=" + Arrays.toString(dates) +
                ", moisture=" + Arrays.toString(moisture) +
                ", temperature=" + Arrays.toString(temperature) +
                ", sunlight=" + Arrays.toString(sunlight) +
                ", rainfall=" + Arrays.toString(rainfall) +
                ", irrigation=" + Arrays.toString(irrigation) +
                ", used_volume=" + Arrays.toString(used_volume) +
                '}';
    }
}
