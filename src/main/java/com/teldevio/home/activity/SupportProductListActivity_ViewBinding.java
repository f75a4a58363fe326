/*
 * Connects the four row fields of SupportProductListActivity to views in its layout and later
 * clears them. The one-argument constructor searches the window's decor view; the two-argument one
 * looks each id up under the given root, and findRequiredViewAsType throws if a view is missing or
 * has the wrong type. unbind nulls all four fields and may be called only once, since the stored
 * target is the marker that the bindings are still live.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SupportProductListActivity_ViewBinding implements Unbinder {
  private SupportProductListActivity target;

  @UiThread
  public SupportProductListActivity_ViewBinding(SupportProductListActivity target) {
    // Using the decor view means setContentView must already have run, or every lookup below
    // fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SupportProductListActivity_ViewBinding(SupportProductListActivity target, View source) {
    this.target = target;

    // The field description string appears only in the exception raised when a view cannot be
    // found or cast.
    target.support_item_sprite = Utils.findRequiredViewAsType(source, R.id.support_item_sprite, "field 'support_item_sprite'", RelativeLayout.class);
    target.support_item_spark = Utils.findRequiredViewAsType(source, R.id.support_item_spark, "field 'support_item_spark'", RelativeLayout.class);
    target.support_item_whisperer = Utils.findRequiredViewAsType(source, R.id.support_item_whisperer, "field 'support_item_whisperer'", RelativeLayout.class);
    target.support_item_pixie = Utils.findRequiredViewAsType(source, R.id.support_item_pixie, "field 'support_item_pixie'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupportProductListActivity target = this.target;
    // A repeated unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so unbind still counts as done even
    // though the nulling comes after.
    this.target = null;

    target.support_item_sprite = null;
    target.support_item_spark = null;
    target.support_item_whisperer = null;
    target.support_item_pixie = null;
  }
}
