/*
 * Holds one review as an immutable value together with the builder that makes it. A Builder
 * gathers fields through chained setters or by copying an existing Review's accessors. build()
 * checks that id is set before handing all eight values to the private constructor, which checks
 * id again. The built value returns its fields unchanged. equals and hashCode take id as always
 * present and treat every other field with null matching only null, in the same field order that
 * toString prints.
 */
package com.yelp.clientlib.entities;

/**
 * Review value in which id is the only required field. All other fields may be null and are
 * accepted as given.
 */
final class AutoValue_Review extends Review {

    /**
     * Never null in a built value, since both build() and the constructor refuse null. Only null
     * is checked, so any non-null string is accepted.
     */
    private final String id;
    private final String excerpt;
    /**
     * Boxed, so null stays separate from 0.0. The value is stored with no range check, so NaN or a
     * negative rating is kept as given.
     */
    private final Double rating;
    private final String ratingImageUrl;
    private final String ratingImageLargeUrl;
    private final String ratingImageSmallUrl;
    /**
     * Boxed Long, so null stays separate from 0. No unit or range is checked.
     */
    private final Long timeCreated;
    /**
     * Held by reference, and equals, hashCode and toString defer to User's own methods for this
     * field.
     */
    private final User user;

    private AutoValue_Review(
            String id,
            @com.yelp.clientlib.annotation.Nullable String excerpt,
            @com.yelp.clientlib.annotation.Nullable Double rating,
            @com.yelp.clientlib.annotation.Nullable String ratingImageUrl,
            @com.yelp.clientlib.annotation.Nullable String ratingImageLargeUrl,
            @com.yelp.clientlib.annotation.Nullable String ratingImageSmallUrl,
            @com.yelp.clientlib.annotation.Nullable Long timeCreated,
            @com.yelp.clientlib.annotation.Nullable User user) {
        // build() already rejects a null id. This check still covers any other caller inside this
        // class that constructs directly.
        if (id == null) {
            throw new NullPointerException("Null id");
        }
        this.id = id;
        this.excerpt = excerpt;
        this.rating = rating;
        this.ratingImageUrl = ratingImageUrl;
        this.ratingImageLargeUrl = ratingImageLargeUrl;
        this.ratingImageSmallUrl = ratingImageSmallUrl;
        this.timeCreated = timeCreated;
        this.user = user;
    }

