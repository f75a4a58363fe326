/*
 * Describes a scheduled program: which zones run and for how long, on which dates, months and
 * weekdays, and from what start time. end_time works out the finish from the durations, the
 * current device group's gap setting and the way zones map to devices. validate checks the program
 * on its own first, then against every other cached program for name clashes and schedule
 * conflicts, and both stages throw DataException. save, update and destroy hand the program to
 * WebAPI, while get reads from Cache.
 */
package com.teldevio.home.spriteData;

import android.text.TextUtils;

import com.android.volley.Response;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.utils.ComparatorDate;
import com.teldevio.home.utils.SpriteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program extends DBData implements Serializable {
    public enum RepeatOpt {NONE, WEEKLY, INTERVAL, EVENDAY, ODDDAY}

    public String name = "";
    /**
     * zones and durations are parallel arrays, so durations[i] minutes belong to zones[i].
     */
    public int[] zones = new int[0];
    public boolean enabled = true;
    /**
     * start_on and end_on both default to the moment of construction, so a new program spans a
     * single date.
     */
    public Date start_on = new Date();
    public Date end_on = new Date();
    public Date start_time = ComparatorDate.minutePlus(new Date(), 30); //with added 30 min
    public int[] durations = new int[0];
    public boolean is_backup = false;
    public RepeatOpt repeat_opt = RepeatOpt.WEEKLY;
    public int interval_days = 0;
    public boolean[] monthly = { true, true, true, true, true, true, true, true, true, true, true, true}; //{jan, feb, mar, apr, may, jun, jul, aug, sep, oct, nov, dec}
    public boolean[] weekly = { true, true, true, true, true, true, true}; //{sun, mon, tue, wed, thu, fri, sat}

    public Program() {
    }

    /**
     * In an ORGANIZE group, each device runs its zones in sequence with the gap between them,
     * devices run side by side, and the longest device total is used. Otherwise all durations run
     * in sequence. Example: durations 10 and 20 with gap 5 give (10+5)+(20+5)-5 = 35 minutes,
     * which are added to start_time.
     */
    public Date end_time() {
        int total_mins = 0;
        DeviceGroup.GroupType groupType = CurrentDeviceGroup.getCurrent().group_type;
        if(groupType == DeviceGroup.GroupType.ORGANIZE){
            for (Device d : Device.get()) {
                int group_mins = 0;

                for (int i = 0; i < zones.length; i++) {
                    // Zone.get must find every zone id, and durations must be at least as long as
                    // zones, because both arrays are indexed by i.
                    if (Zone.get(zones[i]).device_id == d.id) {
                        group_mins += durations[i] + CurrentDeviceGroup.getCurrent().setting.min_schedule_gap;
                    }
                }

                // Removes the gap counted after the last zone; a device holding none of the zones
                // ends at minus one gap and never beats the starting 0.
                group_mins -= CurrentDeviceGroup.getCurrent().setting.min_schedule_gap;

                if (group_mins > total_mins) {
                    total_mins = group_mins;
                }
            }
        } else {
            for (int m : durations) {
                total_mins += m + CurrentDeviceGroup.getCurrent().setting.min_schedule_gap;
            }
            // Removes the same trailing gap; with no durations the total becomes minus one gap,
            // which places the end before start_time.
            total_mins -= CurrentDeviceGroup.getCurrent().setting.min_schedule_gap;
        }

        long start = start_time.getTime();
        Date end = new Date(start);
        end.setTime(start + total_mins * 60 * 1000);

        return end;
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Program fromJson(String json) {
        return gson.fromJson(json, Program.class);
    }

    /**
     * Each element is re-serialized to text for fromJson; a JSONException stops the loop and
     * returns what was parsed so far.
     */
    public static List<Program> fromJsonArray(JSONArray json) {
        List<Program> programs = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); ++i) {
                JSONObject obj = json.getJSONObject(i);
                Program program = Program.fromJson(obj.toString());
                programs.add(program);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return programs;
    }

    /**
     * Local checks run first, so conflicts with other programs are checked only for a program that
     * is valid on its own.
     */
    @Override
    public void validate() throws SpriteException {
        local_validate();
        global_validate();
    }

    /**
     * The size check must come before the end_time call, because end_time indexes durations by
     * zone position.
     */
    private void local_validate() throws DataException {
        if (TextUtils.isEmpty(name)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 21, "Name cannot be empty");
        }

        if (zones.length == 0) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 22, "No zone is selected");
        }

        if (zones.length != durations.length) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 24, "Zones and durations size do not match");
        }

        if (start_on.after(end_on)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 25, "End on is earlier than start on");
        }

        // Fails when SpriteUtils.isToday rejects the computed end, or when the start lies after
        // that end, as a negative total would make it.
        if (!SpriteUtils.isToday(end_time()) || start_time.after(end_time())) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 26, "Program can not cross a day");
        }
    }

    /**
     * Skips the program that shares this id. Names must be unique among all other programs,
     * disabled or not; disabled programs are then left out of the schedule conflict checks.
     */
    private void global_validate() throws DataException {
        for (Program program : Program.get()) {

            if (this.id == program.id) {
                continue;
            }

            if (program.name.equals(name)) {
                throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 21, "Program name \"" + program.name + "\" is already in use");
            }

            if (!program.enabled) {
                continue;
            }

            // Date ranges overlap unless one starts after the other ends, compared by date only.
            boolean date_overlap = !(SpriteUtils.isAfterByDate(start_on, program.end_on)
                    || SpriteUtils.isAfterByDate(program.start_on, end_on));

            // Time windows count as apart when one starts at or after the other's end, so
            // back-to-back programs do not overlap; both ends come from end_time, which uses the
            // current group's settings.
            boolean time_overlap = !(SpriteUtils.isGreaterOrEqualByTime(start_time, program.end_time())
                    || SpriteUtils.isGreaterOrEqualByTime(program.start_time, end_time()));

            boolean zone_overlap = false;
            for (int zoneId : program.zones) {
                if (SpriteUtils.intArrayContains(zones, zoneId)) {
                    zone_overlap = true;
                    break;
                }
            }

            // Converts this program's device ids to an int array for SpriteUtils.intArrayContains.
            int[] deviceIdArray = new int[getDeviceIds().size()];
            for (int i = 0; i < getDeviceIds().size(); i++) {
                deviceIdArray[i] = getDeviceIds().get(i);
            }
            boolean device_overlap = false;
            for (int deviceId : program.getDeviceIds()) {
                if (SpriteUtils.intArrayContains(deviceIdArray, deviceId)) {
                    device_overlap = true;
                    break;
                }
            }

            // Months, and below them weekdays, overlap when the same slot is true in both
            // programs.
            boolean month_overlap = false;
            for (int i = 0; i <= 11; i++) {
                if (monthly[i] && program.monthly[i]) {
                    month_overlap = true;
                    break;
                }
            }

            boolean day_overlap = false;
            for (int i = 0; i <= 6; i++) {
                if (weekly[i] && program.weekly[i]) {
                    day_overlap = true;
                    break;
                }
            }


            // A backup program never conflicts. Otherwise the repeat options must match: WEEKLY
            // also needs a shared weekday, and NONE also needs an equal start_on, since that &&
            // binds only to the NONE clause. INTERVAL, ODDDAY and EVENDAY match on the option
            // alone, and interval_days is not compared. The group then decides: a non-virtual
            // ORGANIZE group needs a shared device, a non-virtual EXPAND group always conflicts, a
            // virtual group needs a shared zone, and any other non-virtual group type never
            // conflicts.
            if (date_overlap && time_overlap && month_overlap && !is_backup) {
                if (((repeat_opt == RepeatOpt.WEEKLY
                        && program.repeat_opt == RepeatOpt.WEEKLY && day_overlap)
                        || (repeat_opt == RepeatOpt.ODDDAY && program.repeat_opt == RepeatOpt.ODDDAY)
                        || (repeat_opt == RepeatOpt.EVENDAY && program.repeat_opt == RepeatOpt.EVENDAY)
                        || (repeat_opt == RepeatOpt.INTERVAL && program.repeat_opt == RepeatOpt.INTERVAL)
                        || (repeat_opt == RepeatOpt.NONE && program.repeat_opt == RepeatOpt.NONE) && start_on.equals(program.start_on)
                )
                        && ((!CurrentDeviceGroup.getCurrent().isVirtual() && CurrentDeviceGroup.getCurrent().group_type == DeviceGroup.GroupType.ORGANIZE && device_overlap)
                        || (!CurrentDeviceGroup.getCurrent().isVirtual() && CurrentDeviceGroup.getCurrent().group_type == DeviceGroup.GroupType.EXPAND)
                        || (CurrentDeviceGroup.getCurrent().isVirtual() && zone_overlap))) {
                    throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 22, "The program conflicts with another program: " + program.name);
                }
            }
        }
    }

    public static List<Program> get() {
        return Cache.getPrograms();
    }

    /**
     * Scans the cache in order and returns null when no program has this id.
     */
    public static Program get(int id) {
        for (Program p : Cache.getPrograms()) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * Hands the program and the Volley callbacks to WebAPI; results arrive through the listeners,
     * not as a return value.
     */
    public void save(Response.Listener<Program> listener, Response.ErrorListener errorListener) {
        WebAPI.addProgram(this, listener, errorListener);
    }

    public void update(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        WebAPI.updateProgram(this, listener, errorListener);
    }

    public void destroy(Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        WebAPI.destroyProgram(this, listener, errorListener);
    }

    public List<Zone> getZones() {
        List<Zone> zs = new ArrayList<>();
        for (Zone z : Cache.getZones()) {
            if (SpriteUtils.intArrayContains(this.zones, z.id)) {
                zs.add(z);
            }
        }

        return zs;
    }

    /**
     * Adds a device id only when it differs from the previous zone's device, so consecutive zones
     * on one device collapse but repeats can remain. For example, zones on devices 1, 1, 2, 1 give
     * [1, 2, 1]. Every zone id must resolve through Zone.get.
     */
    public List<Integer> getDeviceIds() {
        List<Integer> deviceIds = new ArrayList<>();
        int validDeviceId = -1;
        for (int i : zones) {
            Zone zone = Zone.get(i);
            if (zone.device_id != validDeviceId) {
                validDeviceId = zone.device_id;
                deviceIds.add(validDeviceId);
            }
        }
        return deviceIds;
    }

    @Override
    public String toString() {
        return "Program{" +
                "name='" + name + '\'' +
                ", zones=" + Arrays.toString(zones) +
                ", enabled=" + enabled +
                ", is_backup=" + is_backup +
                ", start_on=" + start_on +
                ", end_on=" + end_on +
                ", start_time=" + start_time +
                ", durations=" + Arrays.toString(durations) +
                ", repeat_opt=" + repeat_opt +
                ", interval_days=" + interval_days +
                ", monthly=" + Arrays.toString(monthly) +
                ", weekly=" + Arrays.toString(weekly) +
                '}';
    }
}
