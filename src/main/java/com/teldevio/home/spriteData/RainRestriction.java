/*
 * A restriction that carries a float value and a count of effective days, serialized through the
 * inherited gson instance; validate accepts any values.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;

public class RainRestriction extends Restriction {
    /**
     * value and effective_days default to 0 as plain numeric fields.
     */
    public float value;
    public int effective_days;

    @Override
    public void validate() throws SpriteException {

    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static RainRestriction fromJson(String json) {
        return gson.fromJson(json, RainRestriction.class);
    }

    @Override
    public String toString() {
        return "RainRestriction{" +
                "value=" + value +
                ", effective_days=" + effective_days +
                '}';
    }
}
