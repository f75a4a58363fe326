/*
 * Value type for a gift certificate listed by a Business, holding a nested list of
 * GiftCertificateOption values. builder() returns AutoValue_GiftCertificate.Builder.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class GiftCertificate implements Serializable {

    public abstract String id();

    @Nullable
    public abstract String currencyCode();

    @Nullable
    public abstract String imageUrl();

    /**
     * Held as a String, not a number, so no arithmetic is done on it here.
     */
    @Nullable
    public abstract String unusedBalances();

    @Nullable
    public abstract String url();

    @Nullable
    public abstract ArrayList<GiftCertificateOption> options();

    public static Builder builder() {
        return new AutoValue_GiftCertificate.Builder();
    }

    public abstract static class Builder {
        public abstract Builder id(String id);
        public abstract Builder currencyCode(@Nullable String currencyCode);
        public abstract Builder imageUrl(@Nullable String imageUrl);
        public abstract Builder unusedBalances(@Nullable String unusedBalances);
        public abstract Builder url(@Nullable String url);
        public abstract Builder options(@Nullable ArrayList<GiftCertificateOption> options);
        public abstract GiftCertificate build();
    }
}
