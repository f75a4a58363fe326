/*
 * Connects the six RelativeLayout fields of SettingPreferencesActivity to views in a layout and
 * later clears them. The one-argument constructor uses the activity window's decor view as the
 * root. The two-argument one looks up each id with Utils.findRequiredViewAsType, which throws if a
 * view is missing or has another type. unbind may succeed only once.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SettingPreferencesActivity_ViewBinding implements Unbinder {
  private SettingPreferencesActivity target;

  @UiThread
  public SettingPreferencesActivity_ViewBinding(SettingPreferencesActivity target) {
    // The decor view holds the content set by setContentView, so the binding has to be made after
    // that call.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingPreferencesActivity_ViewBinding(SettingPreferencesActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error message if the lookup fails.
    target.preference_valid_time = Utils.findRequiredViewAsType(source, R.id.preference_valid_time, "field 'preference_valid_time'", RelativeLayout.class);
    target.preference_rain_restriction = Utils.findRequiredViewAsType(source, R.id.preference_rain_restriction, "field 'preference_rain_restriction'", RelativeLayout.class);
    target.preference_temperature_restriction = Utils.findRequiredViewAsType(source, R.id.preference_temperature_restriction, "field 'preference_temperature_restriction'", RelativeLayout.class);
    target.preference_wind_restriction = Utils.findRequiredViewAsType(source, R.id.preference_wind_restriction, "field 'preference_wind_restriction'", RelativeLayout.class);
    target.active_window = Utils.findRequiredViewAsType(source, R.id.active_window, "field 'active_window'", RelativeLayout.class);
    target.sync_interval = Utils.findRequiredViewAsType(source, R.id.sync_interval, "field 'sync_interval'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingPreferencesActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields makes any later call hit the guard above.
    this.target = null;

    target.preference_valid_time = null;
    target.preference_rain_restriction = null;
    target.preference_temperature_restriction = null;
    target.preference_wind_restriction = null;
    target.active_window = null;
    target.sync_interval = null;
  }
}