    @Override
    public String id() {
        return id;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String excerpt() {
        return excerpt;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public Double rating() {
        return rating;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String ratingImageUrl() {
        return ratingImageUrl;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String ratingImageLargeUrl() {
        return ratingImageLargeUrl;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String ratingImageSmallUrl() {
        return ratingImageSmallUrl;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public Long timeCreated() {
        return timeCreated;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public User user() {
        return user;
    }

    @Override
    public String toString() {
        // Null fields print as "null", so an unset field and a field holding the text null look
        // the same in this output.
        return "Review{"
                + "id=" + id + ", "
                + "excerpt=" + excerpt + ", "
                + "rating=" + rating + ", "
                + "ratingImageUrl=" + ratingImageUrl + ", "
                + "ratingImageLargeUrl=" + ratingImageLargeUrl + ", "
                + "ratingImageSmallUrl=" + ratingImageSmallUrl + ", "
                + "timeCreated=" + timeCreated + ", "
                + "user=" + user
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) reaches the final return false. Any Review
        // subtype is compared through its accessors.
        if (o instanceof Review) {
            Review that = (Review) o;
            // id is compared without a null test because the constructor guarantees it. rating
            // uses Double.equals, so NaN matches NaN while 0.0 and -0.0 differ. timeCreated is
            // compared by Long value, not identity.
            return (this.id.equals(that.id()))
                    && (this.excerpt == null ? that.excerpt() == null : this.excerpt.equals(that.excerpt()))
                    && (this.rating == null ? that.rating() == null : this.rating.equals(that.rating()))
                    && (this.ratingImageUrl == null ? that.ratingImageUrl() == null : this.ratingImageUrl.equals(that.ratingImageUrl()))
                    && (this.ratingImageLargeUrl == null ? that.ratingImageLargeUrl() == null : this.ratingImageLargeUrl.equals(that.ratingImageLargeUrl()))
                    && (this.ratingImageSmallUrl == null ? that.ratingImageSmallUrl() == null : this.ratingImageSmallUrl.equals(that.ratingImageSmallUrl()))
                    && (this.timeCreated == null ? that.timeCreated() == null : this.timeCreated.equals(that.timeCreated()))
                    && (this.user == null ? that.user() == null : this.user.equals(that.user()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // The id hash goes in unconditionally since id is never null. Field order here must match
        // equals. Changing either alone breaks the rule that equal reviews hash alike.
        h ^= this.id.hashCode();
        // Worked step: h becomes 1000003 after the first multiply. With id "a", whose String hash
        // is 97, the XOR gives 999970 before this multiply.
        h *= 1000003;
        h ^= (excerpt == null) ? 0 : this.excerpt.hashCode();
        h *= 1000003;
        h ^= (rating == null) ? 0 : this.rating.hashCode();
        h *= 1000003;
        h ^= (ratingImageUrl == null) ? 0 : this.ratingImageUrl.hashCode();
        h *= 1000003;
        h ^= (ratingImageLargeUrl == null) ? 0 : this.ratingImageLargeUrl.hashCode();
        h *= 1000003;
        h ^= (ratingImageSmallUrl == null) ? 0 : this.ratingImageSmallUrl.hashCode();
        h *= 1000003;
        // Long.hashCode is (int)(value ^ (value >>> 32)), so a timeCreated of 1000 contributes
        // 1000 and a null contributes 0.
        h ^= (timeCreated == null) ? 0 : this.timeCreated.hashCode();
        h *= 1000003;
        h ^= (user == null) ? 0 : this.user.hashCode();
        return h;
    }

    /**
     * Collects fields through chained setters, each overwriting the last value. No setter checks
     * its argument, and only build() looks at id.
     */
    static final class Builder extends Review.Builder {
        private String id;
        private String excerpt;
        private Double rating;
        private String ratingImageUrl;
        private String ratingImageLargeUrl;
        private String ratingImageSmallUrl;
        private Long timeCreated;
        private User user;
        Builder() {
        }
        /**
         * Copies every field through the accessors. The user object is shared with the source, not
         * duplicated.
         */
        Builder(Review source) {
            // A source built by this class always has a non-null id, so build() on an unchanged
            // copy passes the id check.
            this.id = source.id();
            this.excerpt = source.excerpt();
            this.rating = source.rating();
            this.ratingImageUrl = source.ratingImageUrl();
            this.ratingImageLargeUrl = source.ratingImageLargeUrl();
            this.ratingImageSmallUrl = source.ratingImageSmallUrl();
            this.timeCreated = source.timeCreated();
            this.user = source.user();
        }
        @Override
        public Review.Builder id(String id) {
            // Accepts null. A missing id is only reported when build() runs.
            this.id = id;
            return this;
        }
        @Override
        public Review.Builder excerpt(String excerpt) {
            this.excerpt = excerpt;
            return this;
        }
        @Override
        public Review.Builder rating(Double rating) {
            this.rating = rating;
            return this;
        }
        @Override
        public Review.Builder ratingImageUrl(String ratingImageUrl) {
            this.ratingImageUrl = ratingImageUrl;
            return this;
        }
        @Override
        public Review.Builder ratingImageLargeUrl(String ratingImageLargeUrl) {
            this.ratingImageLargeUrl = ratingImageLargeUrl;
            return this;
        }
        @Override
        public Review.Builder ratingImageSmallUrl(String ratingImageSmallUrl) {
            this.ratingImageSmallUrl = ratingImageSmallUrl;
            return this;
        }
        @Override
        public Review.Builder timeCreated(Long timeCreated) {
            this.timeCreated = timeCreated;
            return this;
        }
        @Override
        public Review.Builder user(User user) {
            this.user = user;
            return this;
        }
        @Override
        public Review build() {
            // With id unset, missing becomes " id" and the message reads "Missing required
            // properties: id". The leading space in each name supplies the gap after the colon.
            String missing = "";
            if (this.id == null) {
                missing += " id";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Reached only with a non-null id, so the constructor's own null test does not fire on
            // this path. Each call yields a new value.
            return new AutoValue_Review(
                    this.id,
                    this.excerpt,
                    this.rating,
                    this.ratingImageUrl,
                    this.ratingImageLargeUrl,
                    this.ratingImageSmallUrl,
                    this.timeCreated,
                    this.user);
        }
    }

}
