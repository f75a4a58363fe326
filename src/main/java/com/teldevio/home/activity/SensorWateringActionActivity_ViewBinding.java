/*
 * Fills the activity's view fields with the views that carry the matching ids, and clears them
 * again on unbind; ButterKnife.bind(this) in the activity's onCreate creates it. The one-argument
 * constructor searches the window's decor view, so setContentView must already have run. Each
 * lookup throws if its id is missing or the view has another type, so every listed view must exist
 * in the layout. unbind may be called once; after it the activity's view fields are null.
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

public class SensorWateringActionActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled; unbind sets this to null, which marks the binding as
   * cleared.
   */
  private SensorWateringActionActivity target;

  @UiThread
  public SensorWateringActionActivity_ViewBinding(SensorWateringActionActivity target) {
    // Uses the decor view as the search root, so any view in the window's hierarchy can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SensorWateringActionActivity_ViewBinding(SensorWateringActionActivity target,
      View source) {
    this.target = target;

    // The quoted string appears only in the exception message and names the Java field, which can
    // differ from the id, e.g. zones_smart_enabled bound to zone_smart_enabled.
    target.zones_smart_enabled = Utils.findRequiredViewAsType(source, R.id.zone_smart_enabled, "field 'zones_smart_enabled'", Switch.class);
    target.zones_smart_type = Utils.findRequiredViewAsType(source, R.id.zone_smart_type, "field 'zones_smart_type'", RelativeLayout.class);
    target.enabled_relative = Utils.findRequiredViewAsType(source, R.id.enabled_relative, "field 'enabled_relative'", RelativeLayout.class);
    target.moisture_skip_watering = Utils.findRequiredViewAsType(source, R.id.moisture_skip_watering, "field 'moisture_skip_watering'", RelativeLayout.class);
    target.zone_moisture_add_watering = Utils.findRequiredViewAsType(source, R.id.zone_moisture_add_watering, "field 'zone_moisture_add_watering'", RelativeLayout.class);
    target.zone_duration = Utils.findRequiredViewAsType(source, R.id.zone_duration, "field 'zone_duration'", RelativeLayout.class);
    target.smart_zone_level_description = Utils.findRequiredViewAsType(source, R.id.smart_zone_level_description, "field 'smart_zone_level_description'", TextView.class);
    target.moisture_skip_watering_description = Utils.findRequiredViewAsType(source, R.id.moisture_skip_watering_description, "field 'moisture_skip_watering_description'", TextView.class);
    target.zones_smart_type_text = Utils.findRequiredViewAsType(source, R.id.zone_smart_type_text, "field 'zones_smart_type_text'", TextView.class);
    target.moisture_duration_linear = Utils.findRequiredViewAsType(source, R.id.moisture_duration_linear, "field 'moisture_duration_linear'", LinearLayout.class);
    target.moisture_skip_watering_text = Utils.findRequiredViewAsType(source, R.id.moisture_skip_watering_text, "field 'moisture_skip_watering_text'", TextView.class);
    target.moisture_add_watering_text = Utils.findRequiredViewAsType(source, R.id.moisture_add_watering_text, "field 'moisture_add_watering_text'", TextView.class);
    target.moisture_add_watering_des = Utils.findRequiredViewAsType(source, R.id.moisture_add_watering_des, "field 'moisture_add_watering_des'", TextView.class);
    target.moisture_duration_text = Utils.findRequiredViewAsType(source, R.id.moisture_duration_text, "field 'moisture_duration_text'", TextView.class);
    target.moisture_level_linear = Utils.findRequiredViewAsType(source, R.id.moisture_level_linear, "field 'moisture_level_linear'", LinearLayout.class);
    target.moisture_add_watering_title = Utils.findRequiredViewAsType(source, R.id.moisture_add_watering_title, "field 'moisture_add_watering_title'", TextView.class);
    target.recommendation_notification_setting = Utils.findRequiredViewAsType(source, R.id.recommendation_notification_setting, "field 'recommendation_notification_setting'", LinearLayout.class);
    target.recommendation_switch = Utils.findRequiredViewAsType(source, R.id.recommendation_switch, "field 'recommendation_switch'", Switch.class);
    target.moisture_notification = Utils.findRequiredViewAsType(source, R.id.moisture_notification, "field 'moisture_notification'", RelativeLayout.class);
    target.moisture_notification_text = Utils.findRequiredViewAsType(source, R.id.moisture_notification_text, "field 'moisture_notification_text'", TextView.class);
    target.moisture_notification_des = Utils.findRequiredViewAsType(source, R.id.moisture_notification_des, "field 'moisture_notification_des'", TextView.class);
    target.other_notifications_setting = Utils.findRequiredViewAsType(source, R.id.other_notifications_setting, "field 'other_notifications_setting'", LinearLayout.class);
    target.offline_switch = Utils.findRequiredViewAsType(source, R.id.offline_switch, "field 'offline_switch'", Switch.class);
    target.rapid_increase_switch = Utils.findRequiredViewAsType(source, R.id.rapid_increase_switch, "field 'rapid_increase_switch'", Switch.class);
    target.rapid_decrease_switch = Utils.findRequiredViewAsType(source, R.id.rapid_decrease_switch, "field 'rapid_decrease_switch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SensorWateringActionActivity target = this.target;
    // Guards against a repeat call: target is cleared right after this check, so a second unbind
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the view tree; the activity reads
    // null from these fields afterwards.
    target.zones_smart_enabled = null;
    target.zones_smart_type = null;
    target.enabled_relative = null;
    target.moisture_skip_watering = null;
    target.zone_moisture_add_watering = null;
    target.zone_duration = null;
    target.smart_zone_level_description = null;
    target.moisture_skip_watering_description = null;
    target.zones_smart_type_text = null;
    target.moisture_duration_linear = null;
    target.moisture_skip_watering_text = null;
    target.moisture_add_watering_text = null;
    target.moisture_add_watering_des = null;
    target.moisture_duration_text = null;
    target.moisture_level_linear = null;
    target.moisture_add_watering_title = null;
    target.recommendation_notification_setting = null;
    target.recommendation_switch = null;
    target.moisture_notification = null;
    target.moisture_notification_text = null;
    target.moisture_notification_des = null;
    target.other_notifications_setting = null;
    target.offline_switch = null;
    target.rapid_increase_switch = null;
    target.rapid_decrease_switch = null;
  }
}
