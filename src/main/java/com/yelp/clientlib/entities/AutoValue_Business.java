/*
 * Holds one business record as an immutable value with two required strings, id and name, and
 * twenty-four optional fields that may be null. Records are made through the nested Builder:
 * callers set properties in any order through chained setters, then build() checks that id and
 * name are present and passes every value to the private constructor. The Builder's copy
 * constructor reads every accessor of an existing Business, so a record can be rebuilt with a few
 * fields changed. equals, hashCode and toString all walk the same twenty-six fields in the same
 * order, so records with equal field values compare equal and hash alike.
 */
package com.yelp.clientlib.entities;

import com.yelp.clientlib.annotation.Nullable;

import java.util.ArrayList;

/**
 * Business supplies the abstract accessors and the Builder type overridden here; because the
 * constructor is private, only code in this class, in practice Builder.build(), creates instances.
 */
final class AutoValue_Business extends Business {

  /**
   * Required: the constructor rejects null, so equals, hashCode and toString use id and name
   * without null checks.
   */
  private final String id;
  private final String name;
  /**
   * This and every field below may be null; list fields hold the very ArrayList passed in, not a
   * copy, so the accessors hand back that same list object.
   */
  private final ArrayList<Category> categories;
  private final String displayPhone;
  private final Double distance;
  private final String eat24Url;
  private final String imageUrl;
  private final Boolean isClaimed;
  private final Boolean isClosed;
  private final String menuProvider;
  private final Long menuDateUpdated;
  private final String mobileUrl;
  private final String phone;
  private final String reservationUrl;
  private final Integer reviewCount;
  private final String snippetImageUrl;
  private final String snippetText;
  private final String url;
  private final ArrayList<Deal> deals;
  private final ArrayList<GiftCertificate> giftCertificates;
  private final Location location;
  private final Double rating;
  private final String ratingImgUrl;
  private final String ratingImgUrlLarge;
  private final String ratingImgUrlSmall;
  private final ArrayList<Review> reviews;

  /**
   * Parameter order must match the argument order in Builder.build(), because many neighbours
   * share a type: swapping ratingImgUrl and ratingImgUrlLarge, for example, would still compile
   * but store each URL in the other's slot.
   */
  private AutoValue_Business(
      String id,
      String name,
      @Nullable ArrayList<Category> categories,
      @Nullable String displayPhone,
      @Nullable Double distance,
      @Nullable String eat24Url,
      @Nullable String imageUrl,
      @Nullable Boolean isClaimed,
      @Nullable Boolean isClosed,
      @Nullable String menuProvider,
      @Nullable Long menuDateUpdated,
      @Nullable String mobileUrl,
      @Nullable String phone,
      @Nullable String reservationUrl,
      @Nullable Integer reviewCount,
      @Nullable String snippetImageUrl,
      @Nullable String snippetText,
      @Nullable String url,
      @Nullable ArrayList<Deal> deals,
      @Nullable ArrayList<GiftCertificate> giftCertificates,
      @Nullable Location location,
      @Nullable Double rating,
      @Nullable String ratingImgUrl,
      @Nullable String ratingImgUrlLarge,
      @Nullable String ratingImgUrlSmall,
      @Nullable ArrayList<Review> reviews) {
    // Fails fast on a null id; build() rejects this case earlier with an IllegalStateException, so
    // when going through the Builder this exception is not reached.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    // Same rule as for id; name must be non-null for equals and hashCode, which call its methods
    // directly.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    // Optional values are stored as given with no check, so null stays null and an empty list
    // stays an empty list.
    this.categories = categories;
    this.displayPhone = displayPhone;
    this.distance = distance;
    this.eat24Url = eat24Url;
    this.imageUrl = imageUrl;
    this.isClaimed = isClaimed;
    this.isClosed = isClosed;
    this.menuProvider = menuProvider;
    this.menuDateUpdated = menuDateUpdated;
    this.mobileUrl = mobileUrl;
    this.phone = phone;
    this.reservationUrl = reservationUrl;
    this.reviewCount = reviewCount;
    this.snippetImageUrl = snippetImageUrl;
    this.snippetText = snippetText;
    this.url = url;
    this.deals = deals;
    this.giftCertificates = giftCertificates;
    this.location = location;
    this.rating = rating;
    this.ratingImgUrl = ratingImgUrl;
    this.ratingImgUrlLarge = ratingImgUrlLarge;
    this.ratingImgUrlSmall = ratingImgUrlSmall;
    this.reviews = reviews;
  }

