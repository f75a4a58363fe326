/*
 * Binds HomePageFragment's view fields, covering the title bar, device status, weather, zone grid
 * and support cards, to views found in an inflated layout, and releases them again in unbind. The
 * constructor resolves each id under source through ButterKnife's Utils, checking most of them
 * against an expected class before assigning the field. unbind nulls exactly the same set of
 * fields and clears target first, so the binding can be unbound only once. Fields are usable only
 * between construction and unbind.
 */
package com.teldevio.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;
import com.teldevio.home.view.WrapContentGridView;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class HomePageFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards, which unbind uses to detect a repeated call.
   */
  private HomePageFragment target;

  /**
   * Marked for the main thread; source must be the root of an already inflated layout that
   * contains every id below, because each lookup searches source's hierarchy.
   */
  @UiThread
  public HomePageFragment_ViewBinding(HomePageFragment target, View source) {
    this.target = target;

    // home_notify comes from R.id.home_notification, not an id of the same name. Like every lookup
    // here, it throws IllegalStateException naming the quoted field if the id is missing or the
    // view has the wrong class, leaving earlier fields assigned.
    target.home_notify = Utils.findRequiredViewAsType(source, R.id.home_notification, "field 'home_notify'", ImageView.class);
    target.home_back = Utils.findRequiredViewAsType(source, R.id.home_back, "field 'home_back'", ImageButton.class);
    target.home_addDevices = Utils.findRequiredViewAsType(source, R.id.home_addDevices, "field 'home_addDevices'", ImageButton.class);
    target.home_title_text = Utils.findRequiredViewAsType(source, R.id.home_title_text, "field 'home_title_text'", TextView.class);
    target.home_title_image = Utils.findRequiredViewAsType(source, R.id.home_title_image, "field 'home_title_image'", ImageView.class);
    target.home_title_layout = Utils.findRequiredViewAsType(source, R.id.home_title_layout, "field 'home_title_layout'", RelativeLayout.class);
    target.home_title_list = Utils.findRequiredViewAsType(source, R.id.home_title_list, "field 'home_title_list'", ListView.class);
    // findRequiredView returns the view as a plain View with no class check, so any view type
    // carrying this id is accepted; home_loading further down is bound the same way.
    target.home_list_loading = Utils.findRequiredView(source, R.id.home_list_loading, "field 'home_list_loading'");
    // The view under material_style_ptr_frame must be a PtrFrameLayout from the imported
    // in.srain.cube library, or the cast check throws.
    target.mPtrFrameLayout = Utils.findRequiredViewAsType(source, R.id.material_style_ptr_frame, "field 'mPtrFrameLayout'", PtrFrameLayout.class);
    target.home_device_info = Utils.findRequiredViewAsType(source, R.id.home_device_info, "field 'home_device_info'", LinearLayout.class);
    target.home_device_img = Utils.findRequiredViewAsType(source, R.id.home_device_img, "field 'home_device_img'", ImageView.class);
    target.status_progress_bar = Utils.findRequiredViewAsType(source, R.id.status_progress_bar, "field 'status_progress_bar'", ProgressBar.class);
    target.home_schedule_rl = Utils.findRequiredViewAsType(source, R.id.home_schedule_rl, "field 'home_schedule_rl'", RelativeLayout.class);
    // These two fields read ids prefixed with home_, unlike their field names.
    target.next_run_text = Utils.findRequiredViewAsType(source, R.id.home_next_run_text, "field 'next_run_text'", TextView.class);
    target.next_run_value = Utils.findRequiredViewAsType(source, R.id.home_next_run_value, "field 'next_run_value'", TextView.class);
    target.home_last_run = Utils.findRequiredViewAsType(source, R.id.home_last_run, "field 'home_last_run'", TextView.class);
    target.home_help_rl = Utils.findRequiredViewAsType(source, R.id.home_help_rl, "field 'home_help_rl'", RelativeLayout.class);
    target.home_help = Utils.findRequiredViewAsType(source, R.id.home_help, "field 'home_help'", ImageView.class);
    target.home_menu_layout = Utils.findRequiredViewAsType(source, R.id.home_menu_layout, "field 'home_menu_layout'", LinearLayout.class);
    target.status_view = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'status_view'", RelativeLayout.class);
    target.status_text = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'status_text'", TextView.class);
    target.status_icon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'status_icon'", ImageView.class);
    target.battery_standby_view = Utils.findRequiredViewAsType(source, R.id.battery_standby_view, "field 'battery_standby_view'", RelativeLayout.class);
    target.battery_standy_text = Utils.findRequiredViewAsType(source, R.id.battery_standy_text, "field 'battery_standy_text'", TextView.class);
    target.battery_icon = Utils.findRequiredViewAsType(source, R.id.battery_icon, "field 'battery_icon'", ImageView.class);
    // The view must be an android.widget.Switch or a subclass of it; any other toggle class fails
    // the check.
    target.enabled_switch = Utils.findRequiredViewAsType(source, R.id.enabled_switch, "field 'enabled_switch'", Switch.class);
    target.water_now_view = Utils.findRequiredViewAsType(source, R.id.water_now_view, "field 'water_now_view'", RelativeLayout.class);
    target.water_now_icon = Utils.findRequiredViewAsType(source, R.id.water_now_icon, "field 'water_now_icon'", ImageView.class);
    target.water_now_text = Utils.findRequiredViewAsType(source, R.id.water_now_text, "field 'water_now_text'", TextView.class);
    target.rain_delay_view = Utils.findRequiredViewAsType(source, R.id.rain_delay_view, "field 'rain_delay_view'", RelativeLayout.class);
    target.home_weather_layout = Utils.findRequiredViewAsType(source, R.id.home_weather_layout, "field 'home_weather_layout'", RelativeLayout.class);
    target.home_city = Utils.findRequiredViewAsType(source, R.id.home_city, "field 'home_city'", TextView.class);
    target.home_precip_prob = Utils.findRequiredViewAsType(source, R.id.home_precip_prob, "field 'home_precip_prob'", TextView.class);
    target.home_humidity_wind = Utils.findRequiredViewAsType(source, R.id.home_humidity_wind, "field 'home_humidity_wind'", TextView.class);
    target.home_temp_high = Utils.findRequiredViewAsType(source, R.id.home_temp_high, "field 'home_temp_high'", TextView.class);
    target.home_temp_low = Utils.findRequiredViewAsType(source, R.id.home_temp_low, "field 'home_temp_low'", TextView.class);
    target.home_weather_img = Utils.findRequiredViewAsType(source, R.id.home_weather_img, "field 'home_weather_img'", ImageView.class);
    target.home_weather_name = Utils.findRequiredViewAsType(source, R.id.home_weather_name, "field 'home_weather_name'", TextView.class);
    // home_weather_list must be the app's WrapContentGridView, whereas home_zone_list accepts any
    // GridView, subclasses included.
    target.home_weather_list = Utils.findRequiredViewAsType(source, R.id.home_weather_list, "field 'home_weather_list'", WrapContentGridView.class);
    target.home_zone_list = Utils.findRequiredViewAsType(source, R.id.home_zone_list, "field 'home_zone_list'", GridView.class);
    target.home_loading = Utils.findRequiredView(source, R.id.home_loading, "field 'home_loading'");
    target.home_support_view = Utils.findRequiredViewAsType(source, R.id.home_support_view, "field 'home_support_view'", LinearLayout.class);
    // Each support card, and home_setup_zone below, must be the support-library CardView named in
    // the imports.
    target.home_support_add = Utils.findRequiredViewAsType(source, R.id.home_support_add, "field 'home_support_add'", CardView.class);
    target.home_support_guide = Utils.findRequiredViewAsType(source, R.id.home_support_guide, "field 'home_support_guide'", CardView.class);
    target.home_support_feature = Utils.findRequiredViewAsType(source, R.id.home_support_feature, "field 'home_support_feature'", CardView.class);
    target.home_support_setup = Utils.findRequiredViewAsType(source, R.id.home_support_setup, "field 'home_support_setup'", CardView.class);
    target.home_support_video = Utils.findRequiredViewAsType(source, R.id.home_support_video, "field 'home_support_video'", CardView.class);
    target.home_setup_zone = Utils.findRequiredViewAsType(source, R.id.home_setup_zone, "field 'home_setup_zone'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageFragment target = this.target;
    // Reached with target null only when unbind has already run on this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are nulled through the local copy, so a repeated call is rejected
    // above.
    this.target = null;

    // Every field assigned in the constructor, including the two untyped loading views, is nulled
    // here; a field added above needs a matching line, or it keeps its view after unbind.
    target.home_notify = null;
    target.home_back = null;
    target.home_addDevices = null;
    target.home_title_text = null;
    target.home_title_image = null;
    target.home_title_layout = null;
    target.home_title_list = null;
    target.home_list_loading = null;
    target.mPtrFrameLayout = null;
    target.home_device_info = null;
    target.home_device_img = null;
    target.status_progress_bar = null;
    target.home_schedule_rl = null;
    target.next_run_text = null;
    target.next_run_value = null;
    target.home_last_run = null;
    target.home_help_rl = null;
    target.home_help = null;
    target.home_menu_layout = null;
    target.status_view = null;
    target.status_text = null;
    target.status_icon = null;
    target.battery_standby_view = null;
    target.battery_standy_text = null;
    target.battery_icon = null;
    target.enabled_switch = null;
    target.water_now_view = null;
    target.water_now_icon = null;
    target.water_now_text = null;
    target.rain_delay_view = null;
    target.home_weather_layout = null;
    target.home_city = null;
    target.home_precip_prob = null;
    target.home_humidity_wind = null;
    target.home_temp_high = null;
    target.home_temp_low = null;
    target.home_weather_img = null;
    target.home_weather_name = null;
    target.home_weather_list = null;
    target.home_zone_list = null;
    target.home_loading = null;
    target.home_support_view = null;
    target.home_support_add = null;
    target.home_support_guide = null;
    target.home_support_feature = null;
    target.home_support_setup = null;
    target.home_support_video = null;
    target.home_setup_zone = null;
  }
}
