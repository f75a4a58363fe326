/*
 * Finds the continuous-monitoring switch by id in the activity's decor view and assigns it to the
 * activity's field. unbind nulls that field once and throws IllegalStateException on a second
 * call.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SensorContinuousMonitoringActivity_ViewBinding implements Unbinder {
  private SensorContinuousMonitoringActivity target;

  @UiThread
  public SensorContinuousMonitoringActivity_ViewBinding(SensorContinuousMonitoringActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SensorContinuousMonitoringActivity_ViewBinding(SensorContinuousMonitoringActivity target,
      View source) {
    this.target = target;

    // Throws when the layout lacks this id or the view found is not a Switch.
    target.continuous_monitoring_switch = Utils.findRequiredViewAsType(source, R.id.continuous_monitoring_switch, "field 'continuous_monitoring_switch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorContinuousMonitoringActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.continuous_monitoring_switch = null;
  }
}
