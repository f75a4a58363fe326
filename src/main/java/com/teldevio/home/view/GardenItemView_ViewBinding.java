/*
 * Holds the view lookups that ButterKnife.bind uses for GardenItemView. The constructor finds each
 * bound child under a source view, casts it to the field's type and stores it on the target.
 * unbind clears those fields again. One instance serves one target, and unbind may run only once.
 */
package com.teldevio.home.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class GardenItemView_ViewBinding implements Unbinder {
  private GardenItemView target;

  @UiThread
  public GardenItemView_ViewBinding(GardenItemView target) {
    // The one-argument form searches the target's own view hierarchy.
    this(target, target);
  }

  @UiThread
  public GardenItemView_ViewBinding(GardenItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type; the quoted
    // field name appears in that error.
    target.zoneTop = Utils.findRequiredViewAsType(source, R.id.zone_top, "field 'zoneTop'", RelativeLayout.class);
    target.zoneName = Utils.findRequiredViewAsType(source, R.id.zone_name, "field 'zoneName'", TextView.class);
    target.sensorIcon = Utils.findRequiredViewAsType(source, R.id.sensor_icon, "field 'sensorIcon'", ImageView.class);
    target.zonePhoto = Utils.findRequiredViewAsType(source, R.id.zone_photo, "field 'zonePhoto'", ImageView.class);
    target.moistureLayout = Utils.findRequiredViewAsType(source, R.id.moisture_layout, "field 'moistureLayout'", RelativeLayout.class);
    target.moistureText = Utils.findRequiredViewAsType(source, R.id.moisture_text, "field 'moistureText'", TextView.class);
    target.moistureProgressBar = Utils.findRequiredViewAsType(source, R.id.moisture_progress_bar, "field 'moistureProgressBar'", ProgressBar.class);
    target.tempLayout = Utils.findRequiredViewAsType(source, R.id.temp_layout, "field 'tempLayout'", RelativeLayout.class);
    target.tempText = Utils.findRequiredViewAsType(source, R.id.temp_text, "field 'tempText'", TextView.class);
    target.tempProgressBar = Utils.findRequiredViewAsType(source, R.id.temp_progress_bar, "field 'tempProgressBar'", ProgressBar.class);
    target.sunlightLayout = Utils.findRequiredViewAsType(source, R.id.sunlight_layout, "field 'sunlightLayout'", RelativeLayout.class);
    target.sunlightText = Utils.findRequiredViewAsType(source, R.id.sunlight_text, "field 'sunlightText'", TextView.class);
    target.sunlightProgressBar = Utils.findRequiredViewAsType(source, R.id.sunlight_progress_bar, "field 'sunlightProgressBar'", ProgressBar.class);
    target.dataIcon = Utils.findRequiredViewAsType(source, R.id.data_icon, "field 'dataIcon'", ImageView.class);
    target.dataLayout = Utils.findRequiredViewAsType(source, R.id.data_layout, "field 'dataLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GardenItemView target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so this binding no longer holds the
    // view.
    this.target = null;

    // Nulling the fields lets the child views be released while the GardenItemView object may
    // still exist. Any later use of them in setView would throw NullPointerException.
    target.zoneTop = null;
    target.zoneName = null;
    target.sensorIcon = null;
    target.zonePhoto = null;
    target.moistureLayout = null;
    target.moistureText = null;
    target.moistureProgressBar = null;
    target.tempLayout = null;
    target.tempText = null;
    target.tempProgressBar = null;
    target.sunlightLayout = null;
    target.sunlightText = null;
    target.sunlightProgressBar = null;
    target.dataIcon = null;
    target.dataLayout = null;
  }
}
