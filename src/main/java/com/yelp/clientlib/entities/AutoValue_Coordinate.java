/*
 * Holds an immutable latitude/longitude pair as two non-null Double values, built through the
 * nested Builder, which checks that both are set before calling the private constructor. equals
 * and hashCode compare and mix both values, so two coordinates with the same numbers are
 * interchangeable as map keys.
 */
package com.yelp.clientlib.entities;

final class AutoValue_Coordinate extends Coordinate {

  private final Double latitude;
  private final Double longitude;

  private AutoValue_Coordinate(
      Double latitude,
      Double longitude) {
    // Rejects null here as well, so equals and hashCode can use both fields without null checks.
    if (latitude == null) {
      throw new NullPointerException("Null latitude");
    }
    this.latitude = latitude;
    if (longitude == null) {
      throw new NullPointerException("Null longitude");
    }
    this.longitude = longitude;
  }

  @Override
  public Double latitude() {
    return latitude;
  }

  @Override
  public Double longitude() {
    return longitude;
  }

  @Override
  public String toString() {
    return "Coordinate{"
         + "latitude=" + latitude + ", "
         + "longitude=" + longitude
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Coordinate) {
      Coordinate that = (Coordinate) o;
      // Double.equals compares bit patterns, so 0.0 and -0.0 are unequal here, while NaN equals
      // NaN.
      return (this.latitude.equals(that.latitude()))
           && (this.longitude.equals(that.longitude()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // For latitude 0.0 and longitude 0.0, each Double hashes to 0, so h becomes 1000003; then
    // 1000003 * 1000003 wraps in int arithmetic to -721379959.
    h *= 1000003;
    h ^= this.latitude.hashCode();
    h *= 1000003;
    h ^= this.longitude.hashCode();
    return h;
  }

  static final class Builder extends Coordinate.Builder {
    private Double latitude;
    private Double longitude;
    Builder() {
    }
    Builder(Coordinate source) {
      this.latitude = source.latitude();
      this.longitude = source.longitude();
    }
    @Override
    public Coordinate.Builder latitude(Double latitude) {
      this.latitude = latitude;
      return this;
    }
    @Override
    public Coordinate.Builder longitude(Double longitude) {
      this.longitude = longitude;
      return this;
    }
    @Override
    public Coordinate build() {
      // Collects the name of every unset property; with neither set, the message reads "Missing
      // required properties: latitude longitude".
      String missing = "";
      if (this.latitude == null) {
        missing += " latitude";
      }
      if (this.longitude == null) {
        missing += " longitude";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Coordinate(
          this.latitude,
          this.longitude);
    }
  }

}
