/*
 * An immutable pairing of a center Coordinate and a Span, both required. The nested Builder
 * collects them through chained setters or copies them from an existing Region. Its build method
 * reports every missing field in one IllegalStateException before calling the private constructor,
 * and the constructor rejects nulls again with NullPointerException. Because neither field can be
 * null, equals and hashCode call the fields' own methods directly.
 */
package com.yelp.clientlib.entities;

final class AutoValue_Region extends Region {

    private final Coordinate center;
    private final Span span;

    private AutoValue_Region(
            Coordinate center,
            Span span) {
        // This guard does not depend on the Builder, so a null still fails here even if the
        // Builder's check is bypassed.
        if (center == null) {
            throw new NullPointerException("Null center");
        }
        this.center = center;
        if (span == null) {
            throw new NullPointerException("Null span");
        }
        this.span = span;
    }

    @Override
    public Coordinate center() {
        return center;
    }

    @Override
    public Span span() {
        return span;
    }

    @Override
    public String toString() {
        return "Region{"
                + "center=" + center + ", "
                + "span=" + span
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Region) {
            Region that = (Region) o;
            // Uses the other Region's accessors, so any Region with equal center and span matches.
            return (this.center.equals(that.center()))
                    && (this.span.equals(that.span()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // No null branch is needed because the constructor has already rejected null fields.
        h ^= this.center.hashCode();
        h *= 1000003;
        h ^= this.span.hashCode();
        return h;
    }

    static final class Builder extends Region.Builder {
        private Coordinate center;
        private Span span;
        Builder() {
        }
        Builder(Region source) {
            this.center = source.center();
            this.span = source.span();
        }
        @Override
        public Region.Builder center(Coordinate center) {
            this.center = center;
            return this;
        }
        @Override
        public Region.Builder span(Span span) {
            this.span = span;
            return this;
        }
        @Override
        public Region build() {
            // The name of each unset field is appended in turn, so with neither set the message
            // reads "Missing required properties: center span".
            String missing = "";
            if (this.center == null) {
                missing += " center";
            }
            if (this.span == null) {
                missing += " span";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoValue_Region(
                    this.center,
                    this.span);
        }
    }

}