  /**
   * Unique business id.
   */
  @Override
  public String id() {
    return id;
  }

  /**
   * Name of the business.
   */
  @Override
  public String name() {
    return name;
  }

  /**
   * The list of category objects for this business.
   */
  @Nullable
  @Override
  public ArrayList<Category> categories() {
    return categories;
  }

  /**
   * Phone number formatted for display.
   */
  @Nullable
  @Override
  public String displayPhone() {
    return displayPhone;
  }

  /**
   * Distance between the user and this business.
   */
  @Nullable
  @Override
  public Double distance() {
    return distance;
  }

  /**
   * A link to Eat24.com for this business.
   */
  @Nullable
  @Override
  public String eat24Url() {
    return eat24Url;
  }

  /**
   * URL to a business photo.
   */
  @Nullable
  @Override
  public String imageUrl() {
    return imageUrl;
  }

  /**
   * Does the business own its Yelp listing.
   */
  @Nullable
  @Override
  public Boolean isClaimed() {
    return isClaimed;
  }

  /**
   * Is this business closed.
   */
  @Nullable
  @Override
  public Boolean isClosed() {
    return isClosed;
  }

  /**
   * The provider for the menu.
   */
  @Nullable
  @Override
  public String menuProvider() {
    return menuProvider;
  }

  /**
   * Date the menu was last updated.
   */
  @Nullable
  @Override
  public Long menuDateUpdated() {
    return menuDateUpdated;
  }

  /**
   * URL for mobile version of business's page on Yelp.
   */
  @Nullable
  @Override
  public String mobileUrl() {
    return mobileUrl;
  }

  /**
   * Phone number.
   */
  @Nullable
  @Override
  public String phone() {
    return phone;
  }

  /**
   * A link to a reservation for this business.
   */
  @Nullable
  @Override
  public String reservationUrl() {
    return reservationUrl;
  }

  /**
   * Number of reviews.
   */
  @Nullable
  @Override
  public Integer reviewCount() {
    return reviewCount;
  }

  /**
   * URL to the snippet image for this business.
   */
  @Nullable
  @Override
  public String snippetImageUrl() {
    return snippetImageUrl;
  }

  /**
   * Snippet text for this business.
   */
  @Nullable
  @Override
  public String snippetText() {
    return snippetText;
  }

  /**
   * URL for business page on Yelp.
   */
  @Nullable
  @Override
  public String url() {
    return url;
  }

  /**
   * The list of deal objects for this business.
   */
  @Nullable
  @Override
  public ArrayList<Deal> deals() {
    return deals;
  }

  /**
   * The list of gift certificate objects for this business.
   */
  @Nullable
  @Override
  public ArrayList<GiftCertificate> giftCertificates() {
    return giftCertificates;
  }

  /**
   * Location data for the business.
   */
  @Nullable
  @Override
  public Location location() {
    return location;
  }

  /**
   * Rating for this business.
   */
  @Nullable
  @Override
  public Double rating() {
    return rating;
  }

  /**
   * URL to star rating image for this business (size = regular).
   */
  @Nullable
  @Override
  public String ratingImgUrl() {
    return ratingImgUrl;
  }

  /**
   * URL to star rating image for this business (size = large).
   */
  @Nullable
  @Override
  public String ratingImgUrlLarge() {
    return ratingImgUrlLarge;
  }

