/*
 * Holds one page of search results, made of a list of businesses, an optional region and a total
 * count, together with the builder that makes it. build() names every required field that is still
 * null in a single IllegalStateException. The constructor repeats the null checks, so a built
 * value always has businesses and total. equals, hashCode and toString read the three fields in
 * declaration order, and only region is tested for null there.
 */
package com.yelp.clientlib.entities;

import java.util.ArrayList;

/**
 * businesses and total are required, and region may be null. The businesses list is held by
 * reference, so later edits to it change equality and hashing.
 */
final class AutoValue_SearchResponse extends SearchResponse {

    private final ArrayList<Business> businesses;
    private final Region region;
    private final Integer total;

    private AutoValue_SearchResponse(
            ArrayList<Business> businesses,
            @com.yelp.clientlib.annotation.Nullable Region region,
            Integer total) {
        // Only null is rejected. An empty list and a total of 0 are both accepted, and total is
        // never checked against the list size.
        if (businesses == null) {
            throw new NullPointerException("Null businesses");
        }
        this.businesses = businesses;
        this.region = region;
        if (total == null) {
            throw new NullPointerException("Null total");
        }
        this.total = total;
    }

    @Override
    public ArrayList<Business> businesses() {
        // Returns the held list itself, not a copy, so adding to it changes this value's equals
        // and hashCode.
        return businesses;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public Region region() {
        return region;
    }

    @Override
    public Integer total() {
        return total;
    }

    @Override
    public String toString() {
        return "SearchResponse{"
                + "businesses=" + businesses + ", "
                + "region=" + region + ", "
                + "total=" + total
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SearchResponse) {
            SearchResponse that = (SearchResponse) o;
            // total is compared with Integer.equals, by value rather than identity, so equal
            // counts match even outside the boxed-integer cache.
            return (this.businesses.equals(that.businesses()))
                    && (this.region == null ? that.region() == null : this.region.equals(that.region()))
                    && (this.total.equals(that.total()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // ArrayList.hashCode folds each business's hash in list order, starting from 1. An empty
        // list therefore contributes 1, and the order of businesses matters.
        h ^= this.businesses.hashCode();
        h *= 1000003;
        h ^= (region == null) ? 0 : this.region.hashCode();
        h *= 1000003;
        // Integer.hashCode is the int value itself, so a total of 25 XORs in 25.
        h ^= this.total.hashCode();
        return h;
    }

    static final class Builder extends SearchResponse.Builder {
        private ArrayList<Business> businesses;
        private Region region;
        private Integer total;
        Builder() {
        }
        /**
         * Copies the list reference, so the new builder and the source share one list.
         */
        Builder(SearchResponse source) {
            this.businesses = source.businesses();
            this.region = source.region();
            this.total = source.total();
        }
        @Override
        public SearchResponse.Builder businesses(ArrayList<Business> businesses) {
            this.businesses = businesses;
            return this;
        }
        @Override
        public SearchResponse.Builder region(Region region) {
            this.region = region;
            return this;
        }
        @Override
        public SearchResponse.Builder total(Integer total) {
            this.total = total;
            return this;
        }
        @Override
        public SearchResponse build() {
            // Collects every missing name before throwing. With neither field set, the message is
            // "Missing required properties: businesses total". With only total unset, it is
            // "Missing required properties: total".
            String missing = "";
            if (this.businesses == null) {
                missing += " businesses";
            }
            if (this.total == null) {
                missing += " total";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_SearchResponse(
                    this.businesses,
                    this.region,
                    this.total);
        }
    }

}
