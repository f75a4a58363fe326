/*
 * Wires DiscoverFragment's view fields to the views of an inflated layout, and later releases
 * them. The constructor looks up each id under the given source view with ButterKnife's Utils and
 * stores the cast result in the matching fragment field. unbind then sets those same fields back
 * to null. Between the two calls the binding holds the fragment in target, and each binding can be
 * unbound only once.
 */
package com.teldevio.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.BarChart;
import com.teldevio.home.R;
import com.teldevio.home.view.ListViewForScrollView;
import com.teldevio.home.view.LoadingView;

public class DiscoverFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private DiscoverFragment target;

  @UiThread
  public DiscoverFragment_ViewBinding(DiscoverFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if source has no view with that id, or if the view
    // is not of the given class, and the quoted field text appears in the message. Lookups run in
    // order, so if R.id.menu_add were absent, every field above it would already be set when the
    // constructor throws.
    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.top_background = Utils.findRequiredViewAsType(source, R.id.top_background, "field 'top_background'", RelativeLayout.class);
    target.discover_content = Utils.findRequiredViewAsType(source, R.id.discover_content, "field 'discover_content'", ScrollView.class);
    target.order_text_new = Utils.findRequiredViewAsType(source, R.id.order_text_new, "field 'order_text_new'", TextView.class);
    target.order_text_handle = Utils.findRequiredViewAsType(source, R.id.order_text_handle, "field 'order_text_handle'", TextView.class);
    target.order_text_complete = Utils.findRequiredViewAsType(source, R.id.order_text_complete, "field 'order_text_complete'", TextView.class);
    // Several ids differ from their field names (discover_rain_unit for rain_unit_text, lifrtime
    // for liftTimeText, discover_loding for discover_loading, discover_bagroud for
    // discover_background), so a layout id rename must be made in the id argument, not the field
    // name.
    target.rain_unit_text = Utils.findRequiredViewAsType(source, R.id.discover_rain_unit, "field 'rain_unit_text'", TextView.class);
    target.irrigation_unit_text = Utils.findRequiredViewAsType(source, R.id.discover_irrigation_unit, "field 'irrigation_unit_text'", TextView.class);
    target.discover_week_text = Utils.findRequiredViewAsType(source, R.id.discover_week_text, "field 'discover_week_text'", TextView.class);
    target.discover_month_text = Utils.findRequiredViewAsType(source, R.id.discover_month_text, "field 'discover_month_text'", TextView.class);
    target.discover_year_text = Utils.findRequiredViewAsType(source, R.id.discover_year_text, "field 'discover_year_text'", TextView.class);
    target.discover_water_save = Utils.findRequiredViewAsType(source, R.id.discover_water_save, "field 'discover_water_save'", TextView.class);
    target.lastMonthText = Utils.findRequiredViewAsType(source, R.id.lastMonth, "field 'lastMonthText'", TextView.class);
    target.liftTimeText = Utils.findRequiredViewAsType(source, R.id.lifrtime, "field 'liftTimeText'", TextView.class);
    target.allTeldevioText = Utils.findRequiredViewAsType(source, R.id.allnetro, "field 'allTeldevioText'", TextView.class);
    target.water_last = Utils.findRequiredViewAsType(source, R.id.water_last, "field 'water_last'", TextView.class);
    target.water_lifetime = Utils.findRequiredViewAsType(source, R.id.water_lifetime, "field 'water_lifetime'", TextView.class);
    // Both charts must be BarChart instances in the layout, or the cast check fails.
    target.discover_chart1 = Utils.findRequiredViewAsType(source, R.id.discover_chart1, "field 'discover_chart1'", BarChart.class);
    target.discover_chart2 = Utils.findRequiredViewAsType(source, R.id.discover_chart2, "field 'discover_chart2'", BarChart.class);
    target.discover_list = Utils.findRequiredViewAsType(source, R.id.discover_list, "field 'discover_list'", ListViewForScrollView.class);
    target.discover_loading = Utils.findRequiredViewAsType(source, R.id.discover_loding, "field 'discover_loading'", LoadingView.class);
    target.discover_background = Utils.findRequiredViewAsType(source, R.id.discover_bagroud, "field 'discover_background'", LinearLayout.class);
    target.menu_add = Utils.findRequiredViewAsType(source, R.id.menu_add, "field 'menu_add'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverFragment target = this.target;
    // A second unbind reaches this check with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so the binding drops its reference to the fragment; the
    // fields are then nulled through the local copy.
    this.target = null;

    // Every field set in the constructor is nulled here, and a field added above needs a matching
    // line here or it keeps its view after unbind.
    target.top_title = null;
    target.top_background = null;
    target.discover_content = null;
    target.order_text_new = null;
    target.order_text_handle = null;
    target.order_text_complete = null;
    target.rain_unit_text = null;
    target.irrigation_unit_text = null;
    target.discover_week_text = null;
    target.discover_month_text = null;
    target.discover_year_text = null;
    target.discover_water_save = null;
    target.lastMonthText = null;
    target.liftTimeText = null;
    target.allTeldevioText = null;
    target.water_last = null;
    target.water_lifetime = null;
    target.discover_chart1 = null;
    target.discover_chart2 = null;
    target.discover_list = null;
    target.discover_loading = null;
    target.discover_background = null;
    target.menu_add = null;
  }
}
