/*
 * Holds one weight per soil type for seven types and maps them to and from JSON with the shared
 * Gson instance; validate accepts any values.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.DataException;

public class SoilTypeProb extends DBData{

    /**
     * All seven fields start with the same value, so a new instance weights every soil type
     * equally until JSON supplies others.
     */
    public float sand = 0.1429f;
    public float loamy_sand = 0.1429f;
    public float sandy_loam = 0.1429f;
    public float clay = 0.1429f;
    public float silty_clay = 0.1429f;
    public float loam = 0.1429f;
    public float clay_loam = 0.1429f;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static SoilTypeProb fromJson(String json) {
        return gson.fromJson(json, SoilTypeProb.class);
    }

    @Override
    public void validate() throws DataException {

    }

    @Override
    public String toString() {
        return "SoilTypeProb{" +
                "sand=" + sand +
                ", loamy_sand=" + loamy_sand +
                ", sandy_loam=" + sandy_loam +
                ", clay=" + clay +
                ", silty_clay=" + silty_clay +
                ", loam=" + loam +
                ", clay_loam=" + clay_loam +
                '}';
    }

}
