/*
 * Holds a geographic position and the parts of a postal address, converted to and from JSON
 * through the inherited gson serializer. Unlike the DBData types it extends SpriteData and has no
 * validate, so nothing here checks the values.
 */
package com.teldevio.home.spriteData;

public class LocationInfo extends SpriteData {

    public float latitude;

    public float longitude;

    public String zipcode;

    public String country;

    public String state;

    public String city;

    public String route;

    public String number;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static LocationInfo fromJson(String json) {
        return gson.fromJson(json, LocationInfo.class);
    }

    /**
     * Resets every field: the coordinates to 0, country to "US", and the other text parts to empty
     * strings rather than null.
     */
    public void setDefaultValue() {
        this.latitude = 0;
        this.longitude = 0;
        this.zipcode = "";
        this.country = "US";
        this.state = "";
        this.city = "";
        this.route = "";
        this.number = "";
    }

    @Override
    public String toString() {
        return "LocationInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", zipcode='" + zipcode + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", route='" + route + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
