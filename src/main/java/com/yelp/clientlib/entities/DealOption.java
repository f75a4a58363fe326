/*
 * Value type for one option within a Deal, where every field is @Nullable. builder() returns
 * AutoValue_DealOption.Builder, whose setters all accept null.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.io.Serializable;

public abstract class DealOption implements Serializable {

    @Nullable
    public abstract String formattedOriginalPrice();

    @Nullable
    public abstract String formattedPrice();

    @Nullable
    public abstract Boolean isQuantityLimited();

    /**
     * Prices are boxed Integers stored beside separate formatted String fields. Neither form is
     * derived from the other here, so the two must be set separately.
     */
    @Nullable
    public abstract Integer originalPrice();

    @Nullable
    public abstract Integer price();

    @Nullable
    public abstract String purchaseUrl();

    /**
     * Boxed Integer, so an unknown count is null rather than 0.
     */
    @Nullable
    public abstract Integer remainingCount();

    @Nullable
    public abstract String title();

    public static Builder builder() {
        return new AutoValue_DealOption.Builder();
    }

    public abstract static class Builder {
        public abstract Builder formattedOriginalPrice(@Nullable String formattedOriginalPrice);
        public abstract Builder formattedPrice(@Nullable String formattedPrice);
        public abstract Builder isQuantityLimited(@Nullable Boolean isQuantityLimited);
        public abstract Builder originalPrice(@Nullable Integer originalPrice);
        public abstract Builder price(@Nullable Integer price);
        public abstract Builder purchaseUrl(@Nullable String purchaseUrl);
        public abstract Builder remainingCount(@Nullable Integer remainingCount);
        public abstract Builder title(@Nullable String title);
        public abstract DealOption build();
    }
}
