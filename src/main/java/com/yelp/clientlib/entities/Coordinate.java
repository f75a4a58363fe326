/*
 * Value type for a latitude and longitude held as boxed Doubles without @Nullable. builder()
 * supplies AutoValue_Coordinate.Builder, whose two setters and build() create an instance.
 */
package com.yelp.clientlib.entities;

import java.io.Serializable;

public abstract class Coordinate implements Serializable {

    public abstract Double latitude();

    public abstract Double longitude();

    public static Builder builder() {
        return new AutoValue_Coordinate.Builder();
    }

    public abstract static class Builder {
        public abstract Builder latitude(Double latitude);
        public abstract Builder longitude(Double longitude);
        public abstract Coordinate build();
    }
}
