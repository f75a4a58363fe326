/*
 * Declares no members; being Serializable lets it sit inside a serializable Review.
 */
package com.yelp.clientlib.entities;

import java.io.Serializable;

public abstract class User implements Serializable {
}
