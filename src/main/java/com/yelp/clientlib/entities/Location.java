/*
 * Value type for where a Business is, with every field @Nullable. builder() returns
 * AutoValue_Location.Builder, whose setters all accept null before build().
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class Location implements Serializable {

    /**
     * address and displayAddress are separate lists of lines, and neither is built from the other
     * here.
     */
    @Nullable
    public abstract ArrayList<String> address();

    @Nullable
    public abstract String city();

    /**
     * A nested Coordinate, itself Serializable, so a Location serializes together with its
     * position.
     */
    @Nullable
    public abstract Coordinate coordinate();

    @Nullable
    public abstract String countryCode();

    @Nullable
    public abstract String crossStreets();

    @Nullable
    public abstract ArrayList<String> displayAddress();

    /**
     * Boxed Double, so an absent accuracy is null rather than 0.
     */
    @Nullable
    public abstract Double geoAccuracy();

    @Nullable
    public abstract ArrayList<String> neighborhoods();

    @Nullable
    public abstract String postalCode();

    @Nullable
    public abstract String stateCode();

    public static Builder builder() {
        return new AutoValue_Location.Builder();
    }

    public abstract static class Builder {
        public abstract Builder address(@Nullable ArrayList<String> address);
        public abstract Builder city(@Nullable String city);
        public abstract Builder coordinate(@Nullable Coordinate coordinate);
        public abstract Builder countryCode(@Nullable String countryCode);
        public abstract Builder crossStreets(@Nullable String crossStreets);
        public abstract Builder displayAddress(@Nullable ArrayList<String> displayAddress);
        public abstract Builder geoAccuracy(@Nullable Double geoAccuracy);
        public abstract Builder neighborhoods(@Nullable ArrayList<String> neighborhoods);
        public abstract Builder postalCode(@Nullable String postalCode);
        public abstract Builder stateCode(@Nullable String stateCode);
        public abstract Location build();
    }
}
