/*
 * Holds a user's irrigation settings as a Gson-mapped record: two preferred scheduling windows,
 * minimum schedule gap, sync interval, rain, temperature, wind and moisture thresholds, weather
 * source, address and active windows. fromJson builds an instance from JSON and restores the
 * default weather source when Gson leaves that field null, and toJson writes it back. clone makes
 * a copy field by field, with separate copies of the address and of each active window. The nested
 * enums pair constants with display strings, and checkPWSWeatherInfo just hands its argument and
 * the caller's Volley listeners to WebAPI.
 */
package com.teldevio.home.spriteData;

import com.android.volley.Response;
import com.teldevio.home.exception.DataException;
import com.teldevio.home.serverAPI.WebAPI;

import java.util.ArrayList;
import java.util.List;

public class Setting extends DBData{

    public WeatherSrc weather_src = WeatherSrc.DEFAULT;
    public boolean water_in_two_phases = false;
    public int prefer_start = 0;
    public int prefer_end = 0;
    public int prefer_start2 = 0;
    public int prefer_end2 = 0;
    public int min_schedule_gap = 1;
    /**
     * 60 * 60 = 3600 seconds, so a new instance syncs hourly until JSON supplies another value.
     */
    public int sync_interval = 60 * 60; // seconds
    public float sys_wc_rain_value = 0.0f;
    public int sys_wc_rain_days = -1; // -1,-2,-3,0,1,2,3 (previous 3,2,1days,today,next 1,2,3days)
    public int sys_wc_rain_days_future = 0;
    public RainType sys_wc_rain_type = RainType.EFF_RAIN;
    public float sys_wc_t_value = 0.0f;
    public float sys_wc_wind_value = 0.0f;
    public float sys_mc_value = 0.8f;
    public Address address = new Address();
    /**
     * Has no initializer, so it stays null unless Gson or a caller sets it; clone iterates it, so
     * it must be non-null before clone is called.
     */
    public List<ActiveWindow> active_windows;

    /**
     * Each constant carries a display string; getEnumByName maps that string back to the constant.
     */
    public enum WeatherSrc {
        DEFAULT("TeldevioWeather"),            // Default source
        WUNDERGROUND("Weather Underground"),// Wunderground source
        WUNDERGROUND_PWS("Weather Underground PWS"),// WUNDERGROUND_PWS
        ACCUWEATHER("AccuWeather"),         // AccuWeather
        OPENWEATHERMAP("OpenWeatherMap"),   // Open Weather Map
        APIXU("APIXU"),                     // APIXU
        WEATHERBIT("WeatherBit"),           // WeatherBit
        WORLDWEATHER("WorldWeather"),       // World Weather
        AERISWEATHER("AerisWeahter");       // Aeris Weather

        String name;
        WeatherSrc(String n) {
            name = n;
        }
        public String getName() {
            return name;
        }

        /**
         * Scans every constant and compares the stored string with equals, so matching is exact
         * and case-sensitive; an unmatched string, or null (equals(null) is false), returns
         * DEFAULT rather than throwing.
         */
        public static WeatherSrc getEnumByName(String name) {
            WeatherSrc[] srcs = values();
            for(WeatherSrc src : srcs) {
                if(src.name.equals(name)) {
                    return src;
                }
            }

            return DEFAULT;
        }
    }

    public enum RainType {
        EFF_RAIN,
        RAIN
    }

    /**
     * The check runs asynchronously, and its outcome arrives only through the success or error
     * listener.
     */
    public static void checkPWSWeatherInfo(String pws, Response.Listener<Void> success, Response.ErrorListener error) {
        WebAPI.checkPWSWeatherInfo(pws, success, error);
    }

    /**
     * Pairs each preference category with the label returned by getName.
     */
    public enum SettingPreferenceType {
        VALID_TIME("Scheduling"),
        RAIN_CONSTRAINT("Rain"),
        TEMPERATURE_CONSTRAINT("Temperature"),
        WIND_CONSTRAINT("Wind");

        private String name;
        SettingPreferenceType(String n){
            name = n;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Gson keeps the field initializers for fields absent from the JSON, but an explicit null, or
     * an enum string it cannot match, leaves weather_src null, so it is reset to DEFAULT here; a
     * null result from Gson is returned as is.
     */
    public static Setting fromJson(String json) {
        Setting settings = gson.fromJson(json, Setting.class);
        if(settings != null){
            if(settings.weather_src == null){
                settings.weather_src = WeatherSrc.DEFAULT;
            }
        }
        return settings;
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * Enum values are shared because each constant is a single instance, while address and
     * active_windows get new copies, so editing the copy's address or windows leaves this object
     * untouched.
     */
    @Override
    public DBData clone() {
        Setting setting = new Setting();
        setting.id = this.id;
        setting.weather_src = this.weather_src;
        setting.water_in_two_phases = this.water_in_two_phases;
        setting.prefer_start = this.prefer_start;
        setting.prefer_end = this.prefer_end;
        setting.prefer_start2 = this.prefer_start2;
        setting.prefer_end2 = this.prefer_end2;
        setting.min_schedule_gap = this.min_schedule_gap;
        setting.sync_interval = this.sync_interval;
        setting.sys_wc_rain_type = this.sys_wc_rain_type;
        setting.sys_wc_rain_value = this.sys_wc_rain_value;
        setting.sys_wc_rain_days = this.sys_wc_rain_days;
        setting.sys_wc_rain_days_future = this.sys_wc_rain_days_future;
        setting.sys_wc_t_value = this.sys_wc_t_value;
        setting.sys_wc_t_value = this.sys_wc_t_value;
        setting.sys_wc_wind_value = this.sys_wc_wind_value;
        setting.sys_mc_value = this.sys_mc_value;
        setting.address = (Address) this.address.clone();
        setting.active_windows = cloneActiveWindows();
        return setting;
    }

    /**
     * Always returns a new ArrayList holding a clone of each window in the same order; an empty
     * source gives an empty list.
     */
    private List<ActiveWindow> cloneActiveWindows(){
        List<ActiveWindow> list = new ArrayList<>();
        for (ActiveWindow window : active_windows) {
            list.add((ActiveWindow)window.clone());
        }
        return list;
    }

    @Override
    public void validate() throws DataException {

    }

    /**
     * Leaves out id and active_windows; address is dereferenced, so it must be non-null here.
     */
    @Override
    public String toString() {
        return "Setting{" +
                "weather_src=" + weather_src +
                ", water_in_two_phases='" + water_in_two_phases + '\'' +
                ", prefer_start='" + prefer_start + '\'' +
                ", prefer_end='" + prefer_end + '\'' +
                ", prefer_start2='" + prefer_start2 + '\'' +
                ", prefer_end2='" + prefer_end2 + '\'' +
                ", min_schedule_gap='" + min_schedule_gap + '\'' +
                ", sync_interval='" + sync_interval + '\'' +
                ", sys_wc_rain_value='" + sys_wc_rain_value + '\'' +
                ", sys_wc_rain_days_future='" + sys_wc_rain_days_future + '\'' +
                ", sys_wc_rain_type='" + sys_wc_rain_type + '\'' +
                ", sys_wc_rain_days='" + sys_wc_rain_days + '\'' +
                ", sys_wc_t_value='" + sys_wc_t_value + '\'' +
                ", sys_wc_wind_value='" + sys_wc_wind_value + '\'' +
                ", sys_mc_value='" + sys_mc_value + '\'' +
                ", address='" + address.toString() + '\'' +

                '}';
    }
}
