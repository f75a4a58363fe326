/*
 * A Restriction holding one integer value, with JSON conversion through the inherited gson
 * serializer; validate accepts any value, zero and negative included.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;

public class MaxDaysRestriction extends Restriction {
    public int value;

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static MaxDaysRestriction fromJson(String json) {
        return gson.fromJson(json, MaxDaysRestriction.class);
    }

    @Override
    public void validate() throws SpriteException {
    }

    @Override
    public String toString() {
        return "MaxDaysRestriction{" +
                "value=" + value +
                '}';
    }
}
