/*
 * Holds an immutable value whose id is required and whose currency code, image URL, unused
 * balances, URL and options list may be null, built through the nested Builder. build() refuses to
 * create a value without an id, and the constructor repeats that check. As a result, equals and
 * hashCode can use id directly while treating the other five properties null-safely. The options
 * list is kept by reference and shared with whatever list was passed to the builder.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.util.ArrayList;

final class AutoValue_GiftCertificate extends GiftCertificate {

  private final String id;
  private final String currencyCode;
  private final String imageUrl;
  /**
   * Kept as a String; this class neither parses nor checks its contents.
   */
  private final String unusedBalances;
  private final String url;
  private final ArrayList<GiftCertificateOption> options;

  private AutoValue_GiftCertificate(
      String id,
      @Nullable String currencyCode,
      @Nullable String imageUrl,
      @Nullable String unusedBalances,
      @Nullable String url,
      @Nullable ArrayList<GiftCertificateOption> options) {
    // Guards the one required property, so every instance has a non-null id.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.currencyCode = currencyCode;
    this.imageUrl = imageUrl;
    this.unusedBalances = unusedBalances;
    this.url = url;
    this.options = options;
  }

  @Override
  public String id() {
    return id;
  }

  @Nullable
  @Override
  public String currencyCode() {
    return currencyCode;
  }

  @Nullable
  @Override
  public String imageUrl() {
    return imageUrl;
  }

  @Nullable
  @Override
  public String unusedBalances() {
    return unusedBalances;
  }

  @Nullable
  @Override
  public String url() {
    return url;
  }

  @Nullable
  @Override
  public ArrayList<GiftCertificateOption> options() {
    return options;
  }

  @Override
  public String toString() {
    return "GiftCertificate{"
         + "id=" + id + ", "
         + "currencyCode=" + currencyCode + ", "
         + "imageUrl=" + imageUrl + ", "
         + "unusedBalances=" + unusedBalances + ", "
         + "url=" + url + ", "
         + "options=" + options
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GiftCertificate) {
      GiftCertificate that = (GiftCertificate) o;
      // id is compared first without a null check, because the constructor guarantees it is set;
      // the remaining properties use the rule that null matches only null.
      return (this.id.equals(that.id()))
           && ((this.currencyCode == null) ? (that.currencyCode() == null) : this.currencyCode.equals(that.currencyCode()))
           && ((this.imageUrl == null) ? (that.imageUrl() == null) : this.imageUrl.equals(that.imageUrl()))
           && ((this.unusedBalances == null) ? (that.unusedBalances() == null) : this.unusedBalances.equals(that.unusedBalances()))
           && ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
           && ((this.options == null) ? (that.options() == null) : this.options.equals(that.options()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // id always contributes its real String hash, while each null optional property XORs in 0
    // after the multiply.
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= (currencyCode == null) ? 0 : this.currencyCode.hashCode();
    h *= 1000003;
    h ^= (imageUrl == null) ? 0 : this.imageUrl.hashCode();
    h *= 1000003;
    h ^= (unusedBalances == null) ? 0 : this.unusedBalances.hashCode();
    h *= 1000003;
    h ^= (url == null) ? 0 : this.url.hashCode();
    h *= 1000003;
    h ^= (options == null) ? 0 : this.options.hashCode();
    return h;
  }

  static final class Builder extends GiftCertificate.Builder {
    private String id;
    private String currencyCode;
    private String imageUrl;
    private String unusedBalances;
    private String url;
    private ArrayList<GiftCertificateOption> options;
    Builder() {
    }
    /**
     * Copies all six values, including the id, so build() succeeds on a copy of any instance whose
     * id() is non-null.
     */
    Builder(GiftCertificate source) {
      this.id = source.id();
      this.currencyCode = source.currencyCode();
      this.imageUrl = source.imageUrl();
      this.unusedBalances = source.unusedBalances();
      this.url = source.url();
      this.options = source.options();
    }
    /**
     * Null is accepted here, but build() will then fail with IllegalStateException.
     */
    @Override
    public GiftCertificate.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public GiftCertificate.Builder currencyCode(@Nullable String currencyCode) {
      this.currencyCode = currencyCode;
      return this;
    }
    @Override
    public GiftCertificate.Builder imageUrl(@Nullable String imageUrl) {
      this.imageUrl = imageUrl;
      return this;
    }
    @Override
    public GiftCertificate.Builder unusedBalances(@Nullable String unusedBalances) {
      this.unusedBalances = unusedBalances;
      return this;
    }
    @Override
    public GiftCertificate.Builder url(@Nullable String url) {
      this.url = url;
      return this;
    }
    /**
     * Stores the caller's list itself, so later edits to that list affect the built value.
     */
    @Override
    public GiftCertificate.Builder options(@Nullable ArrayList<GiftCertificateOption> options) {
      this.options = options;
      return this;
    }
    @Override
    public GiftCertificate build() {
      // With id unset, the message becomes "Missing required properties: id", and the
      // IllegalStateException is thrown before the constructor's NullPointerException check can
      // run.
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The other five properties pass through unchecked and may be null.
      return new AutoValue_GiftCertificate(
          this.id,
          this.currencyCode,
          this.imageUrl,
          this.unusedBalances,
          this.url,
          this.options);
    }
  }

}
