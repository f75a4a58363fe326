/*
 * Connects ActiveWindowActivity's annotated fields to the views of its layout and releases them
 * again, in the form ButterKnife uses for bindings. The constructors look up each view by id in a
 * source view, cast it to the field's type, store it in the target and also load the month names
 * array. unbind then clears the view fields and may be called only once.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class ActiveWindowActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private ActiveWindowActivity target;

  @UiThread
  public ActiveWindowActivity_ViewBinding(ActiveWindowActivity target) {
    // The activity's decor view is the source, so ids are searched in the whole window;
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActiveWindowActivity_ViewBinding(ActiveWindowActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so the layout must contain every one of these ids.
    target.window_one_enabled = Utils.findRequiredViewAsType(source, R.id.window_one_enabled, "field 'window_one_enabled'", RelativeLayout.class);
    target.window_one_start_time = Utils.findRequiredViewAsType(source, R.id.window_one_start_time, "field 'window_one_start_time'", RelativeLayout.class);
    target.window_one_end_time = Utils.findRequiredViewAsType(source, R.id.window_one_end_time, "field 'window_one_end_time'", RelativeLayout.class);
    target.window_two_enabled = Utils.findRequiredViewAsType(source, R.id.window_two_enabled, "field 'window_two_enabled'", RelativeLayout.class);
    target.window_two_start_time = Utils.findRequiredViewAsType(source, R.id.window_two_start_time, "field 'window_two_start_time'", RelativeLayout.class);
    target.window_two_end_time = Utils.findRequiredViewAsType(source, R.id.window_two_end_time, "field 'window_two_end_time'", RelativeLayout.class);
    target.window_months = Utils.findRequiredViewAsType(source, R.id.window_months, "field 'window_months'", RelativeLayout.class);
    target.window_one_start_time_text = Utils.findRequiredViewAsType(source, R.id.window_one_start_time_text, "field 'window_one_start_time_text'", TextView.class);
    target.window_one_end_time_text = Utils.findRequiredViewAsType(source, R.id.window_one_end_time_text, "field 'window_one_end_time_text'", TextView.class);
    target.window_two_start_time_text = Utils.findRequiredViewAsType(source, R.id.window_two_start_time_text, "field 'window_two_start_time_text'", TextView.class);
    target.window_two_end_time_text = Utils.findRequiredViewAsType(source, R.id.window_two_end_time_text, "field 'window_two_end_time_text'", TextView.class);
    target.window_month_text = Utils.findRequiredViewAsType(source, R.id.window_month_text, "field 'window_month_text'", TextView.class);
    target.window_one_enabled_switch = Utils.findRequiredViewAsType(source, R.id.window_one_enabled_switch, "field 'window_one_enabled_switch'", Switch.class);
    target.window_two_enabled_switch = Utils.findRequiredViewAsType(source, R.id.window_two_enabled_switch, "field 'window_two_enabled_switch'", Switch.class);
    // Loaded from resources rather than from a view; onCreate reads the same array again
    // afterwards.
    target.monthData = source.getContext().getResources().getStringArray(R.array.monthType);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveWindowActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; monthData stays set on the activity.
    target.window_one_enabled = null;
    target.window_one_start_time = null;
    target.window_one_end_time = null;
    target.window_two_enabled = null;
    target.window_two_start_time = null;
    target.window_two_end_time = null;
    target.window_months = null;
    target.window_one_start_time_text = null;
    target.window_one_end_time_text = null;
    target.window_two_start_time_text = null;
    target.window_two_end_time_text = null;
    target.window_month_text = null;
    target.window_one_enabled_switch = null;
    target.window_two_enabled_switch = null;
  }
}
