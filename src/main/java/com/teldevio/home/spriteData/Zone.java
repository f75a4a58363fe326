/*
 * Holds one watering zone's settings (soil, plant, sprinkler, slope, shade, density, area,
 * recipe), its latest readings and its run times, and moves the zone to and from JSON with Gson.
 * Static lookups read the zone list from Cache, and clone gives a separate copy that can be edited
 * before saving. validate checks the zone's own fields first and then compares it with every
 * cached zone; update hands the zone to WebAPI with Volley listeners. Instance helpers gather the
 * programs, constraints, sensors and schedules that refer to this zone, and derive its watering
 * state from those schedules.
 */
package com.teldevio.home.spriteData;

import android.text.TextUtils;

import com.android.volley.Response;
import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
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
import org.json.JSONObject;

/**
 * Fields are public and are read and written directly by Gson, clone, equals and the validators.
 * equals and hashCode cover only a subset of them.
 */
public class Zone extends DBData implements Serializable {
    /**
     * Position of the zone on its device. global_validate forbids changing it and requires it to
     * be unique among that device's zones.
     */
    public int ith = 0;
    public String name = "";
    /**
     * Owning device's id, -1 until set. It cannot change once cached, and together with ith it
     * identifies the zone in getByIndex.
     */
    public int device_id = -1;
    /**
     * A disabled zone may not remain in any constraint. It also may not remain in any program when
     * SpriteConfig.checkDisabledZoneInConstraint is set.
     */
    public boolean enabled = true;
    public SmartType smart = SmartType.SMART;
    /**
     * May be null after parsing; clone turns a null array into an empty one.
     */
    public Plant[] plant_species;
    public SoilType soil = SoilType.CLAY;
    public PlantType plant = PlantType.ANNUAL;
    public SprinklerType sprinkler = SprinklerType.BUBBLER;
    public SlopeType slope = SlopeType.FLAT;
    public ShadeType shade = ShadeType.NONE;
    public DensityType density = DensityType.GRASS;
    /**
     * Must be greater than zero, or local_validate throws error code 15.
     */
    public float area = 100;
    /**
     * Relative path that photo_url joins onto SpriteConfig.domain; empty means the zone has no
     * photo.
     */
    public String photo = "";


    public Recipe recipe = Recipe.DEFAULT;
    public float AD = 0;
    public float RL = 0;
    public float PR = -1;
    public LocationType location = LocationType.OUTDOOR;
    public ContainerType container = ContainerType.GROUND;

    public double moisture = 0;
    public double temperature = 0;
    public double sunlight = 0;
    /**
     * clone copies these references, so a clone and its source share the same DateTime objects.
     */
    public DateTime last_run = new DateTime();
    public DateTime next_run = new DateTime();


    /**
     * An empty photo gives "". Otherwise the result is domain + "/" + photo, so photo "z/1.jpg"
     * gives domain + "/z/1.jpg".
     */
    public String photo_url() {
        if (this.photo.isEmpty()) {
            return "";
        } else {
            return SpriteConfig.domain + "/" + this.photo;
        }
    }


    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * Parses with Gson, then restores the field default for each of the seven enum fields below
     * that is left null, for example by an explicit null in the JSON. smart, location and
     * container are kept exactly as parsed. Returns null when Gson yields null.
     */
    public static Zone fromJson(String value) {
        Zone zone = gson.fromJson(value, Zone.class);
        if (zone != null) {
            if (zone.soil == null)
                zone.soil = SoilType.CLAY;
            if (zone.plant == null)
                zone.plant = PlantType.ANNUAL;
            if (zone.sprinkler == null)
                zone.sprinkler = SprinklerType.BUBBLER;
            if (zone.slope == null)
                zone.slope = SlopeType.FLAT;
            if (zone.shade == null)
                zone.shade = ShadeType.NONE;
            if (zone.density == null)
                zone.density = DensityType.GRASS;
            if (zone.recipe == null)
                zone.recipe = Recipe.DEFAULT;
        }
        return zone;
    }

