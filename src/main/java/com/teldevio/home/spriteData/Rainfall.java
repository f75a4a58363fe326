/*
 * Holds one rainfall record, a date and a precipitation amount, which is read from and written to
 * JSON with the inherited gson instance and sent to the server through WebAPI.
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

public class Rainfall extends DBData {
    /**
     * -1 and 0 are the values a record holds before anything is assigned or parsed into it.
     */
    public int date = -1;
    public float precip = 0;

    @Override
    public void validate() throws SpriteException {

    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Rainfall fromJson(String json) {
        return gson.fromJson(json, Rainfall.class);
    }

    /**
     * A JSONException stops parsing, and the records read before it are still returned.
     */
    public static List<Rainfall> fromJsonArray(JSONArray json) {
        List<Rainfall> rainfalls = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                Rainfall rainfall = Rainfall.fromJson(obj.toString());
                rainfalls.add(rainfall);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rainfalls;
    }

    /**
     * Passes this record and the Volley callbacks to WebAPI.addRainfallConstraint; the outcome
     * arrives through the listeners.
     */
    public void save(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        WebAPI.addRainfallConstraint(this, listener, errorListener);
    }

    @Override
    public String toString() {
        return "{" +
                "date=" + date +
                ", precip=" + precip +
                '}';
    }
}
