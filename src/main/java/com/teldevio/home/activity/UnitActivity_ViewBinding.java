/*
 * Finds the unit row and its two text views under a root view and stores them in UnitActivity's
 * fields; the root is the activity's decor view by default, and unbind nulls the fields again.
 * Each lookup is required and fails with an exception naming the field if the id is missing or the
 * view has another type. A second unbind throws because target is cleared on the first.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class UnitActivity_ViewBinding implements Unbinder {
  private UnitActivity target;

  @UiThread
  public UnitActivity_ViewBinding(UnitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnitActivity_ViewBinding(UnitActivity target, View source) {
    this.target = target;

    target.unit_setting = Utils.findRequiredViewAsType(source, R.id.unit_setting, "field 'unit_setting'", RelativeLayout.class);
    target.unit_text = Utils.findRequiredViewAsType(source, R.id.unit_text, "field 'unit_text'", TextView.class);
    target.unit_desc = Utils.findRequiredViewAsType(source, R.id.unit_desc, "field 'unit_desc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unit_setting = null;
    target.unit_text = null;
    target.unit_desc = null;
  }
}
