/*
 * A day restriction chosen by house-number category and by either weekday flags or an even/odd
 * day. It is serialized with gson, and validate performs no checks.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;

import java.util.Arrays;

public class DayRestriction extends Restriction {

    public enum HOUSE_NUMBER {LDI_EVEN, LDI_ODD, LDI_OTHER,
                                      LDI_ONE, LDI_TWO,
                                      LDI_THREE, LDI_FOUR, LDI_FIVE,
                                      LDI_SIX, LDI_SEVEN, LDI_EIGHT, LDI_NINE, LDI_ZERO,
                                      LDI_ANY, LDI_CUSTOMER
                                }
    public enum DAY_TYPE {BY_WEEKLY, BY_PARITY}
    public enum PARITY_DAY {EVEN_DAY, ODD_DAY}

    public HOUSE_NUMBER house_number;
    public DAY_TYPE day_type;
    public PARITY_DAY parity_day;
    /**
     * Seven flags, all true by default, so a new restriction blocks no weekday under BY_WEEKLY.
     */
    public boolean[] weekly={true,true,true,true,true,true,true};

    /**
     * Defaults to -1.
     */
    public int sameNameWithId = -1;


    public String toJson() { return gson.toJson(this);}

    public static DayRestriction fromJson(String json) {return gson.fromJson(json, DayRestriction.class);}

    ///// DEBUG
    @Override
    public String toString() {
        // sameNameWithId is not included in this string.
        return "DayRestriction{" +
                "name='" + name + '\'' +
                ", house_number=" + house_number +
                ", day_type=" + day_type +
                ", parity_day=" + parity_day +
                ", weekly=" + Arrays.toString(weekly) +
                '}';
    }

    public void validate() throws SpriteException {

    }
}
