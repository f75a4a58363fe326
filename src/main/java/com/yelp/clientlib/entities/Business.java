/*
 * Immutable value type for a business record. The abstract accessors name its fields, and
 * builder() returns AutoValue_Business.Builder, the concrete Builder whose setters fill those
 * fields before build(). Only id and name lack @Nullable. Every other field may be null, including
 * the nested category, deal, gift certificate, location and review values. It is Serializable, so
 * an instance can go through Java serialization together with the values nested in it.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class Business implements Serializable {

    public abstract String id();

    public abstract String name();

    @Nullable
    public abstract ArrayList<Category> categories();

    @Nullable
    public abstract String displayPhone();

    /**
     * Boxed Double, so an absent distance is null rather than 0.
     */
    @Nullable
    public abstract Double distance();

    @Nullable
    public abstract String eat24Url();

    @Nullable
    public abstract String imageUrl();

    /**
     * Boxed Boolean, so null means not given, which is separate from false.
     */
    @Nullable
    public abstract Boolean isClaimed();

    @Nullable
    public abstract Boolean isClosed();

    @Nullable
    public abstract String menuProvider();

    @Nullable
    public abstract Long menuDateUpdated();

    @Nullable
    public abstract String mobileUrl();

    @Nullable
    public abstract String phone();

    @Nullable
    public abstract String reservationUrl();

    /**
     * Integer rather than int, so a missing count reads as null, not 0.
     */
    @Nullable
    public abstract Integer reviewCount();

    @Nullable
    public abstract String snippetImageUrl();

    @Nullable
    public abstract String snippetText();

    @Nullable
    public abstract String url();

    @Nullable
    public abstract ArrayList<Deal> deals();

    @Nullable
    public abstract ArrayList<GiftCertificate> giftCertificates();

    @Nullable
    public abstract Location location();

    @Nullable
    public abstract Double rating();

    @Nullable
    public abstract String ratingImgUrl();

    @Nullable
    public abstract String ratingImgUrlLarge();

    @Nullable
    public abstract String ratingImgUrlSmall();

    @Nullable
    public abstract ArrayList<Review> reviews();

    /**
     * Each call returns a new builder, so builders are not shared between instances.
     */
    public static Builder builder() {
        return new AutoValue_Business.Builder();
    }

    /**
     * There is one setter per field, each returning the builder for chaining. The id and name
     * setters take non-null arguments, and the rest accept null, matching the accessors.
     */
    public abstract static class Builder {
        public abstract Builder id(String id);
        public abstract Builder name(String name);
        public abstract Builder categories(@Nullable ArrayList<Category> categories);
        public abstract Builder displayPhone(@Nullable String displayPhone);
        public abstract Builder distance(@Nullable Double distance);
        public abstract Builder eat24Url(@Nullable String eat24Url);
        public abstract Builder imageUrl(@Nullable String imageUrl);
        public abstract Builder isClaimed(@Nullable Boolean isClaimed);
        public abstract Builder isClosed(@Nullable Boolean isClosed);
        public abstract Builder menuProvider(@Nullable String menuProvider);
        public abstract Builder menuDateUpdated(@Nullable Long menuDateUpdated);
        public abstract Builder mobileUrl(@Nullable String mobileUrl);
        public abstract Builder phone(@Nullable String phone);
        public abstract Builder reservationUrl(@Nullable String reservationUrl);
        public abstract Builder reviewCount(@Nullable Integer reviewCount);
        public abstract Builder snippetImageUrl(@Nullable String snippetImageUrl);
        public abstract Builder snippetText(@Nullable String snippetText);
        public abstract Builder url(@Nullable String url);
        public abstract Builder deals(@Nullable ArrayList<Deal> deals);
        public abstract Builder giftCertificates(@Nullable ArrayList<GiftCertificate> giftCertificates);
        public abstract Builder location(@Nullable Location location);
        public abstract Builder rating(@Nullable Double rating);
        public abstract Builder ratingImgUrl(@Nullable String ratingImgUrl);
        public abstract Builder ratingImgUrlLarge(@Nullable String ratingImgUrlLarge);
        public abstract Builder ratingImgUrlSmall(@Nullable String ratingImgUrlSmall);
        public abstract Builder reviews(@Nullable ArrayList<Review> reviews);
        public abstract Business build();
    }
}
