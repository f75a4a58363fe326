/*
 * Holds one country from the server and maps it to and from JSON with the shared gson. load asks
 * WebAPI for the full list.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.serverAPI.WebAPI;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A country the server knows: its ISO code (e.g. "US") and its name.
 */
public class Country extends SpriteData {
    public String code = "";
    public String name = "";

    public String toJson() {
        return gson.toJson(this);
    }

    public static Country fromJson(String json) {
        return gson.fromJson(json, Country.class);
    }

    /**
     * Converts elements in order. The first element that is not an object stops the loop, and the
     * countries read so far are returned.
     */
    public static List<Country> fromJsonArray(JSONArray jsonArray) {
        List<Country> countries = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                countries.add(Country.fromJson(jsonArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countries;
    }

    public static void load(Response.Listener<List<Country>> onSuccess, Response.ErrorListener onError) {
        WebAPI.getCountries(onSuccess, onError);
    }
}
