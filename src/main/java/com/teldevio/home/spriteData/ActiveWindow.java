/*
 * Holds a time window with an enabled flag and twelve monthly flags, and converts it, or a whole
 * JSON array of them, to and from JSON with DBData's gson instance.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActiveWindow extends DBData implements Serializable {
    public boolean enabled = false;
    public Date local_start_time, local_end_time;
    public boolean[] monthly;

    public ActiveWindow() {
        local_start_time = new Date();
        local_end_time = new Date();
        // A new window starts disabled, with both times set to the moment of construction and all
        // twelve monthly flags true.
        monthly = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true};
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static ActiveWindow fromJson(String json) {
        return gson.fromJson(json, ActiveWindow.class);
    }

    /**
     * Parses each element with fromJson. If an element is not a JSON object, the loop stops and
     * returns the windows parsed so far, so the list can be shorter than the array.
     */
    public static List<ActiveWindow> fromJsonArray(JSONArray jsonArray) {
        List<ActiveWindow> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(ActiveWindow.fromJson(jsonArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Accepts any field values and never throws.
     */
    @Override
    public void validate() throws SpriteException {

    }

    @Override
    public String toString() {
        return "ActiveWindow{" +
                ", enabled=" + enabled +
                ", local_start_time=" + local_start_time +
                ", local_end_time=" + local_end_time +
                ", monthly=" + Arrays.toString(monthly) +
                '}';
    }
}
