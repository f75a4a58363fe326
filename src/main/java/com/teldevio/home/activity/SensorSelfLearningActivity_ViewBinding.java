/*
 * Connects the activity's annotated view fields to the views in its layout and releases them
 * again. The constructor looks up each view by its id within the source view, checks its class and
 * stores it straight into the activity's field, so those fields must stay non-private and in this
 * package. unbind nulls every field and can succeed only once.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SensorSelfLearningActivity_ViewBinding implements Unbinder {
  private SensorSelfLearningActivity target;

  @UiThread
  public SensorSelfLearningActivity_ViewBinding(SensorSelfLearningActivity target) {
    // Uses the window's decor view as the search root so every view in the activity's content can
    // be found; the content view must already be set, which onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SensorSelfLearningActivity_ViewBinding(SensorSelfLearningActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is of another
    // class, and the quoted field name goes into that message. All sixteen lookups follow this
    // pattern, so a layout change that drops or retypes a view fails at bind time rather than
    // later.
    target.self_learning = Utils.findRequiredViewAsType(source, R.id.self_learning, "field 'self_learning'", LinearLayout.class);
    target.self_learning_result = Utils.findRequiredViewAsType(source, R.id.self_learning_result, "field 'self_learning_result'", LinearLayout.class);
    target.self_learning_enabled = Utils.findRequiredViewAsType(source, R.id.self_learning_enabled, "field 'self_learning_enabled'", RelativeLayout.class);
    target.self_learning_progress = Utils.findRequiredViewAsType(source, R.id.self_learning_progress, "field 'self_learning_progress'", RelativeLayout.class);
    target.self_learning_type1 = Utils.findRequiredViewAsType(source, R.id.self_learning_type1, "field 'self_learning_type1'", RelativeLayout.class);
    target.self_learning_type2 = Utils.findRequiredViewAsType(source, R.id.self_learning_type2, "field 'self_learning_type2'", RelativeLayout.class);
    target.self_learning_type3 = Utils.findRequiredViewAsType(source, R.id.self_learning_type3, "field 'self_learning_type3'", RelativeLayout.class);
    target.self_learning_reset = Utils.findRequiredViewAsType(source, R.id.self_learning_reset, "field 'self_learning_reset'", RelativeLayout.class);
    target.sl_progress_text = Utils.findRequiredViewAsType(source, R.id.sl_progress_text, "field 'sl_progress_text'", TextView.class);
    target.sl_soil_type1_name = Utils.findRequiredViewAsType(source, R.id.sl_soil_type1_name, "field 'sl_soil_type1_name'", TextView.class);
    target.sl_soil_type2_name = Utils.findRequiredViewAsType(source, R.id.sl_soil_type2_name, "field 'sl_soil_type2_name'", TextView.class);
    target.sl_soil_type1_prob = Utils.findRequiredViewAsType(source, R.id.sl_soil_type1_prob, "field 'sl_soil_type1_prob'", TextView.class);
    target.sl_soil_type2_prob = Utils.findRequiredViewAsType(source, R.id.sl_soil_type2_prob, "field 'sl_soil_type2_prob'", TextView.class);
    target.sl_soil_type3_prob = Utils.findRequiredViewAsType(source, R.id.sl_soil_type3_prob, "field 'sl_soil_type3_prob'", TextView.class);
    target.self_learning_reset_des = Utils.findRequiredViewAsType(source, R.id.self_learning_reset_des, "field 'self_learning_reset_des'", TextView.class);
    target.sl_enabled_switch = Utils.findRequiredViewAsType(source, R.id.sl_enabled_switch, "field 'sl_enabled_switch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorSelfLearningActivity target = this.target;
    // A cleared target marks the binding as spent, so a second unbind fails loudly instead of
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be collected with their window, and any later
    // use of these fields in the activity meets null.
    target.self_learning = null;
    target.self_learning_result = null;
    target.self_learning_enabled = null;
    target.self_learning_progress = null;
    target.self_learning_type1 = null;
    target.self_learning_type2 = null;
    target.self_learning_type3 = null;
    target.self_learning_reset = null;
    target.sl_progress_text = null;
    target.sl_soil_type1_name = null;
    target.sl_soil_type2_name = null;
    target.sl_soil_type1_prob = null;
    target.sl_soil_type2_prob = null;
    target.sl_soil_type3_prob = null;
    target.self_learning_reset_des = null;
    target.sl_enabled_switch = null;
  }
}
