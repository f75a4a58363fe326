/*
 * A named restriction with a start and an end time, mapped to and from JSON with the shared Gson,
 * whose Date adapter reads both times; validate accepts any values, so either time may be null.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;

import java.util.Date;

public class TimeRestriction extends Restriction{

    public Date start_time;
    public Date end_time;

    public static TimeRestriction fromJson(String json) {
        return gson.fromJson(json, TimeRestriction.class);
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "TimeRestriction{" +
                "name='" + name + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                '}';
    }

    @Override
    public void validate() throws SpriteException {

    }
}