    @Override
    public DBData clone() {
        Zone zone = new Zone();
        zone.id = this.id;
        zone.name = this.name;
        zone.ith = this.ith;
        zone.device_id = this.device_id;
        zone.enabled = this.enabled;
        zone.smart = this.smart;
        zone.plant = this.plant;
        zone.soil = this.soil;
        zone.sprinkler = this.sprinkler;
        zone.slope = this.slope;
        zone.shade = this.shade;
        zone.density = this.density;
        zone.area = this.area;
        zone.photo = this.photo;
        zone.recipe = this.recipe;
        zone.AD = this.AD;
        zone.RL = this.RL;
        zone.PR = this.PR;
        zone.location = this.location;
        zone.container = this.container;
        zone.sunlight = this.sunlight;
        zone.temperature = this.temperature;
        zone.moisture = this.moisture;
        zone.last_run = this.last_run;
        zone.next_run = this.next_run;
        zone.plant_species = clonePlantSpecies();
        return zone;
    }

    /**
     * A null array becomes a zero-length one. Each element is replaced by the result of its own
     * clone(), cast back to Plant.
     */
    private Plant[] clonePlantSpecies() {
        if (plant_species == null)
            return new Plant[0];
        Plant[] newPlants = new Plant[plant_species.length];
        for (int i = 0; i < newPlants.length; i++)
            newPlants[i] = (Plant) plant_species[i].clone();
        return newPlants;
    }

