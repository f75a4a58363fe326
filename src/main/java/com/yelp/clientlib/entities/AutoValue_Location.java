/*
 * Holds a ten-field address value and the builder that makes it. Callers set fields on a Builder
 * in any order, with the last call for a field winning. build() then passes the current values
 * into the private constructor with no checks. A builder can also be seeded from any existing
 * Location through its accessors. The built value returns its fields unchanged, and equals,
 * hashCode and toString read those same fields in declaration order. Nothing is required, so an
 * empty builder builds a value with every field null.
 */
package com.yelp.clientlib.entities;

import java.util.ArrayList;

/**
 * Immutable address value in which every field may be null. The three lists are kept by reference,
 * not copied. Changing a list after building changes what equals, hashCode and toString report.
 */
final class AutoValue_Location extends Location {

    private final ArrayList<String> address;
    private final String city;
    /**
     * Compared and hashed through Coordinate's own equals and hashCode, so whether two locations
     * match on position rests on that type.
     */
    private final Coordinate coordinate;
    private final String countryCode;
    private final String crossStreets;
    private final ArrayList<String> displayAddress;
    /**
     * Boxed, so null ("not given") stays distinct from 0.0.
     */
    private final Double geoAccuracy;
    private final ArrayList<String> neighborhoods;
    private final String postalCode;
    private final String stateCode;

