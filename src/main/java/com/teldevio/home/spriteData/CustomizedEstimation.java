/*
 * A gson-serializable record holding a period and a duration as strings, with a toString for
 * logging.
 */
package com.teldevio.home.spriteData;

public class CustomizedEstimation extends SpriteData {
    public String period = "";
    public String duration = "";

    public String toJson() {return gson.toJson(this);}

    public static CustomizedEstimation fromJson(String json) {return gson.fromJson(json, CustomizedEstimation.class);}

    @Override
    public String toString() {
        return "CustomizedEstimation{" +
                "period='" + period + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
