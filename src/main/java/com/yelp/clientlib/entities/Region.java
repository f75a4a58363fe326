/*
 * Value type holding a center Coordinate and a Span; callers set both through the Builder from
 * builder() and then call build().
 */
package com.yelp.clientlib.entities;

public abstract class Region {

    public abstract Coordinate center();

    public abstract Span span();

    public static Builder builder() {
        return new AutoValue_Region.Builder();
    }

    public abstract static class Builder {
        public abstract Builder center(Coordinate center);
        public abstract Builder span(Span span);
        public abstract Region build();
    }
}
