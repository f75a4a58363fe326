/*
 * Looks up the five views that SensorCalibrateActivity marks with BindView and assigns them to its
 * fields, then clears them again on unbind. findRequiredViewAsType throws an exception naming the
 * field when an id is missing or a view has the wrong type.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SensorCalibrateActivity_ViewBinding implements Unbinder {
  private SensorCalibrateActivity target;

  @UiThread
  public SensorCalibrateActivity_ViewBinding(SensorCalibrateActivity target) {
    // Uses the activity's whole window decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SensorCalibrateActivity_ViewBinding(SensorCalibrateActivity target, View source) {
    this.target = target;

    target.calibrate_image = Utils.findRequiredViewAsType(source, R.id.calibrate_image, "field 'calibrate_image'", ImageView.class);
    target.relate_next_button = Utils.findRequiredViewAsType(source, R.id.relate_next_button, "field 'relate_next_button'", RelativeLayout.class);
    target.step_buttons = Utils.findRequiredViewAsType(source, R.id.step_button, "field 'step_buttons'", Button.class);
    target.text_instruction = Utils.findRequiredViewAsType(source, R.id.text_instruction, "field 'text_instruction'", TextView.class);
    target.finishButton = Utils.findRequiredViewAsType(source, R.id.top_finish_all, "field 'finishButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorCalibrateActivity target = this.target;
    // Unbinding twice is an error. The target reference is cleared first, so the fields below are
    // nulled only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calibrate_image = null;
    target.relate_next_button = null;
    target.step_buttons = null;
    target.text_instruction = null;
    target.finishButton = null;
  }
}
