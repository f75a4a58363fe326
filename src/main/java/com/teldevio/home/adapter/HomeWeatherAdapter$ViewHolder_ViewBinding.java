/*
 * Binds the three views of a weather row into a HomeWeatherAdapter.ViewHolder and clears them
 * again on unbind. ButterKnife.bind in the holder's constructor finds this class by its name and
 * writes straight into the holder's fields.
 */
package com.teldevio.home.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class HomeWeatherAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeWeatherAdapter.ViewHolder target;

  @UiThread
  public HomeWeatherAdapter$ViewHolder_ViewBinding(HomeWeatherAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type.
    target.weather_week = Utils.findRequiredViewAsType(source, R.id.weather_week, "field 'weather_week'", TextView.class);
    target.weather_img = Utils.findRequiredViewAsType(source, R.id.weather_img, "field 'weather_img'", ImageView.class);
    target.weather_temp = Utils.findRequiredViewAsType(source, R.id.weather_temp, "field 'weather_temp'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeWeatherAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.weather_week = null;
    target.weather_img = null;
    target.weather_temp = null;
  }
}
