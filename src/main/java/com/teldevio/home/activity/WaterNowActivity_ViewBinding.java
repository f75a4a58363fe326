/*
 * Butter Knife binding that fills the activity's six @BindView fields from a view tree and sets
 * them back to null on unbind.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class WaterNowActivity_ViewBinding implements Unbinder {
  private WaterNowActivity target;

  @UiThread
  public WaterNowActivity_ViewBinding(WaterNowActivity target) {
    // Uses the window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WaterNowActivity_ViewBinding(WaterNowActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the field's type, throwing with the quoted
    // field name if the view is missing or of another type.
    target.top_finish_all = Utils.findRequiredViewAsType(source, R.id.top_finish_all, "field 'top_finish_all'", ImageButton.class);
    target.zone_time_minus = Utils.findRequiredViewAsType(source, R.id.zones_time_minus, "field 'zone_time_minus'", ImageButton.class);
    target.zone_time_plus = Utils.findRequiredViewAsType(source, R.id.zones_time_plus, "field 'zone_time_plus'", ImageButton.class);
    target.zones_time_text = Utils.findRequiredViewAsType(source, R.id.zones_time_text, "field 'zones_time_text'", TextView.class);
    target.item_zone_list = Utils.findRequiredViewAsType(source, R.id.item_zone_list, "field 'item_zone_list'", GridView.class);
    target.zones_control_view = Utils.findRequiredViewAsType(source, R.id.zones_control_view, "field 'zones_control_view'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WaterNowActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_finish_all = null;
    target.zone_time_minus = null;
    target.zone_time_plus = null;
    target.zones_time_text = null;
    target.item_zone_list = null;
    target.zones_control_view = null;
  }
}
