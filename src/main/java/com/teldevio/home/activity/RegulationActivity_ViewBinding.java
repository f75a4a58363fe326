/*
 * Connects RegulationActivity's view fields to the views of a layout, without Android's own lookup
 * in the activity. The constructors look up each annotated view id in the given root and cast it
 * to the field's type, then assign it to the target's field. unbind sets all of those fields back
 * to null and may only be called once.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class RegulationActivity_ViewBinding implements Unbinder {
  private RegulationActivity target;

  @UiThread
  public RegulationActivity_ViewBinding(RegulationActivity target) {
    // Uses the activity window's decor view as the root, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegulationActivity_ViewBinding(RegulationActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of a different type, and the quoted
    // field name appears in that error.
    target.regulation_address = Utils.findRequiredViewAsType(source, R.id.regulation_address, "field 'regulation_address'", TextView.class);
    target.regulation_items = Utils.findRequiredViewAsType(source, R.id.regulation_items, "field 'regulation_items'", GridView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.regulation_scrollview, "field 'scrollView'", ScrollView.class);
    target.day_select = Utils.findRequiredViewAsType(source, R.id.day_select, "field 'day_select'", ImageView.class);
    target.time_select = Utils.findRequiredViewAsType(source, R.id.time_select, "field 'time_select'", ImageView.class);
    target.rain_select = Utils.findRequiredViewAsType(source, R.id.rain_select, "field 'rain_select'", ImageView.class);
    target.max_days_select = Utils.findRequiredViewAsType(source, R.id.max_days_select, "field 'max_days_select'", ImageView.class);
    target.regulation_instruction = Utils.findRequiredViewAsType(source, R.id.regulation_instruction, "field 'regulation_instruction'", TextView.class);
    target.restrictions_show = Utils.findRequiredViewAsType(source, R.id.restrictions_show, "field 'restrictions_show'", LinearLayout.class);
    target.regulation_no_info = Utils.findRequiredViewAsType(source, R.id.regulation_no_info, "field 'regulation_no_info'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegulationActivity target = this.target;
    // A second unbind fails at once, because the first one has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.regulation_address = null;
    target.regulation_items = null;
    target.scrollView = null;
    target.day_select = null;
    target.time_select = null;
    target.rain_select = null;
    target.max_days_select = null;
    target.regulation_instruction = null;
    target.restrictions_show = null;
    target.regulation_no_info = null;
  }
}
