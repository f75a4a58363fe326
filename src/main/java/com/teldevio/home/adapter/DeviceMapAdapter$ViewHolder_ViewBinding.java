/*
 * Connects a DeviceMapAdapter holder to the customer, image, name and update-time views of one
 * row, and releases them again on unbind.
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

public class DeviceMapAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceMapAdapter.ViewHolder target;

  @UiThread
  public DeviceMapAdapter$ViewHolder_ViewBinding(DeviceMapAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is absent from the layout or holds a view of
    // another type.
    target.deviceCustomer = Utils.findRequiredViewAsType(source, R.id.device_customer, "field 'deviceCustomer'", TextView.class);
    target.deviceImg = Utils.findRequiredViewAsType(source, R.id.device_img, "field 'deviceImg'", ImageView.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.deviceUpdateTime = Utils.findRequiredViewAsType(source, R.id.device_update_time, "field 'deviceUpdateTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceMapAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind throw IllegalStateException rather than
    // repeat.
    this.target = null;

    target.deviceCustomer = null;
    target.deviceImg = null;
    target.deviceName = null;
    target.deviceUpdateTime = null;
  }
}