  /**
   * URL to star rating image for this business (size = small).
   */
  @Nullable
  @Override
  public String ratingImgUrlSmall() {
    return ratingImgUrlSmall;
  }

  /**
   * The list of reviews objects for this business.
   */
  @Nullable
  @Override
  public ArrayList<Review> reviews() {
    return reviews;
  }

  /**
   * Prints every field as name=value in declaration order, separated by commas; a null field
   * prints as the text null and lists use their own toString, e.g. Business{id=a, name=b,
   * categories=null, ...}.
   */
  @Override
  public String toString() {
    return "Business{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "categories=" + categories + ", "
        + "displayPhone=" + displayPhone + ", "
        + "distance=" + distance + ", "
        + "eat24Url=" + eat24Url + ", "
        + "imageUrl=" + imageUrl + ", "
        + "isClaimed=" + isClaimed + ", "
        + "isClosed=" + isClosed + ", "
        + "menuProvider=" + menuProvider + ", "
        + "menuDateUpdated=" + menuDateUpdated + ", "
        + "mobileUrl=" + mobileUrl + ", "
        + "phone=" + phone + ", "
        + "reservationUrl=" + reservationUrl + ", "
        + "reviewCount=" + reviewCount + ", "
        + "snippetImageUrl=" + snippetImageUrl + ", "
        + "snippetText=" + snippetText + ", "
        + "url=" + url + ", "
        + "deals=" + deals + ", "
        + "giftCertificates=" + giftCertificates + ", "
        + "location=" + location + ", "
        + "rating=" + rating + ", "
        + "ratingImgUrl=" + ratingImgUrl + ", "
        + "ratingImgUrlLarge=" + ratingImgUrlLarge + ", "
        + "ratingImgUrlSmall=" + ratingImgUrlSmall + ", "
        + "reviews=" + reviews
        + "}";
  }

  /**
   * Accepts any Business, not only this class, and reads the other side through its accessors, so
   * a different Business subclass holding the same values compares equal.
   */
  @Override
  public boolean equals(Object o) {
    // Same reference short-circuits the twenty-six field comparisons.
    if (o == this) {
      return true;
    }
    // instanceof is false for null, so equals(null) falls through to false.
    if (o instanceof Business) {
      Business that = (Business) o;
      // id and name are compared directly because this side never holds null for them; each
      // optional field matches when both sides are null or when this side's equals accepts the
      // other value, so distance 1.5 against null is unequal.
      return (this.id.equals(that.id()))
           && (this.name.equals(that.name()))
           && (this.categories == null ? that.categories() == null : this.categories.equals(that.categories()))
           && (this.displayPhone == null ? that.displayPhone() == null : this.displayPhone.equals(that.displayPhone()))
           && (this.distance == null ? that.distance() == null : this.distance.equals(that.distance()))
           && (this.eat24Url == null ? that.eat24Url() == null : this.eat24Url.equals(that.eat24Url()))
           && (this.imageUrl == null ? that.imageUrl() == null : this.imageUrl.equals(that.imageUrl()))
           && (this.isClaimed == null ? that.isClaimed() == null : this.isClaimed.equals(that.isClaimed()))
           && (this.isClosed == null ? that.isClosed() == null : this.isClosed.equals(that.isClosed()))
           && (this.menuProvider == null ? that.menuProvider() == null : this.menuProvider.equals(that.menuProvider()))
           && (this.menuDateUpdated == null ? that.menuDateUpdated() == null : this.menuDateUpdated.equals(that.menuDateUpdated()))
           && (this.mobileUrl == null ? that.mobileUrl() == null : this.mobileUrl.equals(that.mobileUrl()))
           && (this.phone == null ? that.phone() == null : this.phone.equals(that.phone()))
           && (this.reservationUrl == null ? that.reservationUrl() == null : this.reservationUrl.equals(that.reservationUrl()))
           && (this.reviewCount == null ? that.reviewCount() == null : this.reviewCount.equals(that.reviewCount()))
           && (this.snippetImageUrl == null ? that.snippetImageUrl() == null : this.snippetImageUrl.equals(that.snippetImageUrl()))
           && (this.snippetText == null ? that.snippetText() == null : this.snippetText.equals(that.snippetText()))
           && (this.url == null ? that.url() == null : this.url.equals(that.url()))
           && (this.deals == null ? that.deals() == null : this.deals.equals(that.deals()))
           && (this.giftCertificates == null ? that.giftCertificates() == null : this.giftCertificates.equals(that.giftCertificates()))
           && (this.location == null ? that.location() == null : this.location.equals(that.location()))
           && (this.rating == null ? that.rating() == null : this.rating.equals(that.rating()))
           && (this.ratingImgUrl == null ? that.ratingImgUrl() == null : this.ratingImgUrl.equals(that.ratingImgUrl()))
           && (this.ratingImgUrlLarge == null ? that.ratingImgUrlLarge() == null : this.ratingImgUrlLarge.equals(that.ratingImgUrlLarge()))
           && (this.ratingImgUrlSmall == null ? that.ratingImgUrlSmall() == null : this.ratingImgUrlSmall.equals(that.ratingImgUrlSmall()))
           && (this.reviews == null ? that.reviews() == null : this.reviews.equals(that.reviews()));
    }
    // Anything that is not a Business, including null, is unequal.
    return false;
  }