    /**
     * Private, so values are made only by Builder.build(). Every argument is stored as given with
     * no null check, since no field here is required.
     */
    private AutoValue_Location(
            @com.yelp.clientlib.annotation.Nullable ArrayList<String> address,
            @com.yelp.clientlib.annotation.Nullable String city,
            @com.yelp.clientlib.annotation.Nullable Coordinate coordinate,
            @com.yelp.clientlib.annotation.Nullable String countryCode,
            @com.yelp.clientlib.annotation.Nullable String crossStreets,
            @com.yelp.clientlib.annotation.Nullable ArrayList<String> displayAddress,
            @com.yelp.clientlib.annotation.Nullable Double geoAccuracy,
            @com.yelp.clientlib.annotation.Nullable ArrayList<String> neighborhoods,
            @com.yelp.clientlib.annotation.Nullable String postalCode,
            @com.yelp.clientlib.annotation.Nullable String stateCode) {
        // Fields are assigned without copying, so the three lists here are the same objects the
        // builder held when build() ran.
        this.address = address;
        this.city = city;
        this.coordinate = coordinate;
        this.countryCode = countryCode;
        this.crossStreets = crossStreets;
        this.displayAddress = displayAddress;
        this.geoAccuracy = geoAccuracy;
        this.neighborhoods = neighborhoods;
        this.postalCode = postalCode;
        this.stateCode = stateCode;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public ArrayList<String> address() {
        // Returns the stored list itself, not a copy. Adding to it changes this value's later
        // equals and hashCode results, so a HashSet or HashMap already holding the value may no
        // longer find it.
        return address;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String city() {
        return city;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public Coordinate coordinate() {
        return coordinate;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String countryCode() {
        return countryCode;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String crossStreets() {
        return crossStreets;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public ArrayList<String> displayAddress() {
        return displayAddress;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public Double geoAccuracy() {
        return geoAccuracy;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public ArrayList<String> neighborhoods() {
        return neighborhoods;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String postalCode() {
        return postalCode;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String stateCode() {
        return stateCode;
    }

    /**
     * Each field is joined in by string concatenation, so the coordinate appears in whatever form
     * its own toString gives.
     */
    @Override
    public String toString() {
        // Null fields print as "null", and lists print in ArrayList form, e.g. "address=[a, b]".
        return "Location{"
                + "address=" + address + ", "
                + "city=" + city + ", "
                + "coordinate=" + coordinate + ", "
                + "countryCode=" + countryCode + ", "
                + "crossStreets=" + crossStreets + ", "
                + "displayAddress=" + displayAddress + ", "
                + "geoAccuracy=" + geoAccuracy + ", "
                + "neighborhoods=" + neighborhoods + ", "
                + "postalCode=" + postalCode + ", "
                + "stateCode=" + stateCode
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) falls through to false. Any Location
        // subtype is read through its accessors, so it can equal this value.
        if (o instanceof Location) {
            Location that = (Location) o;
            // Lists compare element by element in order, so the same lines in another order are
            // unequal. geoAccuracy uses Double.equals: NaN matches NaN, but 0.0 and -0.0 do not
            // match.
            return (this.address == null ? that.address() == null : this.address.equals(that.address()))
                    && (this.city == null ? that.city() == null : this.city.equals(that.city()))
                    && (this.coordinate == null ? that.coordinate() == null : this.coordinate.equals(that.coordinate()))
                    && (this.countryCode == null ? that.countryCode() == null : this.countryCode.equals(that.countryCode()))
                    && (this.crossStreets == null ? that.crossStreets() == null : this.crossStreets.equals(that.crossStreets()))
                    && (this.displayAddress == null ? that.displayAddress() == null : this.displayAddress.equals(that.displayAddress()))
                    && (this.geoAccuracy == null ? that.geoAccuracy() == null : this.geoAccuracy.equals(that.geoAccuracy()))
                    && (this.neighborhoods == null ? that.neighborhoods() == null : this.neighborhoods.equals(that.neighborhoods()))
                    && (this.postalCode == null ? that.postalCode() == null : this.postalCode.equals(that.postalCode()))
                    && (this.stateCode == null ? that.stateCode() == null : this.stateCode.equals(that.stateCode()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals, using the same fields in the same order. Each step
        // multiplies by 1000003, then XORs the field's hash, with null counted as 0. Reordering or
        // adding a field changes every hash value, so stored hashes are not portable across such
        // edits.
        int h = 1;
        // Starting from 1, the first multiply gives 1000003. A null address then XORs in 0, so h
        // is still 1000003 when the city step begins.
        h *= 1000003;
        // ArrayList.hashCode folds each element in order as 31*h + elementHash, starting from 1.
        // An empty list therefore adds 1 while a null list adds 0, which keeps the two apart just
        // as equals does.
        h ^= (address == null) ? 0 : this.address.hashCode();
        h *= 1000003;
        h ^= (city == null) ? 0 : this.city.hashCode();
        h *= 1000003;
        h ^= (coordinate == null) ? 0 : this.coordinate.hashCode();
        h *= 1000003;
        h ^= (countryCode == null) ? 0 : this.countryCode.hashCode();
        h *= 1000003;
        h ^= (crossStreets == null) ? 0 : this.crossStreets.hashCode();
        h *= 1000003;
        h ^= (displayAddress == null) ? 0 : this.displayAddress.hashCode();
        h *= 1000003;
        // Double.hashCode is built from the value's bit pattern, so 0.0 hashes to 0 while -0.0
        // hashes to -2147483648. This matches equals, which also tells them apart.
        h ^= (geoAccuracy == null) ? 0 : this.geoAccuracy.hashCode();
        h *= 1000003;
        h ^= (neighborhoods == null) ? 0 : this.neighborhoods.hashCode();
        h *= 1000003;
        h ^= (postalCode == null) ? 0 : this.postalCode.hashCode();
        h *= 1000003;
        h ^= (stateCode == null) ? 0 : this.stateCode.hashCode();
        return h;
    }

    /**
     * Mutable collector for the ten fields. Each setter overwrites its field and returns this
     * builder for chaining, and nothing is checked at any point, including in build().
     */
    static final class Builder extends Location.Builder {
        private ArrayList<String> address;
        private String city;
        private Coordinate coordinate;
        private String countryCode;
        private String crossStreets;
        private ArrayList<String> displayAddress;
        private Double geoAccuracy;
        private ArrayList<String> neighborhoods;
        private String postalCode;
        private String stateCode;
        /**
         * Starts with every field null, so calling build() at once yields a Location whose
         * toString shows null for all ten fields.
         */
        Builder() {
        }
        /**
         * Copies list references, not contents. The new builder and the source then share the same
         * list objects, so editing one list shows up in both.
         */
        Builder(Location source) {
            this.address = source.address();
            // Strings and the Coordinate are copied by reference too. A later setter call on this
            // builder replaces the field without touching the source.
            this.city = source.city();
            this.coordinate = source.coordinate();
            this.countryCode = source.countryCode();
            this.crossStreets = source.crossStreets();
            this.displayAddress = source.displayAddress();
            this.geoAccuracy = source.geoAccuracy();
            this.neighborhoods = source.neighborhoods();
            this.postalCode = source.postalCode();
            this.stateCode = source.stateCode();
        }
        /**
         * The list is stored as given, with no copy and no null check.
         */
        @Override
        public Location.Builder address(ArrayList<String> address) {
            this.address = address;
            return this;
        }
        @Override
        public Location.Builder city(String city) {
            this.city = city;
            return this;
        }
        @Override
        public Location.Builder coordinate(Coordinate coordinate) {
            this.coordinate = coordinate;
            return this;
        }
        @Override
        public Location.Builder countryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }
        @Override
        public Location.Builder crossStreets(String crossStreets) {
            this.crossStreets = crossStreets;
            return this;
        }
        /**
         * Same sharing rule as address: the caller's list is the one that ends up in the built
         * value.
         */
        @Override
        public Location.Builder displayAddress(ArrayList<String> displayAddress) {
            this.displayAddress = displayAddress;
            return this;
        }
        /**
         * No range is checked, so NaN or a negative value is stored as given.
         */
        @Override
        public Location.Builder geoAccuracy(Double geoAccuracy) {
            this.geoAccuracy = geoAccuracy;
            return this;
        }
        /**
         * Same sharing rule as address: the list object passed in is the one the built value
         * holds.
         */
        @Override
        public Location.Builder neighborhoods(ArrayList<String> neighborhoods) {
            this.neighborhoods = neighborhoods;
            return this;
        }
        @Override
        public Location.Builder postalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }
        @Override
        public Location.Builder stateCode(String stateCode) {
            this.stateCode = stateCode;
            return this;
        }
        @Override
        public Location build() {
            // Never throws, since no field is required. Each call makes a new value from the
            // current fields, so setting a field afterwards does not alter values already built,
            // though edits to a shared list still reach them.
            return new AutoValue_Location(
                    this.address,
                    this.city,
                    this.coordinate,
                    this.countryCode,
                    this.crossStreets,
                    this.displayAddress,
                    this.geoAccuracy,
                    this.neighborhoods,
                    this.postalCode,
                    this.stateCode);
        }
    }

}
