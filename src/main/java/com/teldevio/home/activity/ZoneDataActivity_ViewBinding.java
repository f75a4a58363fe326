/*
 * Binds ten view fields of a ZoneDataActivity to views found by id under a source view, and clears
 * them again on unbind. The one-argument constructor passes the window's decor view as the source.
 * The two-argument constructor stores the target and assigns each field through
 * Utils.findRequiredViewAsType, which fails if a view is absent or has the wrong type. unbind can
 * succeed only once per binding, because it nulls the stored target and throws on a second call.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.teldevio.home.R;

public class ZoneDataActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks this binding as already cleared.
   */
  private ZoneDataActivity target;

  @UiThread
  public ZoneDataActivity_ViewBinding(ZoneDataActivity target) {
    // Searching from the decor view covers the whole window content, so every id in the activity's
    // layout is reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZoneDataActivity_ViewBinding(ZoneDataActivity target, View source) {
    this.target = target;

    target.my_garden_moisture_title = Utils.findRequiredViewAsType(source, R.id.my_garden_moisture_title, "field 'my_garden_moisture_title'", LinearLayout.class);
    target.my_garden_temp_title = Utils.findRequiredViewAsType(source, R.id.my_garden_temp_title, "field 'my_garden_temp_title'", LinearLayout.class);
    target.my_garden_sun_title = Utils.findRequiredViewAsType(source, R.id.my_garden_sun_title, "field 'my_garden_sun_title'", LinearLayout.class);
    target.garden_live_ll = Utils.findRequiredViewAsType(source, R.id.garden_live_ll, "field 'garden_live_ll'", LinearLayout.class);
    // Field names and ids differ here: this field takes the view with id
    // sensor_realtime_chart_sun, and the next five lines pair fields and ids the same crossed way.
    target.sensor_sunlight_chart = Utils.findRequiredViewAsType(source, R.id.sensor_realtime_chart_sun, "field 'sensor_sunlight_chart'", LineChart.class);
    target.sensor_temp_chart = Utils.findRequiredViewAsType(source, R.id.sensor_realtime_chart_temp, "field 'sensor_temp_chart'", LineChart.class);
    target.sensor_moisture_chart = Utils.findRequiredViewAsType(source, R.id.sensor_realtime_chart_moi, "field 'sensor_moisture_chart'", LineChart.class);
    target.sensor_unit_sun_text = Utils.findRequiredViewAsType(source, R.id.sensor_sun_unit_text, "field 'sensor_unit_sun_text'", TextView.class);
    target.sensor_unit_temp_text = Utils.findRequiredViewAsType(source, R.id.sensor_temp_unit_text, "field 'sensor_unit_temp_text'", TextView.class);
    target.sensor_unit_moi_text = Utils.findRequiredViewAsType(source, R.id.sensor_moi_unit_text, "field 'sensor_unit_moi_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZoneDataActivity target = this.target;
    // A second unbind call finds null here and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views once the binding is cleared.
    target.my_garden_moisture_title = null;
    target.my_garden_temp_title = null;
    target.my_garden_sun_title = null;
    target.garden_live_ll = null;
    target.sensor_sunlight_chart = null;
    target.sensor_temp_chart = null;
    target.sensor_moisture_chart = null;
    target.sensor_unit_sun_text = null;
    target.sensor_unit_temp_text = null;
    target.sensor_unit_moi_text = null;
  }
}
