/*
 * Looks up the eighteen views the sensor data screen needs and stores each in the matching field
 * of the activity. The search root is either the activity's own window or a given root view, and
 * unbind later clears the fields. Every lookup is required, so the layout must hold each id with
 * the stated widget type. The target reference also acts as a flag: it is set at bind time and
 * cleared on unbind, so a second unbind call is detected.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class TestSensorDataShowActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; null once unbind has run, which is how a repeated unbind is
   * caught.
   */
  private TestSensorDataShowActivity target;

  @UiThread
  public TestSensorDataShowActivity_ViewBinding(TestSensorDataShowActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set before this constructor runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestSensorDataShowActivity_ViewBinding(TestSensorDataShowActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent under source or the
    // view is not of the given class. A layout change that drops or retypes one of these views
    // therefore breaks binding at once rather than leaving a null field.
    target.sunlightText = Utils.findRequiredViewAsType(source, R.id.data_sunlight, "field 'sunlightText'", TextView.class);
    target.sunlightVText = Utils.findRequiredViewAsType(source, R.id.data_sunlight_v, "field 'sunlightVText'", TextView.class);
    target.temperatureText = Utils.findRequiredViewAsType(source, R.id.data_temperature, "field 'temperatureText'", TextView.class);
    target.moistureUpperText = Utils.findRequiredViewAsType(source, R.id.data_moisture_upper, "field 'moistureUpperText'", TextView.class);
    target.moistureLowerText = Utils.findRequiredViewAsType(source, R.id.data_moisture_lower, "field 'moistureLowerText'", TextView.class);
    target.calibrateLayout = Utils.findRequiredViewAsType(source, R.id.debug_calibrate, "field 'calibrateLayout'", LinearLayout.class);
    target.calibrateMaxText = Utils.findRequiredViewAsType(source, R.id.calibrate_max, "field 'calibrateMaxText'", TextView.class);
    target.calibrateMinText = Utils.findRequiredViewAsType(source, R.id.calibrate_min, "field 'calibrateMinText'", TextView.class);
    target.maxUpperText = Utils.findRequiredViewAsType(source, R.id.max_upper, "field 'maxUpperText'", TextView.class);
    target.maxLowerText = Utils.findRequiredViewAsType(source, R.id.max_lower, "field 'maxLowerText'", TextView.class);
    target.minUpperText = Utils.findRequiredViewAsType(source, R.id.min_upper, "field 'minUpperText'", TextView.class);
    target.minLowerText = Utils.findRequiredViewAsType(source, R.id.min_lower, "field 'minLowerText'", TextView.class);
    target.linear_min_upper = Utils.findRequiredViewAsType(source, R.id.linear_min_upper, "field 'linear_min_upper'", LinearLayout.class);
    target.linear_min_lower = Utils.findRequiredViewAsType(source, R.id.linear_min_lower, "field 'linear_min_lower'", LinearLayout.class);
    target.relative_sunlight_v = Utils.findRequiredViewAsType(source, R.id.relative_sunlight_v, "field 'relative_sunlight_v'", RelativeLayout.class);
    target.moisture_lower_text = Utils.findRequiredViewAsType(source, R.id.moisture_lower_text, "field 'moisture_lower_text'", TextView.class);
    target.relative_moisture = Utils.findRequiredViewAsType(source, R.id.relative_moisture, "field 'relative_moisture'", RelativeLayout.class);
    target.finishButton = Utils.findRequiredViewAsType(source, R.id.top_finish_all, "field 'finishButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestSensorDataShowActivity target = this.target;
    // Reads the field into a local first so the null check and the clearing below act on the same
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views so that any later call reaches the exception above.
    this.target = null;

    // Nulls every bound field so the activity no longer holds these views after unbinding; code
    // that touches the fields afterwards must handle null.
    target.sunlightText = null;
    target.sunlightVText = null;
    target.temperatureText = null;
    target.moistureUpperText = null;
    target.moistureLowerText = null;
    target.calibrateLayout = null;
    target.calibrateMaxText = null;
    target.calibrateMinText = null;
    target.maxUpperText = null;
    target.maxLowerText = null;
    target.minUpperText = null;
    target.minLowerText = null;
    target.linear_min_upper = null;
    target.linear_min_lower = null;
    target.relative_sunlight_v = null;
    target.moisture_lower_text = null;
    target.relative_moisture = null;
    target.finishButton = null;
  }
}
