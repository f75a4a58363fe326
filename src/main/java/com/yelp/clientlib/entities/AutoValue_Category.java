/*
 * Holds a category as an immutable pair of required strings, alias and name, created through the
 * nested Builder, whose build() reports any missing ones before the private constructor runs;
 * equals and hashCode use both fields in the same order.
 */
package com.yelp.clientlib.entities;

final class AutoValue_Category extends Category {

  private final String alias;
  private final String name;

  private AutoValue_Category(
      String alias,
      String name) {
    if (alias == null) {
      throw new NullPointerException("Null alias");
    }
    this.alias = alias;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
  }

  /**
   * Alias of the category.
   */
  @Override
  public String alias() {
    return alias;
  }

  /**
   * Name of the category.
   */
  @Override
  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return "Category{"
        + "alias=" + alias + ", "
        + "name=" + name
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Category) {
      Category that = (Category) o;
      // Neither field can be null here, so both compare directly; any Category with the same alias
      // and name is equal.
      return (this.alias.equals(that.alias()))
           && (this.name.equals(that.name()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With two fields the result is ((1000003 ^ alias hash) * 1000003) ^ name hash, in wrapping
    // int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= this.alias.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    return h;
  }

  static final class Builder extends Category.Builder {
    private String alias;
    private String name;
    Builder() {
    }
    Builder(Category source) {
      this.alias = source.alias();
      this.name = source.name();
    }
    @Override
    public Category.Builder alias(String alias) {
      this.alias = alias;
      return this;
    }
    @Override
    public Category.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public Category build() {
      // With neither set the message reads Missing required properties: alias name.
      String missing = "";
      if (this.alias == null) {
        missing += " alias";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Category(
          this.alias,
          this.name);
    }
  }

}
