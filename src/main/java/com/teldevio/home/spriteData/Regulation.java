/*
 * Holds one regulation: its dates, source, penalty and status, plus lists of day, time, rain and
 * max-days restrictions and per-restriction status entries. Instances are parsed from JSON with
 * the inherited gson instance and looked up in Cache by id. clone copies the record but gives the
 * copy its own restriction_status list, and equals and hashCode agree on id and status.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.serverAPI.Cache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Regulation extends DBData {
    public enum RegulationStatus {
        SYS_YES,
        SYS_MAYBE,
        SYS_NO,
        USER_YES,
        USER_NO
    }

    public String name;
    public String source;
    public Date start_on;
    public Date end_on;
    public String penalty;
    public String desc;
    /**
     * New regulations start as SYS_MAYBE until a parsed or assigned status replaces it.
     */
    public RegulationStatus status = RegulationStatus.SYS_MAYBE;
    public List<DayRestriction> day_restrictions;
    public List<TimeRestriction> time_restrictions;
    public List<RainRestriction> rain_restrictions;
    public List<MaxDaysRestriction> maxdays_restrictions;
    public List<RestrictionStatus> restriction_status;

    public Regulation() {
    }

    @Override
    public void validate() throws SpriteException {
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Regulation fromJson(String json) {
        return gson.fromJson(json, Regulation.class);
    }

    /**
     * Scalar fields and the four restriction lists are copied by reference, so both objects share
     * the same restriction objects. Only restriction_status is rebuilt, which lets the clone's
     * statuses change without touching the original.
     */
    @Override
    public DBData clone() {
        Regulation r = new Regulation();
        r.id = id;
        r.source = source;
        r.start_on = start_on;
        r.end_on = end_on;
        r.penalty = penalty;
        r.desc = desc;
        r.status = status;
        r.name = name;


        r.day_restrictions = day_restrictions;
        r.time_restrictions = time_restrictions;
        r.rain_restrictions = rain_restrictions;
        r.maxdays_restrictions = maxdays_restrictions;
        r.restriction_status = cloneRestrictionStatus();


        return r;
    }

    /**
     * Each entry is cloned and cast back to RestrictionStatus; restriction_status must not be
     * null.
     */
    private List<RestrictionStatus> cloneRestrictionStatus() {
        List<RestrictionStatus> list = new ArrayList<>();
        for (RestrictionStatus restrictionStatus : restriction_status) {
            list.add((RestrictionStatus) restrictionStatus.clone());
        }
        return list;
    }

    /**
     * A JSONException ends the loop, and the regulations parsed before it are returned.
     */
    public static List<Regulation> fromJsonArray(JSONArray json) {
        List<Regulation> regulations = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                Regulation r = Regulation.fromJson(obj.toString());
                regulations.add(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return regulations;
    }

    public static List<Regulation> get() {
        return Cache.getRegulations();
    }

    /**
     * Scans the cached regulations in order and returns null when none has this id.
     */
    public static Regulation get(int id) {
        for (Regulation r : Cache.getRegulations()) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * Calls toString on every list, so all five lists must be non-null.
     */
    @Override
    public String toString() {
        return "Regulation{" +
                ", name='" + name + '\'' +
                ", source='" + source + '\'' +
                ", start_on=" + start_on +
                ", end_on=" + end_on +
                ", penalty='" + penalty + '\'' +
                ", desc='" + desc + '\'' +
                ", id=" + id +
                ", status=" + status +
                ", day_restrictions=" + day_restrictions.toString() +
                ", time_restrictions=" + time_restrictions.toString() +
                ", rain_restrictions=" + rain_restrictions.toString() +
                ", maxdays_restrictions=" + maxdays_restrictions.toString() +
                ", restriction_status=" + restriction_status.toString()+
                '}';
    }

    /**
     * Equality rests on id, restriction_status (compared null-safely with List.equals) and status;
     * names, dates and the restriction lists are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Regulation that = (Regulation) o;

        if (id != that.id) return false;

        if (restriction_status != null ? !restriction_status.equals(that.restriction_status)
                : that.restriction_status != null) return false;

        return status == that.status;

    }

    /**
     * Uses only id and status, both part of equals, so equal regulations hash alike.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + id;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }
}
