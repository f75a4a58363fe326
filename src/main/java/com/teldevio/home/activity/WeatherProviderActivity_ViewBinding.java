/*
 * Fills the activity's list view and its two string arrays from the layout and resources, and
 * clears the view reference again on unbind.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class WeatherProviderActivity_ViewBinding implements Unbinder {
  private WeatherProviderActivity target;

  @UiThread
  public WeatherProviderActivity_ViewBinding(WeatherProviderActivity target) {
    // Searches from the window's decor view, so it has to run after setContentView, as onCreate
    // does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeatherProviderActivity_ViewBinding(WeatherProviderActivity target, View source) {
    this.target = target;

    // Fails if the layout has no view with this id or if that view is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.weather_provider_list, "field 'listView'", ListView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.nameArray = res.getStringArray(R.array.weather_name);
    target.despArray = res.getStringArray(R.array.weatherDesp);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherProviderActivity target = this.target;
    // Unbinding works once; a second call throws, and the two arrays are left in place.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
