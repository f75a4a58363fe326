/*
 * Connects SettingsFragment's view fields to the views of its inflated layout and later
 * disconnects them. The constructor runs when the fragment calls ButterKnife.bind: it looks up
 * each field's view by id in source and checks its type. unbind runs from the fragment's
 * onDestroyView and sets each of those fields back to null, so the fragment keeps no views once
 * its view is destroyed. One instance serves exactly one binding, and a second unbind is refused.
 */
package com.teldevio.home.fragment;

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

public class SettingsFragment_ViewBinding implements Unbinder{
  /**
   * The fragment whose fields are filled; clearing it in unbind is how a repeated unbind is
   * detected.
   */
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.top_background = Utils.findRequiredViewAsType(source, R.id.top_background, "field 'top_background'", RelativeLayout.class);
    target.setting_has_device = Utils.findRequiredViewAsType(source, R.id.setting_has_device, "field 'setting_has_device'", LinearLayout.class);
    target.setting_controller = Utils.findRequiredViewAsType(source, R.id.setting_controller, "field 'setting_controller'", RelativeLayout.class);
    target.setting_location = Utils.findRequiredViewAsType(source, R.id.setting_location, "field 'setting_location'", RelativeLayout.class);
    target.setting_weather = Utils.findRequiredViewAsType(source, R.id.setting_weather, "field 'setting_weather'", RelativeLayout.class);
    target.setting_sensor = Utils.findRequiredViewAsType(source, R.id.setting_sensor, "field 'setting_sensor'", RelativeLayout.class);
    target.setting_plant_data = Utils.findRequiredViewAsType(source, R.id.setting_plant_data, "field 'setting_plant_data'", RelativeLayout.class);
    target.setting_zones = Utils.findRequiredViewAsType(source, R.id.setting_zones, "field 'setting_zones'", RelativeLayout.class);
    target.setting_garden = Utils.findRequiredViewAsType(source, R.id.setting_garden, "field 'setting_garden'", RelativeLayout.class);
    target.garden_image2 = Utils.findRequiredViewAsType(source, R.id.garden_image2, "field 'garden_image2'", ImageView.class);
    target.setting_program = Utils.findRequiredViewAsType(source, R.id.setting_program, "field 'setting_program'", RelativeLayout.class);
    target.program_text = Utils.findRequiredViewAsType(source, R.id.program_text, "field 'program_text'", TextView.class);
    target.setting_restriction = Utils.findRequiredViewAsType(source, R.id.setting_restriction, "field 'setting_restriction'", RelativeLayout.class);
    target.setting_regulation = Utils.findRequiredViewAsType(source, R.id.setting_regulation, "field 'setting_regulation'", RelativeLayout.class);
    target.setting_support = Utils.findRequiredViewAsType(source, R.id.setting_support, "field 'setting_support'", RelativeLayout.class);
    target.setting_preference = Utils.findRequiredViewAsType(source, R.id.setting_preference, "field 'setting_preference'", RelativeLayout.class);
    target.zones_number = Utils.findRequiredViewAsType(source, R.id.zones_number, "field 'zones_number'", TextView.class);
    target.device_image = Utils.findRequiredViewAsType(source, R.id.device_image, "field 'device_image'", ImageView.class);
    target.device_title = Utils.findRequiredViewAsType(source, R.id.device_title, "field 'device_title'", TextView.class);
    target.device_name_text = Utils.findRequiredViewAsType(source, R.id.device_name_text, "field 'device_name_text'", TextView.class);
    target.location_text = Utils.findRequiredViewAsType(source, R.id.location_text, "field 'location_text'", TextView.class);
    target.setting_shares = Utils.findRequiredViewAsType(source, R.id.setting_shares, "field 'setting_shares'", RelativeLayout.class);
    target.setting_group_owner = Utils.findRequiredViewAsType(source, R.id.setting_group_owner, "field 'setting_group_owner'", RelativeLayout.class);
    target.owner_name = Utils.findRequiredViewAsType(source, R.id.owner_name, "field 'owner_name'", TextView.class);
    target.setting_account = Utils.findRequiredViewAsType(source, R.id.setting_account, "field 'setting_account'", RelativeLayout.class);
    target.account_name = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'account_name'", TextView.class);
    target.setting_about = Utils.findRequiredViewAsType(source, R.id.setting_about, "field 'setting_about'", RelativeLayout.class);
    target.setting_subscribe = Utils.findRequiredViewAsType(source, R.id.setting_subscribe, "field 'setting_subscribe'", RelativeLayout.class);
    target.setting_refer = Utils.findRequiredViewAsType(source, R.id.setting_refer, "field 'setting_refer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // The target is nulled before the fields are cleared, so any second call lands here; the
    // fragment calls unbind once per destroyed view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here until the next bind, any fragment code that reaches these fields, such as a late
    // click or EventBus message, would find null; the fragment unregisters from EventBus straight
    // after unbinding.
    target.top_title = null;
    target.top_background = null;
    target.setting_has_device = null;
    target.setting_controller = null;
    target.setting_location = null;
    target.setting_weather = null;
    target.setting_sensor = null;
    target.setting_plant_data = null;
    target.setting_zones = null;
    target.setting_garden = null;
    target.garden_image2 = null;
    target.setting_program = null;
    target.program_text = null;
    target.setting_restriction = null;
    target.setting_regulation = null;
    target.setting_support = null;
    target.setting_preference = null;
    target.zones_number = null;
    target.device_image = null;
    target.device_title = null;
    target.device_name_text = null;
    target.location_text = null;
    target.setting_shares = null;
    target.setting_group_owner = null;
    target.owner_name = null;
    target.setting_account = null;
    target.account_name = null;
    target.setting_about = null;
    target.setting_subscribe = null;
    target.setting_refer = null;
  }
}
