/*
 * One weather record for a date: unit system, icon, temperature, minimum and maximum,
 * precipitation amount, probability and type, wind speed and humidity. Gson maps it to and from
 * JSON, and getWeatherIcon turns the icon constant into an Android drawable id. The static get
 * methods read the weather list held in Cache, and validate accepts any values.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.R;
import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.serverAPI.Cache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Weather extends DBData {
    /**
     * Defaults to the moment the object is created when JSON gives no date.
     */
    public Date date = new Date();
    public UnitType unit = UnitType.SI_UNIT;
    public IconType icon = IconType.CLEAR_DAY;
    /**
     * T, Tmin, Tmax, precip and precip_prob default to 0.0 when absent from the JSON.
     */
    public double T;
    public double Tmin;
    public double Tmax;
    public double precip;
    public double precip_prob;
    public PrecipType precip_type = PrecipType.PRECIP_NONE;
    public double wind_speed = 0.0;
    public double humidity = 0.0;

    /**
     * Package-private; Gson still maps the constant names from JSON.
     */
    enum UnitType {
        US_UNIT,
        SI_UNIT
    }

    /**
     * toString returns the label, so Weather.toString prints "Clear" rather than CLEAR_DAY, and
     * day and night variants print the same text.
     */
    public enum IconType {
        CLEAR_DAY("Clear"),
        CLEAR_NIGHT("Clear"),
        RAIN("Rain"),
        SNOW("Snow"),
        SLEET("Sleet"),
        WIND("Wind"),
        FOG("Fog"),
        CLOUDY("Cloudy"),
        PARTLY_CLOUDY_DAY("Partly Cloudy"),
        PARTLY_CLOUDY_NIGHT("Partly Cloudy"),
        HAIL("Hail"),
        THUNDERSTORM("Thunderstorm"),
        TORNADO("Tornado");

        private String name;
        IconType(String n) {
            this.name = n;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    enum PrecipType {
        PRECIP_NONE,
        PRECIP_RAIN,
        PRECIP_SNOW,
        PRECIP_SLEET,
        PRECIP_HAIL
    }

    /**
     * weatherRes starts as the sun drawable, so a case that only breaks keeps that value; both
     * partly cloudy constants share the day drawable. icon must be non-null, as a switch on a null
     * enum throws NullPointerException.
     */
    public int getWeatherIcon() {
        int weatherRes = R.drawable.new_weather_sun;
        switch (icon) {
            case CLEAR_DAY:
            default:
                weatherRes = R.drawable.new_weather_sun;
                break;
            case CLEAR_NIGHT:
                break;
            case RAIN:
                weatherRes = R.drawable.new_weather_rain;
                break;
            case SNOW:
                weatherRes = R.drawable.new_weather_snow;
                break;
            case SLEET:
                weatherRes = R.drawable.new_weather_sleet;
                break;
            case WIND:
                weatherRes = R.drawable.new_weather_wind;
                break;
            case FOG:
                weatherRes = R.drawable.new_weather_fog_day;
                break;
            case CLOUDY:
                weatherRes = R.drawable.new_weather_cloud;
                break;
            case PARTLY_CLOUDY_DAY:
            case PARTLY_CLOUDY_NIGHT:
                weatherRes = R.drawable.new_weather_partly_cloudy_day;
                break;
            case HAIL:
                weatherRes = R.drawable.new_weather_hail;
                break;
            case THUNDERSTORM:
                weatherRes = R.drawable.new_weather_thunder;
                break;
            case TORNADO:
                weatherRes = R.drawable.new_weather_tornado;
                break;
        }

        return weatherRes;
    }


    public static Weather fromJson(String json) {
        return gson.fromJson(json, Weather.class);
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public void validate() throws SpriteException {

    }

    /**
     * A JSONException ends parsing early and returns the records read so far; an empty array gives
     * an empty list.
     */
    public static List<Weather> fromJsonArray(JSONArray jsonArray) {
        List<Weather> weathers = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                weathers.add(fromJson(jsonArray.getJSONObject(i).toString()));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return weathers;
    }

    @Override
    public String toString() {
        return "Weather{" +
                "date=" + date +
                ", unit=" + unit +
                ", icon=" + icon +
                ", T=" + T +
                ", Tmin=" + Tmin +
                ", Tmax=" + Tmax +
                ", precip=" + precip +
                ", precip_prob=" + precip_prob +
                ", precip_type=" + precip_type +
                ", wind_speed=" + wind_speed +
                ", humidity=" + humidity +
                '}';
    }

    public static List<Weather> get() {
        return Cache.getWeathers();
    }

    /**
     * Linear search over the cached list; returns null when no record has that id.
     */
    public static Weather get(int id) {
        List<Weather> weathers = get();
        for (Weather weather : weathers) {
            if(weather.id == id)
                return weather;
        }
        return null;
    }

}
