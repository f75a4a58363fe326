/*
 * Describes a scheduling constraint over a set of zone ids, with a date range, repeat rule,
 * time-of-day range and weekly and monthly flags, serialized with DBData's gson. Validation runs
 * the field checks first, then a name-uniqueness check against the constraints held in Cache.
 * Lookups read from Cache, while save, update and destroy hand the object to WebAPI, whose
 * listeners report the outcome asynchronously.
 */
package com.teldevio.home.spriteData;

import android.text.TextUtils;

import com.android.volley.Response;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.utils.SpriteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Constraint extends DBData implements Serializable {
    public enum RepeatOpt { NONE, WEEKLY, INTERVAL, EVENDAY, ODDDAY }
    public enum TimeConditionRange { SPECIFIC, ALLDAY, DAYTIME, NIGHTTIME }

    public String name;
    public int[] zones;
    public boolean enabled;

    public Date start_on, end_on;
    public RepeatOpt repeat_opt;
    public int interval_days;
    public TimeConditionRange range_opt;
    public Date start_time, end_time;
    public boolean[] monthly;
    public boolean[] weekly;

    /**
     * The defaults give a new constraint no name and no zones, so it fails validation until both
     * are set. It repeats weekly, with all seven weekly and twelve monthly flags on and a SPECIFIC
     * time range.
     */
    public Constraint() {
        name = "";
        zones = new int[0];
        enabled = true;
        start_on = new Date();
        end_on = new Date();
        repeat_opt = RepeatOpt.WEEKLY;
        interval_days = 0;
        range_opt = TimeConditionRange.SPECIFIC;
        start_time = new Date();
        end_time = new Date();
        monthly = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true};
        weekly = new boolean[] {true, true, true, true, true, true, true};
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Constraint fromJson(String json) {
        return gson.fromJson(json, Constraint.class);
    }

    /**
     * Stops at the first element that is not a JSON object and returns the constraints parsed up
     * to then.
     */
    public static List<Constraint> fromJsonArray(JSONArray jsonArray) {
        List<Constraint> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(Constraint.fromJson(jsonArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The field checks must pass before the cache is consulted, so a missing name is reported as a
     * field error rather than a name clash.
     */
    @Override
    public void validate() throws SpriteException {
        local_validate();
        global_validate();
    }

    /**
     * Stops at the first failure: 31 for an empty name, 32 for no zones, 34 for an end date before
     * the start date, 35 for an end time before the start time. Only the SPECIFIC range checks the
     * times, so ALLDAY, DAYTIME or NIGHTTIME with the end before the start passes.
     */
    private void local_validate() throws DataException {
        if (TextUtils.isEmpty(name)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 31, "Name cannot be empty");
        }
        if (zones.length == 0) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 32, "No zone is selected");
        }
        if (SpriteUtils.isAfterByDate(start_on, end_on)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 34, "End on is earlier than start on");
        }
        if (range_opt == TimeConditionRange.SPECIFIC) {
            if (SpriteUtils.isAfterByTime(start_time, end_time)) {
                throw new DataException(DataException.DataError.InvalidPropertyError, 35, "End time is earlier than start time");
            }
        }
    }

    /**
     * A cached constraint with the same id is skipped, so editing a constraint without renaming it
     * does not clash with itself. A clash is reported with code 31 under
     * InvalidCollectionPropertyError, which tells it apart from the empty-name error.
     */
    private void global_validate() throws DataException {
        for(Constraint c : Constraint.get()) {
            if (id != c.id && c.name.equals(name)) {
                throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 31, "Constraint name \"" + c.name + "\" is already in use");
            }
        }
    }

    public static List<Constraint> get() { return Cache.getConstraints(); }

    /**
     * Searches the cached list in order; returns null when no cached constraint has that id.
     */
    public static Constraint get(int id) {
        for(Constraint c : Cache.getConstraints()) {
            if (c.id == id) return c;
        }
        return null;
    }

    /**
     * The listener receives a Constraint from WebAPI, while update and destroy report only
     * completion.
     */
    public void save(Response.Listener<Constraint> listener, Response.ErrorListener errorListener) {
        WebAPI.addConstraint(this, listener, errorListener);
    }

    public void update(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        WebAPI.updateConstraint(this, listener, errorListener);
    }

    public void destroy(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        WebAPI.destroyConstraint(this, listener, errorListener);
    }

    // Aux

    public List<Zone> getZones() {
        // Keeps the cached zones whose id appears in zones, in cache order. Ids with no cached
        // zone are left out, so the list can be shorter than zones.
        List<Zone> zones_list = new ArrayList<>();
        for (Zone z : Cache.getZones()) {
            if (SpriteUtils.intArrayContains(zones, z.id)) {
                zones_list.add(z);
            }
        }
        return zones_list;
    }

    @Override
    public String toString() {
        return "Constraint{" + "name='" + name + '\'' +
                ", zones=" + Arrays.toString(zones) +
                ", enabled=" + enabled +
                ", start_on=" + start_on +
                ", end_on=" + end_on +
                ", repeat_opt=" + repeat_opt +
                ", interval_days=" + interval_days +
                ", range_opt=" + range_opt +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", monthly=" + Arrays.toString(monthly) +
                ", weekly=" + Arrays.toString(weekly) +
                '}';
    }
}
