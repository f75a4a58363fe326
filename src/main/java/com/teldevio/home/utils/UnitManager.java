/*
 * Maps a user's unit system to display labels. US gets imperial labels and every other value gets
 * metric ones, except speed, which has a separate CA case. unitType must not be null, since equals
 * is called on it. The last four getters return fixed labels that do not depend on any unit
 * system.
 */
package com.teldevio.home.utils;

import com.teldevio.home.spriteData.User;

public class UnitManager {
    public static String getTemperature(User.Unit unitType){
        if(unitType.equals(User.Unit.US)){
            return "˚F";
        }else{
            return "˚C";
        }
    }

    public static String getDepth(User.Unit unitType){
        if(unitType.equals(User.Unit.US)){
            return "inch";
        }else{
            return "mm";
        }
    }

    public static String getVolume(User.Unit unitType){
        if(unitType.equals(User.Unit.US)){
            return "CCF";
        }else{
            return "cbm";
        }
    }

    public static String getArea(User.Unit unitType){
        if(unitType.equals(User.Unit.US)){
            return "sqft";
        }else{
            return "sqm";
        }
    }

    /**
     * US gives mph, CA gives kmph, and any other value gives mps.
     */
    public static String getSpeed(User.Unit unitType){
        if(unitType.equals(User.Unit.US)){
            return "mph";
        }else if(unitType.equals(User.Unit.CA)){
            return "kmph";
        }
        else{
            return "mps";
        }
    }

    /**
     * The methods from here on take no unit and always return the same label.
     */
    public static String getCurrent(){
        return "mA";
    }

    public static String getIllumination(){
        return "K lux";
    }

    public static String getPercentage(){
        return "%";
    }

    public static String getVoltage(){
        return "V";
    }

}
