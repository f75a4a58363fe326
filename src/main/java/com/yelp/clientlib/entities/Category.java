/*
 * Value type pairing an alias with a name, neither of them @Nullable. builder() returns
 * AutoValue_Category.Builder, which sets both before build().
 */
package com.yelp.clientlib.entities;

import java.io.Serializable;

public abstract class Category implements Serializable {

    public abstract String alias();

    public abstract String name();

    public static Builder builder() {
        return new AutoValue_Category.Builder();
    }

    public abstract static class Builder {
        public abstract Builder alias(String alias);
        public abstract Builder name(String name);
        public abstract Category build();
    }
}
