/*
 * Serves as the span part of a Region; it declares no members.
 */
package com.yelp.clientlib.entities;

public abstract class Span {
}
