/*
 * Search result value: a list of Business entries, a total count and an optional Region, assembled
 * through the Builder from builder(); only region is marked nullable.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.util.ArrayList;

public abstract class SearchResponse {

    public abstract ArrayList<Business> businesses();

    @Nullable
    public abstract Region region();

    /**
     * A boxed Integer kept apart from businesses, so nothing here ties it to the list's size.
     */
    public abstract Integer total();

    public static Builder builder() {
        return new AutoValue_SearchResponse.Builder();
    }

    public abstract static class Builder {
        public abstract Builder businesses(ArrayList<Business> businesses);
        public abstract Builder region(@Nullable Region region);
        public abstract Builder total(Integer total);
        public abstract SearchResponse build();
    }
}