  /**
   * Folds fields in the same order as equals: multiply the running value by 1000003, then XOR in
   * the field's hash. From h = 1, a first field hashing to 5 gives 1 * 1000003 = 1000003, then
   * 1000003 ^ 5 = 1000006; later multiplications overflow and wrap, which Java int arithmetic
   * defines, so the result is repeatable.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // No null check needed, since the constructor guarantees id is present.
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    // A null optional field contributes 0, consistent with equals treating two nulls as equal.
    h ^= (categories == null) ? 0 : this.categories.hashCode();
    h *= 1000003;
    h ^= (displayPhone == null) ? 0 : this.displayPhone.hashCode();
    h *= 1000003;
    h ^= (distance == null) ? 0 : this.distance.hashCode();
    h *= 1000003;
    h ^= (eat24Url == null) ? 0 : this.eat24Url.hashCode();
    h *= 1000003;
    h ^= (imageUrl == null) ? 0 : this.imageUrl.hashCode();
    h *= 1000003;
    h ^= (isClaimed == null) ? 0 : this.isClaimed.hashCode();
    h *= 1000003;
    h ^= (isClosed == null) ? 0 : this.isClosed.hashCode();
    h *= 1000003;
    h ^= (menuProvider == null) ? 0 : this.menuProvider.hashCode();
    h *= 1000003;
    h ^= (menuDateUpdated == null) ? 0 : this.menuDateUpdated.hashCode();
    h *= 1000003;
    h ^= (mobileUrl == null) ? 0 : this.mobileUrl.hashCode();
    h *= 1000003;
    h ^= (phone == null) ? 0 : this.phone.hashCode();
    h *= 1000003;
    h ^= (reservationUrl == null) ? 0 : this.reservationUrl.hashCode();
    h *= 1000003;
    h ^= (reviewCount == null) ? 0 : this.reviewCount.hashCode();
    h *= 1000003;
    h ^= (snippetImageUrl == null) ? 0 : this.snippetImageUrl.hashCode();
    h *= 1000003;
    h ^= (snippetText == null) ? 0 : this.snippetText.hashCode();
    h *= 1000003;
    h ^= (url == null) ? 0 : this.url.hashCode();
    h *= 1000003;
    h ^= (deals == null) ? 0 : this.deals.hashCode();
    h *= 1000003;
    h ^= (giftCertificates == null) ? 0 : this.giftCertificates.hashCode();
    h *= 1000003;
    h ^= (location == null) ? 0 : this.location.hashCode();
    h *= 1000003;
    h ^= (rating == null) ? 0 : this.rating.hashCode();
    h *= 1000003;
    h ^= (ratingImgUrl == null) ? 0 : this.ratingImgUrl.hashCode();
    h *= 1000003;
    h ^= (ratingImgUrlLarge == null) ? 0 : this.ratingImgUrlLarge.hashCode();
    h *= 1000003;
    h ^= (ratingImgUrlSmall == null) ? 0 : this.ratingImgUrlSmall.hashCode();
    h *= 1000003;
    // Last field; adding a field means extending equals, toString, the constructor and this chain
    // together, or equal records could hash differently.
    h ^= (reviews == null) ? 0 : this.reviews.hashCode();
    return h;
  }

  /**
   * Mutable collector of property values; each setter overwrites its slot and returns this so
   * calls chain, and nothing is validated until build().
   */
  static final class Builder extends Business.Builder {
    /**
     * All slots start as null, so any property never set stays null in the built record.
     */
    private String id;
    private String name;
    private ArrayList<Category> categories;
    private String displayPhone;
    private Double distance;
    private String eat24Url;
    private String imageUrl;
    private Boolean isClaimed;
    private Boolean isClosed;
    private String menuProvider;
    private Long menuDateUpdated;
    private String mobileUrl;
    private String phone;
    private String reservationUrl;
    private Integer reviewCount;
    private String snippetImageUrl;
    private String snippetText;
    private String url;
    private ArrayList<Deal> deals;
    private ArrayList<GiftCertificate> giftCertificates;
    private Location location;
    private Double rating;
    private String ratingImgUrl;
    private String ratingImgUrlLarge;
    private String ratingImgUrlSmall;
    private ArrayList<Review> reviews;
    /**
     * Empty start; id and name must be set before build() succeeds.
     */
    Builder() {
    }
    /**
     * Copies every property from an existing Business through its accessors; list fields are taken
     * as the same list objects the source returns.
     */
    Builder(Business source) {
      this.id = source.id();
      this.name = source.name();
      this.categories = source.categories();
      this.displayPhone = source.displayPhone();
      this.distance = source.distance();
      this.eat24Url = source.eat24Url();
      this.imageUrl = source.imageUrl();
      this.isClaimed = source.isClaimed();
      this.isClosed = source.isClosed();
      this.menuProvider = source.menuProvider();
      this.menuDateUpdated = source.menuDateUpdated();
      this.mobileUrl = source.mobileUrl();
      this.phone = source.phone();
      this.reservationUrl = source.reservationUrl();
      this.reviewCount = source.reviewCount();
      this.snippetImageUrl = source.snippetImageUrl();
      this.snippetText = source.snippetText();
      this.url = source.url();
      this.deals = source.deals();
      this.giftCertificates = source.giftCertificates();
      this.location = source.location();
      this.rating = source.rating();
      this.ratingImgUrl = source.ratingImgUrl();
      this.ratingImgUrlLarge = source.ratingImgUrlLarge();
      this.ratingImgUrlSmall = source.ratingImgUrlSmall();
      this.reviews = source.reviews();
    }
    /**
     * Setters accept null without complaint; for id and name that only surfaces later as the
     * build() failure.
     */
    @Override
    public Business.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public Business.Builder name(String name) {
      this.name = name;
      return this;
    }
    /**
     * Stores the list reference as given; the built record returns that same list from
     * categories().
     */
    @Override
    public Business.Builder categories(ArrayList<Category> categories) {
      this.categories = categories;
      return this;
    }
    @Override
    public Business.Builder displayPhone(String displayPhone) {
      this.displayPhone = displayPhone;
      return this;
    }
    @Override
    public Business.Builder distance(Double distance) {
      this.distance = distance;
      return this;
    }
    @Override
    public Business.Builder eat24Url(String eat24Url) {
      this.eat24Url = eat24Url;
      return this;
    }
    @Override
    public Business.Builder imageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
      return this;
    }
    @Override
    public Business.Builder isClaimed(Boolean isClaimed) {
      this.isClaimed = isClaimed;
      return this;
    }
    @Override
    public Business.Builder isClosed(Boolean isClosed) {
      this.isClosed = isClosed;
      return this;
    }
    @Override
    public Business.Builder menuProvider(String menuProvider) {
      this.menuProvider = menuProvider;
      return this;
    }
    @Override
    public Business.Builder menuDateUpdated(Long menuDateUpdated) {
      this.menuDateUpdated = menuDateUpdated;
      return this;
    }
    @Override
    public Business.Builder mobileUrl(String mobileUrl) {
      this.mobileUrl = mobileUrl;
      return this;
    }
    @Override
    public Business.Builder phone(String phone) {
      this.phone = phone;
      return this;
    }
    @Override
    public Business.Builder reservationUrl(String reservationUrl) {
      this.reservationUrl = reservationUrl;
      return this;
    }
    @Override
    public Business.Builder reviewCount(Integer reviewCount) {
      this.reviewCount = reviewCount;
      return this;
    }
    @Override
    public Business.Builder snippetImageUrl(String snippetImageUrl) {
      this.snippetImageUrl = snippetImageUrl;
      return this;
    }
    @Override
    public Business.Builder snippetText(String snippetText) {
      this.snippetText = snippetText;
      return this;
    }
    @Override
    public Business.Builder url(String url) {
      this.url = url;
      return this;
    }
    @Override
    public Business.Builder deals(ArrayList<Deal> deals) {
      this.deals = deals;
      return this;
    }
    @Override
    public Business.Builder giftCertificates(ArrayList<GiftCertificate> giftCertificates) {
      this.giftCertificates = giftCertificates;
      return this;
    }
    @Override
    public Business.Builder location(Location location) {
      this.location = location;
      return this;
    }
    @Override
    public Business.Builder rating(Double rating) {
      this.rating = rating;
      return this;
    }
    @Override
    public Business.Builder ratingImgUrl(String ratingImgUrl) {
      this.ratingImgUrl = ratingImgUrl;
      return this;
    }
    @Override
    public Business.Builder ratingImgUrlLarge(String ratingImgUrlLarge) {
      this.ratingImgUrlLarge = ratingImgUrlLarge;
      return this;
    }
    @Override
    public Business.Builder ratingImgUrlSmall(String ratingImgUrlSmall) {
      this.ratingImgUrlSmall = ratingImgUrlSmall;
      return this;
    }
    @Override
    public Business.Builder reviews(ArrayList<Review> reviews) {
      this.reviews = reviews;
      return this;
    }
    /**
     * Can be called more than once; each call makes a new record from the current slots, which are
     * not reset, so further setter calls followed by build() give a modified copy.
     */
    @Override
    public Business build() {
      // Collects every missing required name before throwing, each with a leading space: neither
      // set gives Missing required properties: id name, and only name unset gives Missing required
      // properties: name.
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.name == null) {
        missing += " name";
      }
      // Throws before construction, so no record with a null id or name is ever created through
      // the Builder.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Arguments follow the constructor's parameter order one for one.
      return new AutoValue_Business(
          this.id,
          this.name,
          this.categories,
          this.displayPhone,
          this.distance,
          this.eat24Url,
          this.imageUrl,
          this.isClaimed,
          this.isClosed,
          this.menuProvider,
          this.menuDateUpdated,
          this.mobileUrl,
          this.phone,
          this.reservationUrl,
          this.reviewCount,
          this.snippetImageUrl,
          this.snippetText,
          this.url,
          this.deals,
          this.giftCertificates,
          this.location,
          this.rating,
          this.ratingImgUrl,
          this.ratingImgUrlLarge,
          this.ratingImgUrlSmall,
          this.reviews);
    }
  }

}
