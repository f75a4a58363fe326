/*
 * An immutable value holding an optional formatted price string and an optional integer price.
 * Instances are created only through the nested Builder because the constructor is private. The
 * Builder gathers values through chained setters, or copies them from an existing
 * GiftCertificateOption, and build passes whatever it holds, nulls included, to the constructor.
 * Equality and hashing treat both fields as nullable.
 */
package com.yelp.clientlib.entities;

final class AutoValue_GiftCertificateOption extends GiftCertificateOption {

    private final String formattedPrice;
    private final Integer price;

    private AutoValue_GiftCertificateOption(
            @com.yelp.clientlib.annotation.Nullable String formattedPrice,
            @com.yelp.clientlib.annotation.Nullable Integer price) {
        this.formattedPrice = formattedPrice;
        this.price = price;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public String formattedPrice() {
        return formattedPrice;
    }

    @com.yelp.clientlib.annotation.Nullable
    @Override
    public Integer price() {
        return price;
    }

    @Override
    public String toString() {
        return "GiftCertificateOption{"
                + "formattedPrice=" + formattedPrice + ", "
                + "price=" + price
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GiftCertificateOption) {
            GiftCertificateOption that = (GiftCertificateOption) o;
            // Reads the other side through its accessors, so any GiftCertificateOption with
            // matching values is equal; two nulls count as a match.
            return (this.formattedPrice == null ? that.formattedPrice() == null : this.formattedPrice.equals(that.formattedPrice()))
                    && (this.price == null ? that.price() == null : this.price.equals(that.price()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and then XOR-ing its hash, with null
        // contributing 0; with both fields null the result wraps to -721379959.
        int h = 1;
        h *= 1000003;
        h ^= (formattedPrice == null) ? 0 : this.formattedPrice.hashCode();
        h *= 1000003;
        h ^= (price == null) ? 0 : this.price.hashCode();
        return h;
    }

    static final class Builder extends GiftCertificateOption.Builder {
        private String formattedPrice;
        private Integer price;
        Builder() {
        }
        /**
         * Starts from the source's current values, so a modified copy can be built without
         * resetting the untouched field.
         */
        Builder(GiftCertificateOption source) {
            this.formattedPrice = source.formattedPrice();
            this.price = source.price();
        }
        @Override
        public GiftCertificateOption.Builder formattedPrice(String formattedPrice) {
            this.formattedPrice = formattedPrice;
            return this;
        }
        @Override
        public GiftCertificateOption.Builder price(Integer price) {
            this.price = price;
            return this;
        }
        @Override
        public GiftCertificateOption build() {
            // No required-field check is made here, so unset fields stay null in the built value.
            return new AutoValue_GiftCertificateOption(
                    this.formattedPrice,
                    this.price);
        }
    }

}
