/*
 * Binds SensorDetailsActivity's view fields to the views in its layout, fills two string-array
 * fields from resources, and clears the view fields again on unbind. The constructor looks up each
 * id under a root view and assigns the typed result straight into the activity's fields. The
 * activity must already have its content view set when binding happens. The binding keeps one
 * reference to the activity: unbind drops it first and then nulls the view fields, so a second
 * unbind fails loudly instead of running again. The two arrays are not touched by unbind.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

/**
 * Implementing Unbinder lets callers release the views through unbind without knowing this
 * concrete binding type.
 */
public class SensorDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null as the marker that the bindings were
   * already cleared.
   */
  private SensorDetailsActivity target;

  /**
   * Binds against the activity's whole window: the decor view is the root of everything the
   * activity shows, so each id laid out by setContentView is found beneath it.
   */
  @UiThread
  public SensorDetailsActivity_ViewBinding(SensorDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes an explicit root so the same lookups can run against any view tree. Each id must exist
   * under source with the listed type, otherwise the lookup throws an IllegalStateException whose
   * message carries the quoted field description. Binding then stops at that field, and the fields
   * assigned before it stay set.
   */
  @UiThread
  public SensorDetailsActivity_ViewBinding(SensorDetailsActivity target, View source) {
    this.target = target;

    // The quoted string only feeds the error message; the id is what selects the view. Here the id
    // differs from the field name, so a rename has to keep the field, the id and the description
    // in step.
    target.sensor_name =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_name, "field 'sensor_name'",
            RelativeLayout.class);
    target.sensor_change_wifi =
        Utils.findRequiredViewAsType(source, R.id.sensor_change_wifi, "field 'sensor_change_wifi'",
            TextView.class);
    target.sensor_light =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_light, "field 'sensor_light'",
            LinearLayout.class);
    // The declared class must match the layout's view type. This one must be an ImageView, while
    // sensor_light above is a LinearLayout, even though both concern the light.
    target.sensor_light_color_image =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_light_color,
            "field 'sensor_light_color_image'", ImageView.class);
    target.sensor_light_auto =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_auto, "field 'sensor_light_auto'",
            TextView.class);
    target.sensor_light_off =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_off, "field 'sensor_light_off'",
            TextView.class);
    target.sensor_report =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_report, "field 'sensor_report'",
            RelativeLayout.class);
    target.sensor_watering =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_watering, "field 'sensor_watering'",
            RelativeLayout.class);
    target.sensor_report_text =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_report_text,
            "field 'sensor_report_text'", TextView.class);
    target.sensor_collect =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_collect, "field 'sensor_collect'",
            RelativeLayout.class);
    target.sensor_collect_text =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_collect_text,
            "field 'sensor_collect_text'", TextView.class);
    target.sensor_details_other =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_other, "field 'sensor_details_other'",
            LinearLayout.class);
    target.sensor_plant =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_plant, "field 'sensor_plant'",
            RelativeLayout.class);
    target.sensor_plant_text =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_plant_text,
            "field 'sensor_plant_text'", TextView.class);
    // Field and id names do not line up here: sensor_battery_level takes the battery text id, and
    // its surrounding row is bound further down as battery_relative.
    target.sensor_battery_level =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_battery_text,
            "field 'sensor_battery_level'", TextView.class);
    target.sensor_last_report_text =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_last_report_text,
            "field 'sensor_last_report_text'", TextView.class);
    target.sensor_serial_text =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_serial_text,
            "field 'sensor_serial_text'", TextView.class);
    target.sensor_calibrate =
        Utils.findRequiredViewAsType(source, R.id.sensor_calibrate, "field 'sensor_calibrate'",
            RelativeLayout.class);
    target.sensor_check_update =
        Utils.findRequiredViewAsType(source, R.id.sensor_check_update, "field 'sensor_check_update'",
            TextView.class);
    target.sensor_name_text =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_name_text,
            "field 'sensor_name_text'", TextView.class);
    target.sensor_master_zone =
        Utils.findRequiredViewAsType(source, R.id.sensor_master_zone, "field 'sensor_master_zone'",
            RelativeLayout.class);
    target.sensor_master_zone_text =
        Utils.findRequiredViewAsType(source, R.id.sensor_master_zone_text,
            "field 'sensor_master_zone_text'", TextView.class);
    target.sensor_zones_des =
        Utils.findRequiredViewAsType(source, R.id.sensor_zones_des, "field 'sensor_zones_des'",
            TextView.class);
    // sensor_zones and sensor_zone_text differ by one letter and take the zones container and its
    // text; sensor_zones_des above is a separate TextView with its own id.
    target.sensor_zones =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_zones, "field 'sensor_zones'",
            RelativeLayout.class);
    target.sensor_zone_text =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_zones_text,
            "field 'sensor_zone_text'", TextView.class);
    target.sensor_self_learning =
        Utils.findRequiredViewAsType(source, R.id.sensor_self_learning,
            "field 'sensor_self_learning'", RelativeLayout.class);
    target.sensor_continuous_monitoring =
        Utils.findRequiredViewAsType(source, R.id.sensor_continuous_monitoring,
            "field 'sensor_continuous_monitoring'", RelativeLayout.class);
    target.sensor_version =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_version, "field 'sensor_version'",
            TextView.class);
    target.sensor_soft_version =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_soft_version,
            "field 'sensor_soft_version'", TextView.class);
    // These two rows are bound apart from the text views inside them, sensor_battery_level and
    // sensor_last_report_text, so the row and its text are distinct fields.
    target.battery_relative =
        Utils.findRequiredViewAsType(source, R.id.battery_relative, "field 'battery_relative'",
            RelativeLayout.class);
    target.last_report_relative =
        Utils.findRequiredViewAsType(source, R.id.last_report_relative, "field 'last_report_relative'",
            RelativeLayout.class);
    target.sensor_operation =
        Utils.findRequiredViewAsType(source, R.id.sensor_operation, "field 'sensor_operation'",
            LinearLayout.class);
    target.sensor_delete =
        Utils.findRequiredViewAsType(source, R.id.sensor_delete, "field 'sensor_delete'",
            TextView.class);
    // The order of lookups has no effect beyond deciding which missing view is reported first.
    target.sensor_image1 =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_image1, "field 'sensor_image1'",
            ImageView.class);
    target.sensor_light_image =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_light_image,
            "field 'sensor_light_image'", ImageView.class);
    target.sensor_report_image =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_report_image,
            "field 'sensor_report_image'", ImageView.class);
    target.sensor_collect_image =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_collect_image,
            "field 'sensor_collect_image'", ImageView.class);
    target.watering_textView =
        Utils.findRequiredViewAsType(source, R.id.watering_textView, "field 'watering_textView'",
            TextView.class);
    target.sensor_image2 =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_image2, "field 'sensor_image2'",
            ImageView.class);
    target.sensor_master_zone_image =
        Utils.findRequiredViewAsType(source, R.id.sensor_master_zone_image,
            "field 'sensor_master_zone_image'", ImageView.class);
    target.sensor_self_learning_image =
        Utils.findRequiredViewAsType(source, R.id.sensor_self_learning_image,
            "field 'sensor_self_learning_image'", ImageView.class);
    target.sensor_continuous_monitoring_image =
        Utils.findRequiredViewAsType(source, R.id.sensor_continuous_monitoring_image,
            "field 'sensor_continuous_monitoring_image'", ImageView.class);
    target.sensor_details_watering_image =
        Utils.findRequiredViewAsType(source, R.id.sensor_details_watering_image,
            "field 'sensor_details_watering_image'", ImageView.class);

    // Resources are read through the root view's context, so no separate Context argument is
    // needed.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Both arrays are read once at bind time, so a change to frequencyArray or
    // sensorCollectFrequency shows up only on the next bind.
    target.reportFrequencyArray = res.getStringArray(R.array.frequencyArray);
    target.collectFrequencyArray = res.getStringArray(R.array.sensorCollectFrequency);
  }

  /**
   * Subclasses that override this must call it, because only this method clears target and the
   * fields listed here.
   */
  @Override
  @CallSuper
  public void unbind() {
    // target is read into a local and the field is nulled before any view is cleared, so a
    // repeated call hits the null check and throws instead of clearing a stale reference.
    SensorDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This nulls each view field set by the constructor, but not the two string arrays, so those
    // stay readable after unbind. A view field added to the constructor needs a matching line
    // here.
    target.sensor_name = null;
    target.sensor_change_wifi = null;
    target.sensor_light = null;
    target.sensor_light_color_image = null;
    target.sensor_light_auto = null;
    target.sensor_light_off = null;
    target.sensor_report = null;
    target.sensor_watering = null;
    target.sensor_report_text = null;
    target.sensor_collect = null;
    target.sensor_collect_text = null;
    target.sensor_details_other = null;
    target.sensor_plant = null;
    target.sensor_plant_text = null;
    target.sensor_battery_level = null;
    target.sensor_last_report_text = null;
    target.sensor_serial_text = null;
    target.sensor_calibrate = null;
    target.sensor_check_update = null;
    target.sensor_name_text = null;
    target.sensor_master_zone = null;
    target.sensor_master_zone_text = null;
    target.sensor_zones_des = null;
    target.sensor_zones = null;
    target.sensor_zone_text = null;
    target.sensor_self_learning = null;
    target.sensor_continuous_monitoring = null;
    target.sensor_version = null;
    target.sensor_soft_version = null;
    target.battery_relative = null;
    target.last_report_relative = null;
    target.sensor_operation = null;
    target.sensor_delete = null;
    target.sensor_image1 = null;
    target.sensor_light_image = null;
    target.sensor_report_image = null;
    target.sensor_collect_image = null;
    target.watering_textView = null;
    target.sensor_image2 = null;
    target.sensor_master_zone_image = null;
    target.sensor_self_learning_image = null;
    target.sensor_continuous_monitoring_image = null;
    target.sensor_details_watering_image = null;
  }
}
