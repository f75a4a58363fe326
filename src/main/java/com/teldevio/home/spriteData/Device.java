/*
 * Models one controller as read from the local Cache and sent through WebAPI, with JSON conversion
 * through the inherited gson serializer. validate runs local field checks first, then cross-checks
 * against the cached device list. A cached entry with the same id locks serial, zone count and
 * version, while every other device must differ in name and serial. getSensors and getEnabledZones
 * read shared Cache lists and filter them by this device's sensor ids or its id. equals and
 * hashCode use serial and status alone, so two objects with different names but the same serial
 * and status compare equal.
 */
package com.teldevio.home.spriteData;

import android.text.TextUtils;

import com.android.volley.Response;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device extends DBData {
    public int user_id = -1;
    public int group_id = -1;
    public String name = "";
    public int zone_num = 12;
    public DeviceStatus status = DeviceStatus.SETUP;
    public String serial = "";
    public String version = "";
    public String sw_version = "";
    public boolean virtual = false;
    public DeviceCategory category = DeviceCategory.IRRIGATION_CONTROLLER;
    public String model = "";
    public String ip_address = "";
    public DateTime last_active;
    public DateTime last_sync;
    public DateTime last_run;
    public DateTime next_sync;
    public DateTime next_run;
    /**
     * A new Device starts with non-null device_sub and setting objects.
     */
    public DeviceSub device_sub = new DeviceSub();
    public float battery_voltage = -1;
    public float battery_level = -1;
    public Setting setting = new Setting();
    public DeviceGroup.GroupType group_type = DeviceGroup.GroupType.ORGANIZE;
    /**
     * sensors has no default and stays null until assigned; getSensors tests cached sensor ids
     * against this array.
     */
    public int[] sensors;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Device fromJson(String json) {
        return gson.fromJson(json, Device.class);
    }

    /**
     * Each element is turned back into a string and parsed with fromJson. A JSONException stops
     * the loop, is printed, and the devices parsed so far are returned, so a bad element at index
     * 2 of 5 yields a list of two.
     */
    public static List<Device> fromJsonArray(JSONArray jsonArray) {
        List<Device> devices = new ArrayList<Device>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Device device = Device.fromJson(jsonObject.toString());
                devices.add(device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devices;
    }

    public static String listToJson(List<Device> devices) {
        return gson.toJson(devices);
    }

    @Override
    public void validate() throws DataException {
        // local_validate runs first so that name, serial and version are known to be non-empty,
        // and so not null, before global_validate calls equals on them.
        local_validate();
        global_validate();
    }

    private void local_validate() throws DataException {
        if (TextUtils.isEmpty(this.name)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 1, "Name cannot be empty");
        }
        if (TextUtils.isEmpty(this.serial)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 2, "Serial cannot be empty");
        }
        if (TextUtils.isEmpty(this.version)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 3, "Version cannot be empty");
        }
        // A non-virtual device needs zone_num above 0, while a virtual one may also have exactly
        // 0. For example, a virtual device with 0 passes, but a virtual device with -1 or a
        // non-virtual one with 0 fails with code 7.
        if (this.zone_num <= 0) {
            if (!this.virtual) {
                throw new DataException(DataException.DataError.InvalidPropertyError, 7, "Number of zones must be positive");
            }
            if (this.zone_num != 0) {
                throw new DataException(DataException.DataError.InvalidPropertyError, 7, "Number of zones must be positive");
            }
        }
    }

    private void global_validate() throws DataException {
        // Scans every cached device. One with the same id is treated as this device's stored copy,
        // and any other is a sibling whose name and serial must differ.
        List<Device> devices = Device.get();
        for (Device device : devices) {
            // Serial, zone count and version must equal the cached copy's values; name is not
            // checked on this branch, so renaming is allowed.
            if (this.id == device.id) {
                if (!this.serial.equals(device.serial)) {
                    throw new DataException(DataException.DataError.ModifyReadOnlyFieldError, 1, "Device serial number cannot be changed");
                }
                if (this.zone_num != device.zone_num) {
                    throw new DataException(DataException.DataError.ModifyReadOnlyFieldError, 2, "Device zone number cannot be changed");
                }
                if (!this.version.equals(device.version)) {
                    throw new DataException(DataException.DataError.ModifyReadOnlyFieldError, 6, "Device version cannot be changed");
                }
            } else {
                // Names are matched exactly with equals, so a difference in case or spacing counts
                // as a distinct name.
                if (device.name.equals(this.name)) {
                    throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 1, device.name + " is already in use");
                }
                if (device.serial.equals(this.serial)) {
                    throw new DataException(DataException.DataError.InvalidCollectionPropertyError, 2, device.name + " is already in your account. Please go to Settings -> Controller -> Change WiFi network/password to reconnect it");
                }
            }
        }
    }

    public enum DeviceStatus {
        DISABLED, STANDBY, SETUP, ONLINE, WATERING, SLEEPING, POWEROFF, OFFLINE, ERROR
    }

    public enum DeviceCategory {
        IRRIGATION_CONTROLLER, VALVE_TIMER
    }

    public static List<Device> get() {
        return Cache.getDevices();
    }

    public static Device get(int device_id) {
        return Cache.getDevice(device_id);

    }

    /**
     * save, update and destroy hand this object to WebAPI and report through the Volley listeners.
     * None of them calls validate itself.
     */
    public void save(Response.Listener<Device> onSuccess, Response.ErrorListener onError) {
        WebAPI.addDevice(this, onSuccess, onError);
    }

    public void update(Response.Listener<Void> onSuccess, Response.ErrorListener onError) {
        WebAPI.updateDevice(this, onSuccess, onError);
    }

    public void destroy(Response.Listener<Void> onSuccess, Response.ErrorListener onError) {
        WebAPI.destroyDevice(this, onSuccess, onError);
    }

    /**
     * Leaves out the five date fields, device_sub and setting.
     */
    @Override
    public String toString() {
        return "Device{" +
                "user_id=" + user_id +
                ", group_id=" + group_id +
                ", name='" + name + '\'' +
                ", zone_num=" + zone_num +
                ", status=" + status +
                ", serial='" + serial + '\'' +
                ", version='" + version + '\'' +
                ", sw_version='" + sw_version + '\'' +
                ", virtual=" + virtual +
                ", category=" + category +
                ", model='" + model + '\'' +
                ", ip_address='" + ip_address + '\'' +
                ", battery_voltage=" + battery_voltage +
                ", battery_level=" + battery_level +
                ", group_type=" + group_type +
                ", sensors=" + Arrays.toString(sensors) +
                '}';
    }

    public boolean isTimerSleepingOrPowerOff() {
        return this.status == DeviceStatus.SLEEPING || this.status == DeviceStatus.POWEROFF;
    }

    /**
     * Both version checks pass a fixed threshold first and sw_version second. They return true
     * only when compareVersionNames gives exactly -1, and any other result yields false.
     */
    public boolean supportSleepMode() {
        String supportSleepModeVersion = "1.1.0";
        return StringUtils.compareVersionNames(supportSleepModeVersion, this.sw_version) == -1;
    }

    public boolean supportDiagnosticStatus() {
        String supportDiagnosticVersion = "3.1.0";
        return StringUtils.compareVersionNames(supportDiagnosticVersion, this.sw_version) == -1;
    }

    //Get a list of sensor attached with this device
    public List<Sensor> getSensors() {
        // The result follows the cache's order, not the order of ids in the sensors array. Ids
        // with no cached sensor are skipped.
        List<Sensor> result = new ArrayList<>();
        List<Sensor> sensors = Cache.getSensors();
        for (Sensor sensor : sensors) {
            if (SpriteUtils.intArrayContains(this.sensors, sensor.id)) {
                result.add(sensor);
            }
        }
        return result;
    }

    public List<Zone> getEnabledZones() {
        List<Zone> result = new ArrayList<>();
        // A cached zone is included only when it is enabled and its device_id equals this device's
        // id.
        List<Zone> zones = Cache.getZones();
        for (Zone zone : zones) {
            if (zone.enabled && zone.device_id == this.id)
                result.add(zone);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Device device = (Device) o;

        // The serial comparison tolerates null: two null serials count as equal.
        if (serial != null ? !serial.equals(device.serial) : device.serial != null) return false;
        return status == device.status;

    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, as 31*hash(serial)+hash(status), so objects
        // that compare equal share a hash.
        int result = 0;
        result = 31 * result + (serial != null ? serial.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }
}
