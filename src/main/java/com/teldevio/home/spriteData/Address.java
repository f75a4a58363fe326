/*
 * Holds a postal address plus GPS coordinates and serializes it with DBData's gson. It checks that
 * enough location data is present and builds a Weather Underground map link from the coordinates.
 */
package com.teldevio.home.spriteData;

import android.text.TextUtils;

import com.teldevio.home.exception.DataException;

public class Address extends DBData {
    public String zipcode = "";
    public String country = "US";
    public String state = "";
    public String city = "";
    public String street = "";
    public float latitude = 0;
    public float longitude = 0;
    public String pws = "";
    public int sameLocationWithId = -1;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Address fromJson(String json) {
        return gson.fromJson(json, Address.class);
    }

    @Override
    public void validate() throws DataException {
        local_validate();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own code: 1 for an empty
     * zipcode, 2 for a US address with no state, 3 for a non-US address at 0,0. The country
     * comparison is exact and case-sensitive, so "us" is treated as non-US.
     */
    private void local_validate() throws DataException {
        if (TextUtils.isEmpty(zipcode)) {
            throw new DataException(DataException.DataError.InvalidPropertyError, 1, "Zipcode cannot be empty");
        }
        if (country.equals("US")) {
            if (TextUtils.isEmpty(state)) {
                throw new DataException(DataException.DataError.InvalidPropertyError, 2, "State cannot be empty");
            }
        } else {
            // Only both coordinates being zero fails, so latitude 0 with longitude 10 passes.
            if (latitude == 0 && longitude == 0) {
                throw new DataException(DataException.DataError.InvalidPropertyError, 3, "GPS location not set");
            }
        }
    }

    /**
     * Adds lat and lon only when both coordinates are non-zero, so latitude 0 with longitude 10
     * gives the plain map URL. The float values appear in Java's default float-to-string form.
     */
    public String pws_station_url() {
        if (latitude != 0 && longitude != 0) {
            return "https://www.wunderground.com/wundermap?lat=" + latitude + "&lon=" + longitude + "&zoom=15";
        } else {
            return "https://www.wunderground.com/wundermap";
        }
    }

    @Override
    public String toString() {
        return "Address{" +
                "zipcode='" + zipcode + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", street='" + street + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", pws='" + pws + '\'' +
                ", sameLocationWithId=" + sameLocationWithId +
                '}';
    }
}
