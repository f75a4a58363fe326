/*
 * Stores eight properties as an immutable value: formatted and numeric prices, a quantity-limit
 * flag, a remaining count, a purchase URL and a title, each of which may be null. The nested
 * Builder collects them, and its build() passes them unchecked to the private constructor. equals
 * and hashCode go over the same eight properties in the same order, treating null as matching only
 * null and hashing it as 0.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

final class AutoValue_DealOption extends DealOption {

  private final String formattedOriginalPrice;
  private final String formattedPrice;
  /**
   * Boxed, so an absent value stays null instead of defaulting to false.
   */
  private final Boolean isQuantityLimited;
  /**
   * originalPrice and price are Integer values, while formattedOriginalPrice and formattedPrice
   * are separate strings; nothing here ties a string to its number, so the two can disagree.
   */
  private final Integer originalPrice;
  private final Integer price;
  private final String purchaseUrl;
  private final Integer remainingCount;
  private final String title;

  /**
   * Stores each argument as given with no null or range checks, so zero or negative prices and
   * counts are kept unchanged.
   */
  private AutoValue_DealOption(
      @Nullable String formattedOriginalPrice,
      @Nullable String formattedPrice,
      @Nullable Boolean isQuantityLimited,
      @Nullable Integer originalPrice,
      @Nullable Integer price,
      @Nullable String purchaseUrl,
      @Nullable Integer remainingCount,
      @Nullable String title) {
    this.formattedOriginalPrice = formattedOriginalPrice;
    this.formattedPrice = formattedPrice;
    this.isQuantityLimited = isQuantityLimited;
    this.originalPrice = originalPrice;
    this.price = price;
    this.purchaseUrl = purchaseUrl;
    this.remainingCount = remainingCount;
    this.title = title;
  }

  @Nullable
  @Override
  public String formattedOriginalPrice() {
    return formattedOriginalPrice;
  }

  @Nullable
  @Override
  public String formattedPrice() {
    return formattedPrice;
  }

  @Nullable
  @Override
  public Boolean isQuantityLimited() {
    return isQuantityLimited;
  }

  @Nullable
  @Override
  public Integer originalPrice() {
    return originalPrice;
  }

  @Nullable
  @Override
  public Integer price() {
    return price;
  }

  @Nullable
  @Override
  public String purchaseUrl() {
    return purchaseUrl;
  }

  @Nullable
  @Override
  public Integer remainingCount() {
    // Only stored and returned; nothing here checks it against isQuantityLimited.
    return remainingCount;
  }

  @Nullable
  @Override
  public String title() {
    return title;
  }

  @Override
  public String toString() {
    // Unset properties print as null, for example "price=null".
    return "DealOption{"
         + "formattedOriginalPrice=" + formattedOriginalPrice + ", "
         + "formattedPrice=" + formattedPrice + ", "
         + "isQuantityLimited=" + isQuantityLimited + ", "
         + "originalPrice=" + originalPrice + ", "
         + "price=" + price + ", "
         + "purchaseUrl=" + purchaseUrl + ", "
         + "remainingCount=" + remainingCount + ", "
         + "title=" + title
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any DealOption implementation, reading its values through the accessors.
    if (o instanceof DealOption) {
      DealOption that = (DealOption) o;
      return ((this.formattedOriginalPrice == null) ? (that.formattedOriginalPrice() == null) : this.formattedOriginalPrice.equals(that.formattedOriginalPrice()))
           && ((this.formattedPrice == null) ? (that.formattedPrice() == null) : this.formattedPrice.equals(that.formattedPrice()))
           && ((this.isQuantityLimited == null) ? (that.isQuantityLimited() == null) : this.isQuantityLimited.equals(that.isQuantityLimited()))
           && ((this.originalPrice == null) ? (that.originalPrice() == null) : this.originalPrice.equals(that.originalPrice()))
           && ((this.price == null) ? (that.price() == null) : this.price.equals(that.price()))
           && ((this.purchaseUrl == null) ? (that.purchaseUrl() == null) : this.purchaseUrl.equals(that.purchaseUrl()))
           && ((this.remainingCount == null) ? (that.remainingCount() == null) : this.remainingCount.equals(that.remainingCount()))
           && ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Null contributes 0, so an option with remainingCount null and one with remainingCount 0 hash
    // the same, because Integer 0 hashes to 0; equals still tells them apart.
    int h = 1;
    h *= 1000003;
    h ^= (formattedOriginalPrice == null) ? 0 : this.formattedOriginalPrice.hashCode();
    h *= 1000003;
    h ^= (formattedPrice == null) ? 0 : this.formattedPrice.hashCode();
    h *= 1000003;
    h ^= (isQuantityLimited == null) ? 0 : this.isQuantityLimited.hashCode();
    h *= 1000003;
    h ^= (originalPrice == null) ? 0 : this.originalPrice.hashCode();
    h *= 1000003;
    h ^= (price == null) ? 0 : this.price.hashCode();
    h *= 1000003;
    h ^= (purchaseUrl == null) ? 0 : this.purchaseUrl.hashCode();
    h *= 1000003;
    h ^= (remainingCount == null) ? 0 : this.remainingCount.hashCode();
    h *= 1000003;
    // title is mixed in last, after seven rounds of multiplying by 1000003; int overflow simply
    // wraps.
    h ^= (title == null) ? 0 : this.title.hashCode();
    return h;
  }

  static final class Builder extends DealOption.Builder {
    private String formattedOriginalPrice;
    private String formattedPrice;
    private Boolean isQuantityLimited;
    private Integer originalPrice;
    private Integer price;
    private String purchaseUrl;
    private Integer remainingCount;
    private String title;
    /**
     * Leaves every property null until a setter is called.
     */
    Builder() {
    }
    /**
     * Copies all eight values from an existing option, which gives a starting point for building a
     * changed copy.
     */
    Builder(DealOption source) {
      this.formattedOriginalPrice = source.formattedOriginalPrice();
      this.formattedPrice = source.formattedPrice();
      this.isQuantityLimited = source.isQuantityLimited();
      this.originalPrice = source.originalPrice();
      this.price = source.price();
      this.purchaseUrl = source.purchaseUrl();
      this.remainingCount = source.remainingCount();
      this.title = source.title();
    }
    /**
     * Setters accept null, replace any earlier value and return this builder for chaining.
     */
    @Override
    public DealOption.Builder formattedOriginalPrice(@Nullable String formattedOriginalPrice) {
      this.formattedOriginalPrice = formattedOriginalPrice;
      return this;
    }
    @Override
    public DealOption.Builder formattedPrice(@Nullable String formattedPrice) {
      this.formattedPrice = formattedPrice;
      return this;
    }
    @Override
    public DealOption.Builder isQuantityLimited(@Nullable Boolean isQuantityLimited) {
      this.isQuantityLimited = isQuantityLimited;
      return this;
    }
    @Override
    public DealOption.Builder originalPrice(@Nullable Integer originalPrice) {
      this.originalPrice = originalPrice;
      return this;
    }
    @Override
    public DealOption.Builder price(@Nullable Integer price) {
      this.price = price;
      return this;
    }
    @Override
    public DealOption.Builder purchaseUrl(@Nullable String purchaseUrl) {
      this.purchaseUrl = purchaseUrl;
      return this;
    }
    @Override
    public DealOption.Builder remainingCount(@Nullable Integer remainingCount) {
      this.remainingCount = remainingCount;
      return this;
    }
    @Override
    public DealOption.Builder title(@Nullable String title) {
      this.title = title;
      return this;
    }
    /**
     * Never throws, because no property is required; the built option holds whatever values were
     * last set.
     */
    @Override
    public DealOption build() {
      return new AutoValue_DealOption(
          this.formattedOriginalPrice,
          this.formattedPrice,
          this.isQuantityLimited,
          this.originalPrice,
          this.price,
          this.purchaseUrl,
          this.remainingCount,
          this.title);
    }
  }

}
