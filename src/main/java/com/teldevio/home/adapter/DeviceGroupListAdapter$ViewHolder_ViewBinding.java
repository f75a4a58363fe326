/*
 * Connects a DeviceGroupListAdapter holder to the views of one row. The constructor looks up seven
 * views by id and stores them in the holder's fields, and unbind drops those references again.
 * Each binding serves one holder and can be unbound once.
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

public class DeviceGroupListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DeviceGroupListAdapter.ViewHolder target;

  @UiThread
  public DeviceGroupListAdapter$ViewHolder_ViewBinding(DeviceGroupListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name is used only in that failure message.
    target.deviceCustomer = Utils.findRequiredViewAsType(source, R.id.device_customer, "field 'deviceCustomer'", TextView.class);
    target.deviceImg = Utils.findRequiredViewAsType(source, R.id.device_img, "field 'deviceImg'", ImageView.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.deviceZipcode = Utils.findRequiredViewAsType(source, R.id.device_zipcode, "field 'deviceZipcode'", TextView.class);
    target.deviceStreet = Utils.findRequiredViewAsType(source, R.id.device_street, "field 'deviceStreet'", TextView.class);
    target.deviceCity = Utils.findRequiredViewAsType(source, R.id.device_city, "field 'deviceCity'", TextView.class);
    target.deviceUpdateTime = Utils.findRequiredViewAsType(source, R.id.device_update_time, "field 'deviceUpdateTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceGroupListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind finds null and throws instead of
    // running again.
    this.target = null;

    target.deviceCustomer = null;
    target.deviceImg = null;
    target.deviceName = null;
    target.deviceZipcode = null;
    target.deviceStreet = null;
    target.deviceCity = null;
    target.deviceUpdateTime = null;
  }
}
