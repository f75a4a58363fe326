/*
 * Maps one share entry, a name, an email and a relationship role, to and from JSON and validates
 * that its name is unique among the shares held in Cache. Lookups read Cache synchronously, while
 * save and destroy pass the object to WebAPI and report back later through the given Volley
 * listeners.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Share extends DBData{

    public String name = "";
    public String email = "";
    public ShareRelationship relationship = ShareRelationship.MANAGER;

    public enum ShareRelationship {
        MANAGER,
        PLAYER,
        OWNER,
    }

    public static Share fromJson(String json) {
        return gson.fromJson(json, Share.class);
    }

    /**
     * Each element is turned back into a string and parsed with Gson; a JSONException ends the
     * loop, so the returned list keeps only the elements parsed before it, and an empty array
     * gives an empty list.
     */
    public static List<Share> fromJsonArray(JSONArray jsonArray) {
        List<Share> sharesList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                sharesList.add(fromJson(jsonArray.getJSONObject(i).toString()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return sharesList;
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public void validate() throws DataException {
        global_validate();
    }

    /**
     * Compares with every cached share except one with the same id, so an existing share being
     * edited may keep its own name; the case-sensitive equals throws on the first duplicate found.
     */
    private void global_validate() throws DataException {

        List<Share> shares = Share.get();

        for (Share share : shares) {
            if(this.id != share.id) {
                if(share.name.equals(this.name)) {
                    throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 
                                            1, "User name " + share.name + " is already in use");
                }
            }
        }
    }

    public static List<Share> get() {
        return Cache.getShares();
    }

    /**
     * Linear search over the cached list; returns null when no share has that id.
     */
    public static Share get(int id) {
        List<Share> shares = Cache.getShares();
        for (Share s: shares) {
            if(s.id == id)
                return s;
        }
        return null;
    }

    public void save(Response.Listener<Share> success, Response.ErrorListener error) {
        WebAPI.addShare(this, success, error);
    }

    public void destroy(Response.Listener<Void> success, Response.ErrorListener error) {
        WebAPI.destroyShare(this, success, error);
    }

    @Override
    public String toString() {
        return "Share{" +
                "name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", relationship=" + relationship +
                '}';
    }

}