    /**
     * Turns each element back into a string and passes it through fromJson, so the enum defaults
     * apply. A JSONException ends the loop and is printed; the zones parsed before it are still
     * returned. An empty array yields an empty list.
     */
    public static List<Zone> fromJsonArray(JSONArray jsonArray) {
        List<Zone> zones = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Zone zone = Zone.fromJson(object.toString());
                zones.add(zone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zones;
    }

    @Override
    public void validate() throws SpriteException {
        local_validate();
        global_validate();
    }

    private void local_validate() throws DataException {
        // An empty or null name is accepted only when the current device group reports exactly one
        // zone; otherwise the error code is 11.
        if (TextUtils.isEmpty(name)) {
            if (CurrentDeviceGroup.getCurrent().zone_num != 1)
                throw new DataException(DataException.DataError.InvalidPropertyError, 11, "Name cannot be empty");
        }

        if (area <= 0)
            throw new DataException(DataException.DataError.InvalidPropertyError, 15, "Area must be positive");
        // The program check runs only when the config flag is set; the constraint check below
        // always runs. Each message appends every name followed by a newline, so programs "Lawn"
        // and "Beds" give "...programs:Lawn\nBeds\n" with error code 16; constraints use code 17.
        if (SpriteConfig.checkDisabledZoneInConstraint && !enabled && getPrograms().size() > 0) {
            String error_msg = "Before disabling the zone, please remove it from the programs:";
            for (Program program : getPrograms())
                error_msg = error_msg + program.name + "\n";
            throw new DataException(DataException.DataError.InvalidPropertyError, 16, error_msg);
        }
        if (!enabled && getConstraints().size() > 0) {
            String error_msg = "Before disable the zone, please remove it from the constraints:";
            for (Constraint constraint : getConstraints())
                error_msg = error_msg + constraint.name + "\n";
            throw new DataException(DataException.DataError.InvalidPropertyError, 17, error_msg);
        }
    }

    private void global_validate() throws DataException {
        // Compares this zone with every cached zone. The cached entry with the same id is treated
        // as the stored version of this zone. Example: cached zone id 5 has device 2 and ith 3, so
        // saving it with ith 4 throws code 2.
        List<Zone> zones = Zone.get();
        // Looked up once before the loop. Its virtual flag is read only when another zone on the
        // same device is found.
        Device device = Device.get(device_id);
        for (Zone zone : zones) {
            if (this.id == zone.id) {
                if (this.device_id != zone.device_id)
                    throw new DataException(DataException.DataError.ModifyReadOnlyFieldError, 1, "Zone's device ID cannot be changed");
                if (this.ith != zone.ith)
                    throw new DataException(DataException.DataError.ModifyReadOnlyFieldError, 2, "Zone's index cannot be changed");
            } else {
                // Zones on other devices are never compared, so names and indexes may repeat
                // across devices. On a non-virtual device, any other zone with the same name
                // clashes whether or not it is enabled. Both kinds of name clash use code 11.
                if (this.device_id == zone.device_id) {
                    // On virtual devices only enabled zones must have unique names
                    if (device.virtual) {
                        if (zone.enabled && zone.name.equals(this.name))
                            throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 11, "Zone name \"" + zone.name + "\" is already in use");
                    } else if (zone.name.equals(this.name))
                        throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 11, "Zone name \"" + zone.name + "\" is already in use");
                    // Two zones on one device may never share an index, whether or not they are
                    // enabled; this uses code 12.
                    if (zone.ith == this.ith)
                        throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 12, "Duplicated zone index found");
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Zone zone = (Zone) o;

        if (ith != zone.ith) return false;
        if (device_id != zone.device_id) return false;
        if (enabled != zone.enabled) return false;
        if (smart != zone.smart) return false;
        // Float.compare treats 0.0f and -0.0f as different and treats NaN as equal to itself.
        if (Float.compare(zone.area, area) != 0) return false;
        if (name != null ? !name.equals(zone.name) : zone.name != null) return false;
        // Arrays.equals compares the arrays element by element with Plant.equals, and treats two
        // null arrays as equal.
        if (!Arrays.equals(plant_species, zone.plant_species)) return false;
        if (soil != zone.soil) return false;
        if (plant != zone.plant) return false;
        if (sprinkler != zone.sprinkler) return false;
        if (slope != zone.slope) return false;
        if (shade != zone.shade) return false;
        if (density != zone.density) return false;
        return photo != null ? photo.equals(zone.photo) : zone.photo == null;
    }

    @Override
    public int hashCode() {
        int result = ith;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + device_id;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (smart != null ? smart.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(plant_species);
        result = 31 * result + (soil != null ? soil.hashCode() : 0);
        result = 31 * result + (plant != null ? plant.hashCode() : 0);
        result = 31 * result + (sprinkler != null ? sprinkler.hashCode() : 0);
        result = 31 * result + (slope != null ? slope.hashCode() : 0);
        result = 31 * result + (shade != null ? shade.hashCode() : 0);
        result = 31 * result + (density != null ? density.hashCode() : 0);
        // -0.0f also tests equal to +0.0f here, so both values add 0. equals still tells them
        // apart, and unequal objects are allowed to share a hash.
        result = 31 * result + (area != +0.0f ? Float.floatToIntBits(area) : 0);
        result = 31 * result + (photo != null ? photo.hashCode() : 0);
        return result;
    }


    /**
     * Has no index or res. Gson writes and reads it by constant name, as it does DensityType.
     */
    public enum SmartType {
        TIMER, ASSISTANT, SMART
    }

    /**
     * In every enum below, each index equals the constant's ordinal, and res is the same
     * string-array resource for all constants.
     */
    public enum SoilType {
        CLAY(0),
        SILTY_CLAY(1),
        CLAY_LOAM(2),
        LOAM(3),
        SANDY_LOAM(4),
        LOAMY_SAND(5),
        SAND(6);

        public int index;
        public int res = R.array.soilTypes;

        SoilType(int index) {
            this.index = index;
        }

        /**
         * Linear search. An index outside 0..6 falls back to SAND, not to CLAY, which is the field
         * default.
         */
        public static SoilType getByIndex(int index) {
            for (SoilType type : values()) {
                if (type.index == index)
                    return type;
            }
            return SoilType.SAND;
        }
    }

    public enum ShadeType {
        NONE(0),
        SOME(1),
        LOTS(2),
        FULL(3),
        HALF(4);

        public int index;
        public int res = R.array.sunlightTypes;

        ShadeType(int index) {
            this.index = index;
        }

        /**
         * Unknown indices map to NONE.
         */
        public static ShadeType getByIndex(int index) {
            for (ShadeType type : values()) {
                if (type.index == index)
                    return type;
            }
            return ShadeType.NONE;
        }
    }

    public enum DensityType {
        GRASS, HIGH, MODERATE, LOW
    }

    public enum SlopeType {
        FLAT(0),
        SLIGHT(1),
        MODERATE(2),
        STEEP(3);

        public int index;
        public int res = R.array.slopeTypes;

        SlopeType(int index) {
            this.index = index;
        }

        /**
         * Unknown indices map to FLAT.
         */
        public static SlopeType getByIndex(int index) {
            for (SlopeType type : values()) {
                if (type.index == index)
                    return type;
            }
            return SlopeType.FLAT;
        }
    }

    public enum LocationType {
        OUTDOOR(0),
        INDOOR(1);

        public int index;
        public int res = R.array.locationTypes;

        LocationType(int index) {
            this.index = index;
        }

        /**
         * Unknown indices map to OUTDOOR.
         */
        public static LocationType getByIndex(int index) {
            for (LocationType type : values()) {
                if (type.index == index)
                    return type;
            }
            return LocationType.OUTDOOR;
        }
    }

    public enum SprinklerType {
        MISTER(0),
        FIX_SPRAY_HEAD(1),
        BUBBLER(2),
        ROTOR_HEAD(3),
        ROTARY_NOZZLE(4),
        ROTARY_EMITTER(5);

        public int index;
        public int res = R.array.sprinklerTypes;

        SprinklerType(int index) {
            this.index = index;
        }

        /**
         * Unknown indices map to MISTER, whereas a new Zone starts with BUBBLER.
         */
        public static SprinklerType getByIndex(int index) {
            for (SprinklerType type : values()) {
                if (type.index == index)
                    return type;
            }
            return SprinklerType.MISTER;
        }
    }

    public enum ContainerType {
        GROUND(0),
        BED(1),
        POT(2);

        public int index;
        public int res = R.array.containerTypes;

        ContainerType(int index) {
            this.index = index;
        }

        /**
         * Unknown indices map to GROUND.
         */
        public static ContainerType getByIndex(int index) {
            for (ContainerType type : values()) {
                if (type.index == index)
                    return type;
            }
            return ContainerType.GROUND;
        }
    }

    public enum Recipe {
        MORE_FREQUENT(0),
        DEFAULT(1),
        LESS_FREQUENT(2),
        LESS_WATER(3),
        MORE_WATER(4),
        NEW_PLANT(5),
        EPA(6),
        CUSTOMIZED(7),
        ADVANCED(8);

        public int index;
        public int res = R.array.recipeTypes;

        Recipe(int index) {
            this.index = index;
        }

        /**
         * Unknown indices fall back to DEFAULT, which is also the field default and the fallback
         * fromJson uses for null.
         */
        public static Recipe getByIndex(int index) {
            for (Recipe type : values()) {
                if (type.index == index)
                    return type;
            }
            return Recipe.DEFAULT;
        }
    }

    /**
     * Returns Cache's zone list. The other static lookups and global_validate all read that same
     * source.
     */
    public static List<Zone> get() {
        return Cache.getZones();
    }

    /**
     * Linear search by id; returns null when no cached zone has that id.
     */
    public static Zone get(int id) {
        for (Zone zone : Cache.getZones()) {
            if (zone.id == id)
                return zone;
        }
        return null;
    }

    /**
     * Device id and index must both match, since the same index can repeat on different devices.
     * Returns null when no zone matches.
     */
    public static Zone getByIndex(int deviceId, int zoneIndex) {
        for (Zone zone : get()) {
            if (zone.ith == zoneIndex && zone.device_id == deviceId)
                return zone;
        }
        return null;
    }

    /**
     * Builds a new list of the cached zones that pass the filter, in cache order.
     */
    public static List<Zone> getEnabledZones() {
        List<Zone> zones = new ArrayList<>();
        for (Zone zone : get()) {
            if (zone.enabled)
                zones.add(zone);
        }
        return zones;
    }

    public static List<Zone> getDisabledZones() {
        List<Zone> zones = new ArrayList<>();
        for (Zone zone : get()) {
            if (!zone.enabled)
                zones.add(zone);
        }
        return zones;
    }

    public String getName() {
        // A name longer than 25 characters becomes its first 23 characters plus "...", 26
        // characters in all.
        String show_name = name.length() > 25 ? name.substring(0, 23) + "..." : name;

        // With several devices (or a Pixie group) the name is prefixed by the shortened device name
        CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
        // Example: device "Garden" and zone "Front Lawn Sprinklers" give "Garden Front Lawn...".
        // Each part longer than 12 characters is cut to 10 plus "...", and the 25-character cut is
        // not used on this path.
        if (current.device_num > 1 || current.device_type == DeviceGroup.GroupSerial.PIXIE) {
            return (Device.get(device_id).name.length() > 12 ? Device.get(device_id).name.substring(0, 10) + "..." : Device.get(device_id).name) + " " + (name.length() > 12 ? name.substring(0, 10) + "..." : name);
        } else {
            return show_name;
        }
    }

    /**
     * Sends this zone through WebAPI; success or failure arrives on the given Volley listeners.
     */
    public void update(Response.Listener<Void> listener,
                       Response.ErrorListener errorListener) {
        WebAPI.updateZone(this, listener, errorListener);
    }

    public void getCustomizedResult(Response.Listener<CustomizedEstimation> listener,
                                    Response.ErrorListener errorListener) {
        WebAPI.getCustomizedResult(this, listener, errorListener);
    }

    /**
     * Finds the owning device in Cache by device_id; returns null if that device is not cached.
     */
    public Device getDevice() {
        for (Device device : Cache.getDevices()) {
            if (device.id == this.device_id)
                return device;
        }
        return null;
    }

    /**
     * A schedule belongs to this zone only if both its device_id and its zone_id match. The result
     * keeps cache order.
     */
    public List<Schedule> getSchedules() {
        List<Schedule> schedules = new ArrayList<>();
        for (Schedule schedule : Cache.getSchedules()) {
            if (schedule.device_id == this.device_id && schedule.zone_id == this.id)
                schedules.add(schedule);
        }
        return schedules;
    }

    public List<Schedule> getSchedulesOnDay(Date day) {
        List<Schedule> schedules = new ArrayList<>();
        // Without a cached device, the day lookup is skipped and an empty list is returned.
        if (getDevice() == null)
            return schedules;
        // The day's schedules come from the current device group and are then filtered by device
        // and zone id.
        for (Schedule schedule : CurrentDeviceGroup.getCurrent().getSchedulesOnDay(day)) {
            if (schedule.device_id == this.device_id && schedule.zone_id == this.id)
                schedules.add(schedule);
        }
        return schedules;
    }

    /**
     * Programs, constraints and sensors each hold an int array of zone ids. An entry is kept when
     * SpriteUtils.intArrayContains finds this zone's id in that array.
     */
    public List<Program> getPrograms() {
        List<Program> programs = new ArrayList<>();
        for (Program program : Cache.getPrograms()) {
            if (SpriteUtils.intArrayContains(program.zones, this.id))
                programs.add(program);
        }
        return programs;
    }

    public List<Constraint> getConstraints() {
        List<Constraint> constraints = new ArrayList<>();
        for (Constraint constraint : Cache.getConstraints()) {
            if (SpriteUtils.intArrayContains(constraint.zones, this.id))
                constraints.add(constraint);
        }
        return constraints;
    }

    public List<Sensor> getSensors() {
        List<Sensor> sensors = new ArrayList<>();
        for (Sensor sensor : Cache.getSensors()) {
            if (SpriteUtils.intArrayContains(sensor.zones, this.id))
                sensors.add(sensor);
        }
        return sensors;

    }

    /**
     * The three source filters split getSchedules by Schedule.ScheduleType. A schedule with any
     * other source appears in none of them.
     */
    public List<Schedule> getSmartSchedules() {
        List<Schedule> schedules = new ArrayList<>();
        for (Schedule schedule : getSchedules()) {
            if (schedule.source == Schedule.ScheduleType.SMART)
                schedules.add(schedule);
        }
        return schedules;
    }

    public List<Schedule> getFixSchedules() {
        List<Schedule> schedules = new ArrayList<>();
        for (Schedule schedule : getSchedules()) {
            if (schedule.source == Schedule.ScheduleType.FIX)
                schedules.add(schedule);
        }
        return schedules;
    }

    public List<Schedule> getManualSchedules() {
        List<Schedule> schedules = new ArrayList<>();
        for (Schedule schedule : getSchedules()) {
            if (schedule.source == Schedule.ScheduleType.MANUAL)
                schedules.add(schedule);
        }
        return schedules;
    }

    /**
     * Applies the same split by source to a single day's schedules.
     */
    public List<Schedule> getSmartSchedulesOnDay(Date day) {
        List<Schedule> schedules = new ArrayList<>();
        for (Schedule schedule : getSchedulesOnDay(day)) {
            if (schedule.source == Schedule.ScheduleType.SMART)
                schedules.add(schedule);
        }
        return schedules;
    }

    public List<Schedule> getFixSchedulesOnDay(Date day) {
        List<Schedule> schedules = new ArrayList<>();
        for (Schedule schedule : getSchedulesOnDay(day)) {
            if (schedule.source == Schedule.ScheduleType.FIX)
                schedules.add(schedule);
        }
        return schedules;
    }

    public List<Schedule> getManualSchedulesOnDay(Date day) {
        List<Schedule> schedules = new ArrayList<>();
        for (Schedule schedule : getSchedulesOnDay(day)) {
            if (schedule.source == Schedule.ScheduleType.MANUAL)
                schedules.add(schedule);
        }
        return schedules;
    }

    /**
     * Walks the list backwards, so "last" means the latest WATERED entry in cache order; nothing
     * here sorts by time.
     */
    public Schedule getLastSchedule() {
        List<Schedule> schedules = getSchedules();
        for (int i = schedules.size() - 1; i >= 0; i--) {
            Schedule schedule = schedules.get(i);
            if (schedule.getTimeStatus() == Schedule.ScheduleTimeStatus.WATERED) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * Checks the stored status EXECUTED rather than getTimeStatus, so its result can differ from
     * getLastSchedule.
     */
    public Schedule getLastExecutedSchedule() {
        List<Schedule> schedules = getSchedules();
        for (int i = schedules.size() - 1; i >= 0; i--) {
            Schedule schedule = schedules.get(i);
            if (schedule.status == Schedule.ScheduleStatus.EXECUTED) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * Forward scan: the first WATERING entry in cache order wins, and getNextSchedule does the
     * same for WILLWATER.
     */
    public Schedule getWateringSchedule() {
        for (Schedule schedule : getSchedules()) {
            if (schedule.getTimeStatus() == Schedule.ScheduleTimeStatus.WATERING) {
                return schedule;
            }
        }
        return null;
    }

    public Schedule getNextSchedule() {
        for (Schedule schedule : getSchedules()) {
            if (schedule.getTimeStatus() == Schedule.ScheduleTimeStatus.WILLWATER) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * Repeats the backward and forward scans, restricted to manual schedules.
     */
    public Schedule getLastManualSchedule() {
        List<Schedule> schedules = getManualSchedules();
        for (int i = schedules.size() - 1; i >= 0; i--) {
            Schedule schedule = schedules.get(i);
            if (schedule.getTimeStatus() == Schedule.ScheduleTimeStatus.WATERED) {
                return schedule;
            }
        }
        return null;
    }

    public Schedule getWateringManualSchedule() {
        for (Schedule schedule : getManualSchedules()) {
            if (schedule.getTimeStatus() == Schedule.ScheduleTimeStatus.WATERING) {
                return schedule;
            }
        }
        return null;
    }

    public Schedule getNextManualSchedule() {
        for (Schedule schedule : getManualSchedules()) {
            if (schedule.getTimeStatus() == Schedule.ScheduleTimeStatus.WILLWATER) {
                return schedule;
            }
        }
        return null;
    }

    /**
     * Each flag below is true when the matching lookup returns something; nothing is stored on the
     * zone.
     */
    public boolean hasSensor() {
        return getSensors().size() > 0;
    }

    public boolean isWatering() {
        return getWateringSchedule() != null;
    }

    /**
     * Returns whatever the watering schedule's getZone gives, or null when no schedule is
     * watering.
     */
    public Zone getWateringZone() {
        Schedule schedule = getWateringSchedule();
        if (schedule != null)
            return schedule.getZone();
        else return null;
    }

    public boolean isManualWatering() {
        return getWateringManualSchedule() != null;
    }

    public Zone getManualWateringZone() {
        Schedule schedule = getWateringManualSchedule();
        if (schedule != null) {
            return schedule.getZone();
        }
        return null;
    }

    public boolean isManualPending() {
        return getNextManualSchedule() != null;
    }

    public Zone getManualPendingZone() {
        Schedule schedule = getNextManualSchedule();
        if (schedule != null) {
            return schedule.getZone();
        }
        return null;
    }

    public boolean hasScheduleOnDay(Date day) {
        return getSchedulesOnDay(day).size() > 0;
    }

    @Override
    public String toString() {
        // Leaves out id, location, container, readings and run times.
        return "Zone{" +
                "ith=" + ith +
                ", name='" + name + '\'' +
                ", device_id=" + device_id +
                ", enabled=" + enabled +
                ", smart=" + smart +
                ", plant_species=" + Arrays.toString(plant_species) +
                ", soil=" + soil +
                ", plant=" + plant +
                ", sprinkler=" + sprinkler +
                ", slope=" + slope +
                ", shade=" + shade +
                ", density=" + density +
                ", area=" + area +
                ", photo=" + photo +
                ", AD=" + AD +
                ", RL=" + RL +
                ", PR=" + PR +
                ", recipe=" + recipe +
                '}';
    }
}
