/*
 * Fills the eight string-array fields of a ZoneDetailsSelectImageActivity from its resources. The
 * activity-only constructor passes the activity itself as the Context, and the deprecated View
 * constructor passes the view's context. Both end in the Context constructor, which reads each
 * array by resource id. unbind does nothing, because only arrays are assigned and no target is
 * kept.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.teldevio.home.R;

public class ZoneDetailsSelectImageActivity_ViewBinding implements Unbinder {
  @UiThread
  public ZoneDetailsSelectImageActivity_ViewBinding(ZoneDetailsSelectImageActivity target) {
    // An Activity is a Context, so the activity itself serves as the resource source.
    this(target, target);
  }

  @Deprecated
  @UiThread
  public ZoneDetailsSelectImageActivity_ViewBinding(ZoneDetailsSelectImageActivity target,
      View source) {
    this(target, source.getContext());
  }

  @UiThread
  public ZoneDetailsSelectImageActivity_ViewBinding(ZoneDetailsSelectImageActivity target,
      Context context) {
    Resources res = context.getResources();
    target.plant_name = res.getStringArray(R.array.plantTypes);
    target.plant_text = res.getStringArray(R.array.plantContext);
    target.soil_name = res.getStringArray(R.array.soilTypes);
    target.soil_text = res.getStringArray(R.array.soilContext);
    target.sprinkler_name = res.getStringArray(R.array.sprinklerTypes);
    target.sprinkler_text = res.getStringArray(R.array.sprinklerContext);
    target.recipeType_name = res.getStringArray(R.array.recipeTypes);
    target.recipeType_text = res.getStringArray(R.array.recipeContext);
  }

  /**
   * Nothing to clear: the string arrays stay on the activity and no reference to it is stored
   * here.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
