/*
 * Stores a zip code's place and coordinates, read from JSON with the shared gson or copied from a
 * LocationInfo.
 */
package com.teldevio.home.spriteData;

/**
 * Where a zip code lies: country, state, city and coordinates.
 */
public class ZipcodeInfo extends SpriteData {
    public String zipcode;
    public String country;
    public String state;
    public String city;
    public float latitude;
    public float longitude;

    public String toJson() {
        return gson.toJson(this);
    }

    public static ZipcodeInfo fromJson(String json) {
        return gson.fromJson(json, ZipcodeInfo.class);
    }

    /**
     * Overwrites all six fields with the LocationInfo's values, coordinates included.
     */
    public void setZipcodeInfo(LocationInfo locationInfo) {
        this.zipcode = locationInfo.zipcode;
        this.country = locationInfo.country;
        this.state = locationInfo.state;
        this.city = locationInfo.city;
        this.latitude = locationInfo.latitude;
        this.longitude = locationInfo.longitude;
    }

}
