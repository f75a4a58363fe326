/*
 * Keeps a single shared map from "yyyy-MM-dd" day strings to the Weather entries returned by
 * Weather.get(). The map is filled when the instance is created and refilled on reload, so lookups
 * reflect only the data present at the last fill.
 */
package com.teldevio.home.utils.model;

import com.teldevio.home.spriteData.Weather;
import com.teldevio.home.utils.DateStringUtil;

import java.util.HashMap;
import java.util.Map;

public class WeatherModel {
    private static WeatherModel weatherModel = new WeatherModel();
    //yyyy-MM-dd for date
    Map<String, Weather> weatherDate;

    private WeatherModel(){
        weatherDate = new HashMap<>();
        initData();
    }
    public static WeatherModel getInstance(){
        return weatherModel;
    }

    public void reload(){
        initData();
    }

    public Weather getWeather(String date){
        // Returns null for a day with no entry, and the key must match the zero-padded
        // "yyyy-MM-dd" format exactly.
        return weatherDate.get(date);
    }

    public void initData(){
        // Clearing first drops days that are no longer in the source. Two entries on the same day
        // keep only the later one.
        weatherDate.clear();
        for(Weather w : Weather.get()){
            String date = DateStringUtil.getDateString("yyyy-MM-dd",w.date);
            weatherDate.put(date,w);
        }
    }

    /**
     * Reads Weather.get() directly rather than the cached map, so the result is current even
     * without a reload.
     */
    public Map<String, String > getStringWeatherIcon(){
        Map<String, String> stringWeatherMap = new HashMap<>();
        for(Weather w : Weather.get()){
            stringWeatherMap.put(DateStringUtil.getDateString("yyyy-MM-dd",w.date),w.icon.name());
        }
        return stringWeatherMap;
    }
}
