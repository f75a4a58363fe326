/*
 * Value type for one gift certificate option: a numeric price as a nullable Integer beside its
 * formatted String. builder() returns AutoValue_GiftCertificateOption.Builder, whose setters both
 * accept null.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.io.Serializable;

public abstract class GiftCertificateOption implements Serializable {

    @Nullable
    public abstract String formattedPrice();

    @Nullable
    public abstract Integer price();

    public static Builder builder() {
        return new AutoValue_GiftCertificateOption.Builder();
    }

    public abstract static class Builder {
        public abstract Builder formattedPrice(@Nullable String formattedPrice);
        public abstract Builder price(@Nullable Integer price);
        public abstract GiftCertificateOption build();
    }
}
