/*
 * Holds a sensor's configuration, status and notification settings, read from JSON by gson and
 * checked before saving. validate runs local field checks first and then compares against the
 * cached sensor list. A matching id must keep its read-only fields, and every other sensor must
 * differ in name, serial and barcode. Lookups by id, serial, device and zone scan the Cache lists,
 * while add, update, delete, update checks and self-learning reset go through WebAPI with Volley
 * listeners. The last methods turn raw readings into moisture percent, kilolux and Fahrenheit.
 */
package com.teldevio.home.spriteData;

import android.text.TextUtils;

import com.android.volley.Response;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.serverAPI.Cache;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Sensor extends DBData implements Serializable {
    public static enum SensorStatus {DISABLED,SETUP,ONLINE,DISCONNECT,ERROR,OFFLINE}

    public static enum LightMode {OFF,ON,NIGHT}

    public int    user_id            = -1;
    public int    group_id           = -1;
    public int    master_device      = -1;
    public String name               = "";
    public String serial             = "";
    public String barcode            = "";
    public String version            = "";
    public String sw_version         = "";
    public String model              = "WHISPERER-1";

    public SensorStatus status        = SensorStatus.ONLINE;
    public float        battery_level = -1;
    public float        battery_voltage = -1;

    /**
     * Three colour channels, read by index 0 to 2 in local_validate, so the array needs at least
     * three entries.
     */
    public int[]        light_color   = {56,237,56};
    public LightMode    light_mode    = LightMode.OFF;
    public int          collect_interval    = 3600;       // 采集传感器的时间间隔，以秒计
    public int          report_interval     = 1;
    public float        sys_mc_value        = 0.8F;
    public float        sys_mp_value        = 0.0F;
    public int          sys_mp_duration     = 10;
    public int          dynamic_interval    = 0;
    public int          air_upper           = -1;
    public int          air_lower           = -1;
    public int          wet_upper           = -1;
    public int          wet_lower           = -1;

    public int          master_zone         = -1;
    /**
     * Ids of the zones this sensor is linked to; getZones, isFloating and getFloatingSensors match
     * them against the cached zones. It has no initializer, so it stays null unless set or parsed.
     */
    public int[]        zones;
    public boolean      sl_en               = true;
    public float        sl_progress         = 0.0F;
    public float        sl_model_k          = 0.0183804F;        // `p = 0.0183804*x+-3.6760957`
    public float        sl_model_b          = -3.6760957F;        //注意值的精度,与湿度值计算的准确性有关
    public float        notify_low_threshold    = 0.0F;
    public boolean      notify_offline          = false;
    public boolean      notify_rapid_increase   = false;
    public boolean      notify_rapid_decrease   = false;

    public DateTime     last_report = null;
    public SoilTypeProb soil_type_prob;

    public com.teldevio.home.spriteData.Address   address = new com.teldevio.home.spriteData.Address();

    public String toJson() {

        return gson.toJson(this);
    }

    public static Sensor fromJson(String jsonStr) {
        return gson.fromJson(jsonStr, Sensor.class);
    }

    public static List<Sensor> fromJsonArray(JSONArray jsonArray) {
        List<Sensor> sensors = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                sensors.add(Sensor.fromJson(jsonArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sensors;
    }

    /**
     * Local checks run first, so name, serial and version are known to be non-empty before
     * global_validate calls equals on them.
     */
    @Override
    public void validate() throws SpriteException {
        local_validate();
        global_validate();
    }

    private void local_validate() throws DataException {
        if(TextUtils.isEmpty(name)) throw new DataException(DataException.DataError.InvalidPropertyError,41,"Name cannot be empty");
        if(TextUtils.isEmpty(serial))throw new DataException(DataException.DataError.InvalidPropertyError,42,"Serial cannot be empty");
        if(TextUtils.isEmpty(version))throw new DataException(DataException.DataError.InvalidPropertyError,43,"Version cannot be empty");

        // collect_interval is in seconds, so the accepted range is 600 to 86400 inclusive; 599 or
        // 86401 throws code 47.
        if(collect_interval < 600 || collect_interval > 24*60*60 )throw new DataException(DataException.DataError.InvalidPropertyError,47,"Collect interval must be in the range of [10 mins, 1 day]");
        if(report_interval<1||report_interval>100)throw new DataException(DataException.DataError.InvalidPropertyError,48,"Report interval must be in the range of [1,100]");
        // Any channel of 256 or more throws code 49.
        if(light_color[0]>=256||light_color[1]>=256||light_color[2]>=256) throw new DataException(DataException.DataError.InvalidPropertyError,49,"Light color must be in the range of [0,255]");
    }

    /**
     * Walks every cached sensor. The entry with this id is treated as the stored copy, so serial,
     * version and status may not differ from it. Every other entry must not share this name or
     * serial, and must not share a barcode unless its own barcode is empty. A sensor whose id is
     * not cached gets only the uniqueness checks, and the first violation found throws.
     */
    private void global_validate() throws DataException {
        for(Sensor s:get()){
            if(this.id==s.id){
                if(!this.serial.equals(s.serial))throw new DataException(DataException.DataError.ModifyReadOnlyFieldError,41,"Sensor serial cannot be changed");
                if(!this.version.equals(s.version))throw new DataException(DataException.DataError.ModifyReadOnlyFieldError,42,"Sensor version cannot be changed");
                // status must be non-null here, since equals is called on it.
                if(!this.status.equals(s.status))throw new DataException(DataException.DataError.ModifyReadOnlyFieldError,43,"Sensor status can not be changed");
            }else {
                if(s.name.equals(this.name))throw new DataException(DataException.DataError.InvalidCollectionPropertyError,1,"Sensor name \"" + s.name + "\" is already in use");
                if(s.serial.equals(this.serial))throw new DataException(DataException.DataError.InvalidCollectionPropertyError,2,"Sensor serial is already in use");
                if(!TextUtils.isEmpty(s.barcode) && s.barcode.equals(this.barcode))throw new DataException(DataException.DataError.InvalidCollectionPropertyError,3,"Sensor barcode is already in use");
            }
        }
    }



    public static List<Sensor> get() {
        return Cache.getSensors();
    }

    /**
     * Linear scan of the cached list; returns null when no sensor has this id.
     */
    public static Sensor get(int id) {
        for (Sensor s : Cache.getSensors()) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /**
     * A null or empty serial returns null without scanning; otherwise the first cached sensor with
     * an equal serial is returned.
     */
    public static Sensor getBySerial(String serial) {
        if(TextUtils.isEmpty(serial))return null;
        for (Sensor s : Cache.getSensors()) {
            if (s.serial.equals(serial)) {
                return s;
            }
        }
        return null;

    }

    public void save(boolean isCache, Response.Listener<Sensor> response,Response.ErrorListener errorListener){
        WebAPI.addSensor(this,isCache,response,errorListener);
    }

    public void update(final Response.Listener<Void> successListener, final Response.ErrorListener errorListener) {
        WebAPI.updateSensor(this,successListener,errorListener);
    }

    public void destroy(Response.Listener<Void> successListener,
                        Response.ErrorListener errorListener) {
        WebAPI.destroySensor(this, successListener, errorListener);
    }

    public void checkUpdate(Response.Listener<SensorVersion> response,Response.ErrorListener errorListener){
        WebAPI.sensorCheckUpdate(this,response,errorListener);
    }

    public void resetSelfLearning(Response.Listener<Void> successListener, Response.ErrorListener errorListener){
        WebAPI.sensorResetSelfLearning(this,successListener,errorListener);
    }

    /**
     * Finds the cached device whose id equals master_device, or null when none matches.
     */
    public Device getDevice(){
        for(Device d:Cache.getDevices()){
            if(d.id==master_device){
                return d;
            }
        }
        return null;
    }

    /**
     * Keeps the cached zones, in cache order, whose id appears in the zones array, so ids with no
     * cached zone are dropped.
     */
    public List<Zone> getZones(){
        List<Zone> zones = new ArrayList<>();
        for(Zone z: Cache.getZones()){
            if(SpriteUtils.intArrayContains(this.zones,z.id)){
                zones.add(z);
            }
        }
        return zones;

    }

    /**
     * A sensor counts as floating when none of its zone ids matches a cached zone, which includes
     * an empty zones array.
     */
    public boolean isFloating(){
        return getZones().size()==0;
    }

    /**
     * Runs getZones for every cached sensor, so the cost grows with the number of sensors times
     * the number of zones.
     */
    public static List<Sensor> getFloatingSensors(){
        List<Sensor> floatingSensors = new ArrayList<>();
        for(Sensor s:get()){
            if(s.isFloating()){
                floatingSensors.add(s);
            }
        }
        return floatingSensors;

    }

    public boolean supportContinuousMonitoring(){
        return StringUtils.compareVersionNames("2.1",this.version) == -1||StringUtils.compareVersionNames("2.1",this.version) == 0;
    }

    /**
     * Two sensors are equal when name, serial and light colour match. Colours are compared as
     * Arrays.toString text, so two null arrays match and channel order matters; id and all other
     * settings are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sensor sensor = (Sensor) o;

        if (!name.equals(sensor.name)) return false;
        if(!Arrays.toString(light_color).equals(Arrays.toString(sensor.light_color))){
            return false;
        }
        return serial.equals(sensor.serial);

    }

    /**
     * Uses only name and serial, which equals also compares, so equal sensors share a hash; both
     * fields must be non-null.
     */
    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + serial.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Sensor{" +
                "user_id=" + user_id +
                ", group_id=" + group_id +
                ", master_device=" + master_device +
                ", zones=" + Arrays.toString(zones) +
                ", master_zone=" + master_zone +
                ", name='" + name + '\'' +
                ", serial='" + serial + '\'' +
                ", barcode='" + barcode + '\'' +
                ", version='" + version + '\'' +
                ", sw_version='" + sw_version + '\'' +
                ", model='" + model + '\'' +
                ", status=" + status +
                ", light_color=" + Arrays.toString(light_color) +
                ", light_mode=" + light_mode +
                ", collect_interval=" + collect_interval +
                ", report_interval=" + report_interval +
                ", sys_mc_value=" + sys_mc_value +
                ", sys_mp_value=" + sys_mp_value +
                ", sys_mp_duration=" + sys_mp_duration +
                ", dynamic_interval=" + dynamic_interval +
                ", battery_level=" + battery_level +
                ", battery_voltage=" + battery_voltage +
                ", sl_progress=" + sl_progress +
                ", sl_en=" + sl_en +
                ", notify_low_threshold=" + notify_low_threshold +
                ", notify_offline=" + notify_offline +
                ", notify_rapid_decrease=" + notify_rapid_decrease +
                ", notify_rapid_increase=" + notify_rapid_increase +
                '}';
    }
    /**
     * Feeds the integer midpoint of the two voltages into tanh(k*mid + b) + 1, which lies in 0 to
     * 2, and scales that to a whole percent from 0 to 100. The k and b arguments are used, not the
     * fields of the same names. With air 100, water 300 and the default k and b, mid is 200, k*200
     * + b is about -0.0000157, and the result is 49 because the cast truncates 49.999.
     */
    public int getMoisturePercent(int air_voltage,int water_voltage,float sl_model_b,float sl_model_k){
        double v = 0;
        //针对老版本传感器
        if (this.version.equals("1.0")|| this.version.equals("1.1") ||this.version.equals("2.0") ||this.version.equals("2.1")){
            v = Math.tanh(sl_model_k*((water_voltage+air_voltage)/2)+sl_model_b)+1;
       }else{
            v = Math.tanh(sl_model_k*((water_voltage+air_voltage)/2)+sl_model_b)+1;
        }

        return (int)((v/2)*100);
    }
    /**
     * Integer arithmetic multiplies before dividing, so fractions of a kilolux are truncated. An
     * input of 1000 gives 30 for versions 1.0 and 1.1, 120 for 2.0 and 15 for any other version.
     */
    public int getSunlightKlux(int illumination){
        if(this.version.equals("1.0") || this.version.equals("1.1")){
            return illumination*30/1000;
        }else if(this.version.equals("2.0")){
            return illumination*120/1000;
        }else{
            return illumination*15/1000;
        }
    }
    /**
     * Converts Celsius to Fahrenheit with the fraction cut toward zero: 25.0 gives 77 and -20.5
     * gives -4.
     */
    public int getTemperatureInF(double temperature){
        return (int)(temperature*1.8+32D);
    }

}
