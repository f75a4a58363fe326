/*
 * Holds the fields of a deal as an immutable value whose twelve properties may each be null. The
 * nested Builder's build() passes every set or unset value straight to the private constructor
 * without any check. equals and hashCode treat null as a value of its own, so two deals match only
 * when each property is null on both sides or equal on both sides. The options list is stored by
 * reference, so the caller, the builder and the built Deal all share it.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.util.ArrayList;

final class AutoValue_Deal extends Deal {

  private final String additionalRestrictions;
  private final String currencyCode;
  private final String id;
  private final String imageUrl;
  private final String importantRestrictions;
  /**
   * Boxed Boolean, so the value has three states: true, false, or null when not set.
   */
  private final Boolean isPopular;
  /**
   * The list passed to the builder is kept as is and not copied, so changes made to it afterward
   * show up in options(), toString, equals and hashCode of this Deal.
   */
  private final ArrayList<DealOption> options;
  private final Long timeEnd;
  private final Long timeStart;
  private final String title;
  private final String url;
  private final String whatYouGet;

  /**
   * Takes all twelve values in the same order as the fields and stores them without validation;
   * Builder.build() is the only caller.
   */
  private AutoValue_Deal(
      @Nullable String additionalRestrictions,
      @Nullable String currencyCode,
      @Nullable String id,
      @Nullable String imageUrl,
      @Nullable String importantRestrictions,
      @Nullable Boolean isPopular,
      @Nullable ArrayList<DealOption> options,
      @Nullable Long timeEnd,
      @Nullable Long timeStart,
      @Nullable String title,
      @Nullable String url,
      @Nullable String whatYouGet) {
    this.additionalRestrictions = additionalRestrictions;
    this.currencyCode = currencyCode;
    this.id = id;
    this.imageUrl = imageUrl;
    this.importantRestrictions = importantRestrictions;
    this.isPopular = isPopular;
    this.options = options;
    this.timeEnd = timeEnd;
    this.timeStart = timeStart;
    this.title = title;
    this.url = url;
    this.whatYouGet = whatYouGet;
  }

  @Nullable
  @Override
  public String additionalRestrictions() {
    return additionalRestrictions;
  }

  @Nullable
  @Override
  public String currencyCode() {
    return currencyCode;
  }

  @Nullable
  @Override
  public String id() {
    return id;
  }

  @Nullable
  @Override
  public String imageUrl() {
    return imageUrl;
  }

  @Nullable
  @Override
  public String importantRestrictions() {
    return importantRestrictions;
  }

  @Nullable
  @Override
  public Boolean isPopular() {
    return isPopular;
  }

  @Nullable
  @Override
  public ArrayList<DealOption> options() {
    // Returns the stored list itself, so a caller that modifies it also changes this Deal.
    return options;
  }

  @Nullable
  @Override
  public Long timeEnd() {
    return timeEnd;
  }

  @Nullable
  @Override
  public Long timeStart() {
    return timeStart;
  }

  @Nullable
  @Override
  public String title() {
    return title;
  }

  @Nullable
  @Override
  public String url() {
    return url;
  }

  @Nullable
  @Override
  public String whatYouGet() {
    return whatYouGet;
  }

  @Override
  public String toString() {
    // Concatenation prints null for any unset property and uses the list's own toString for
    // options.
    return "Deal{"
         + "additionalRestrictions=" + additionalRestrictions + ", "
         + "currencyCode=" + currencyCode + ", "
         + "id=" + id + ", "
         + "imageUrl=" + imageUrl + ", "
         + "importantRestrictions=" + importantRestrictions + ", "
         + "isPopular=" + isPopular + ", "
         + "options=" + options + ", "
         + "timeEnd=" + timeEnd + ", "
         + "timeStart=" + timeStart + ", "
         + "title=" + title + ", "
         + "url=" + url + ", "
         + "whatYouGet=" + whatYouGet
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Deal implementation and reads its values through the accessor methods rather
    // than its fields.
    if (o instanceof Deal) {
      Deal that = (Deal) o;
      // Each ternary makes the check null-safe: null matches only null, otherwise the field's
      // equals decides. The && chain stops at the first mismatch.
      return ((this.additionalRestrictions == null) ? (that.additionalRestrictions() == null) : this.additionalRestrictions.equals(that.additionalRestrictions()))
           && ((this.currencyCode == null) ? (that.currencyCode() == null) : this.currencyCode.equals(that.currencyCode()))
           && ((this.id == null) ? (that.id() == null) : this.id.equals(that.id()))
           && ((this.imageUrl == null) ? (that.imageUrl() == null) : this.imageUrl.equals(that.imageUrl()))
           && ((this.importantRestrictions == null) ? (that.importantRestrictions() == null) : this.importantRestrictions.equals(that.importantRestrictions()))
           && ((this.isPopular == null) ? (that.isPopular() == null) : this.isPopular.equals(that.isPopular()))
           && ((this.options == null) ? (that.options() == null) : this.options.equals(that.options()))
           && ((this.timeEnd == null) ? (that.timeEnd() == null) : this.timeEnd.equals(that.timeEnd()))
           && ((this.timeStart == null) ? (that.timeStart() == null) : this.timeStart.equals(that.timeStart()))
           && ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()))
           && ((this.url == null) ? (that.url() == null) : this.url.equals(that.url()))
           && ((this.whatYouGet == null) ? (that.whatYouGet() == null) : this.whatYouGet.equals(that.whatYouGet()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each round multiplies the running value by 1000003 and then XORs in the next field's hash,
    // with null counted as 0. Because the multiply comes first, a field's position affects the
    // result.
    h *= 1000003;
    h ^= (additionalRestrictions == null) ? 0 : this.additionalRestrictions.hashCode();
    h *= 1000003;
    h ^= (currencyCode == null) ? 0 : this.currencyCode.hashCode();
    h *= 1000003;
    h ^= (id == null) ? 0 : this.id.hashCode();
    h *= 1000003;
    h ^= (imageUrl == null) ? 0 : this.imageUrl.hashCode();
    h *= 1000003;
    h ^= (importantRestrictions == null) ? 0 : this.importantRestrictions.hashCode();
    h *= 1000003;
    h ^= (isPopular == null) ? 0 : this.isPopular.hashCode();
    h *= 1000003;
    h ^= (options == null) ? 0 : this.options.hashCode();
    h *= 1000003;
    h ^= (timeEnd == null) ? 0 : this.timeEnd.hashCode();
    h *= 1000003;
    h ^= (timeStart == null) ? 0 : this.timeStart.hashCode();
    h *= 1000003;
    h ^= (title == null) ? 0 : this.title.hashCode();
    h *= 1000003;
    h ^= (url == null) ? 0 : this.url.hashCode();
    h *= 1000003;
    h ^= (whatYouGet == null) ? 0 : this.whatYouGet.hashCode();
    // With every field null, no XOR changes anything, and the result is 1000003 to the twelfth
    // power wrapped to a 32-bit int.
    return h;
  }

  static final class Builder extends Deal.Builder {
    private String additionalRestrictions;
    private String currencyCode;
    private String id;
    private String imageUrl;
    private String importantRestrictions;
    private Boolean isPopular;
    private ArrayList<DealOption> options;
    private Long timeEnd;
    private Long timeStart;
    private String title;
    private String url;
    private String whatYouGet;
    /**
     * Starts with every property null; build() accepts that and returns a Deal whose accessors all
     * return null.
     */
    Builder() {
    }
    /**
     * Copies each property from an existing Deal so a caller can change some of them and build a
     * new value; the options list is taken by reference, not copied.
     */
    Builder(Deal source) {
      this.additionalRestrictions = source.additionalRestrictions();
      this.currencyCode = source.currencyCode();
      this.id = source.id();
      this.imageUrl = source.imageUrl();
      this.importantRestrictions = source.importantRestrictions();
      this.isPopular = source.isPopular();
      this.options = source.options();
      this.timeEnd = source.timeEnd();
      this.timeStart = source.timeStart();
      this.title = source.title();
      this.url = source.url();
      this.whatYouGet = source.whatYouGet();
    }
    /**
     * Each setter overwrites the stored value, accepts null to clear it, and returns this builder
     * so calls can be chained.
     */
    @Override
    public Deal.Builder additionalRestrictions(@Nullable String additionalRestrictions) {
      this.additionalRestrictions = additionalRestrictions;
      return this;
    }
    @Override
    public Deal.Builder currencyCode(@Nullable String currencyCode) {
      this.currencyCode = currencyCode;
      return this;
    }
    @Override
    public Deal.Builder id(@Nullable String id) {
      this.id = id;
      return this;
    }
    @Override
    public Deal.Builder imageUrl(@Nullable String imageUrl) {
      this.imageUrl = imageUrl;
      return this;
    }
    @Override
    public Deal.Builder importantRestrictions(@Nullable String importantRestrictions) {
      this.importantRestrictions = importantRestrictions;
      return this;
    }
    @Override
    public Deal.Builder isPopular(@Nullable Boolean isPopular) {
      this.isPopular = isPopular;
      return this;
    }
    @Override
    public Deal.Builder options(@Nullable ArrayList<DealOption> options) {
      this.options = options;
      return this;
    }
    @Override
    public Deal.Builder timeEnd(@Nullable Long timeEnd) {
      this.timeEnd = timeEnd;
      return this;
    }
    @Override
    public Deal.Builder timeStart(@Nullable Long timeStart) {
      this.timeStart = timeStart;
      return this;
    }
    @Override
    public Deal.Builder title(@Nullable String title) {
      this.title = title;
      return this;
    }
    @Override
    public Deal.Builder url(@Nullable String url) {
      this.url = url;
      return this;
    }
    @Override
    public Deal.Builder whatYouGet(@Nullable String whatYouGet) {
      this.whatYouGet = whatYouGet;
      return this;
    }
    /**
     * No property is required, so this never throws and may be called repeatedly, each time
     * producing a separate Deal that shares the same options list.
     */
    @Override
    public Deal build() {
      return new AutoValue_Deal(
          this.additionalRestrictions,
          this.currencyCode,
          this.id,
          this.imageUrl,
          this.importantRestrictions,
          this.isPopular,
          this.options,
          this.timeEnd,
          this.timeStart,
          this.title,
          this.url,
          this.whatYouGet);
    }
  }

}
