/*
 * Serializable review value with a required id and nullable excerpt, rating, three rating image
 * URLs, creation time and User. Callers get a Builder from builder(), chain its setters, each of
 * which returns the same Builder, and finish with build(). The @Nullable marks on accessors and
 * setter parameters show which fields may be left null.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.io.Serializable;

public abstract class Review implements Serializable {

    public abstract String id();

    @Nullable
    public abstract String excerpt();

    @Nullable
    public abstract Double rating();

    @Nullable
    public abstract String ratingImageUrl();

    @Nullable
    public abstract String ratingImageLargeUrl();

    @Nullable
    public abstract String ratingImageSmallUrl();

    /**
     * Creation time as a boxed Long, so it can be null; this type fixes no unit for it.
     */
    @Nullable
    public abstract Long timeCreated();

    @Nullable
    public abstract User user();

    public static Builder builder() {
        return new AutoValue_Review.Builder();
    }

    public abstract static class Builder {
        public abstract Builder id(String id);
        public abstract Builder excerpt(@Nullable String excerpt);
        public abstract Builder rating(@Nullable Double rating);
        public abstract Builder ratingImageUrl(@Nullable String ratingImageUrl);
        public abstract Builder ratingImageLargeUrl(@Nullable String ratingImageLargeUrl);
        public abstract Builder ratingImageSmallUrl(@Nullable String ratingImageSmallUrl);
        public abstract Builder timeCreated(@Nullable Long timeCreated);
        public abstract Builder user(@Nullable User user);
        public abstract Review build();
    }
}
