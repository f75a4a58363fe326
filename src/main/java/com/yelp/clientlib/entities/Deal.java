/*
 * Value type for one deal listed by a Business. Every accessor is @Nullable, including id, so any
 * field may be missing. The options list holds DealOption values. builder() returns
 * AutoValue_Deal.Builder, whose setters all accept null and whose build() returns the Deal.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class Deal implements Serializable {

    @Nullable
    public abstract String additionalRestrictions();

    @Nullable
    public abstract String currencyCode();

    @Nullable
    public abstract String id();

    @Nullable
    public abstract String imageUrl();

    @Nullable
    public abstract String importantRestrictions();

    /**
     * Boxed Boolean, so null means unknown, which is separate from false.
     */
    @Nullable
    public abstract Boolean isPopular();

    /**
     * Each DealOption carries its own prices and title. This list may be null as well as empty.
     */
    @Nullable
    public abstract ArrayList<DealOption> options();

    /**
     * Boxed Long, so an absent end time is null rather than 0.
     */
    @Nullable
    public abstract Long timeEnd();

    @Nullable
    public abstract Long timeStart();

    @Nullable
    public abstract String title();

    @Nullable
    public abstract String url();

    @Nullable
    public abstract String whatYouGet();

    public static Builder builder() {
        return new AutoValue_Deal.Builder();
    }

    public abstract static class Builder {
        public abstract Builder additionalRestrictions(@Nullable String additionalRestrictions);
        public abstract Builder currencyCode(@Nullable String currencyCode);
        public abstract Builder id(@Nullable String id);
        public abstract Builder imageUrl(@Nullable String imageUrl);
        public abstract Builder importantRestrictions(@Nullable String importantRestrictions);
        public abstract Builder isPopular(@Nullable Boolean isPopular);
        public abstract Builder options(@Nullable ArrayList<DealOption> options);
        public abstract Builder timeEnd(@Nullable Long timeEnd);
        public abstract Builder timeStart(@Nullable Long timeStart);
        public abstract Builder title(@Nullable String title);
        public abstract Builder url(@Nullable String url);
        public abstract Builder whatYouGet(@Nullable String whatYouGet);
        public abstract Deal build();
    }
}
