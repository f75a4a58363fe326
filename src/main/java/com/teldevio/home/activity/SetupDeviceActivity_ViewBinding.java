/*
 * Sets and clears the setup_finish and setup_begin fields of SetupDeviceActivity. Views are found
 * under the decor view, or under a given root, and a missing view or a wrong type throws. unbind
 * nulls both fields.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SetupDeviceActivity_ViewBinding implements Unbinder {
  private SetupDeviceActivity target;

  @UiThread
  public SetupDeviceActivity_ViewBinding(SetupDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetupDeviceActivity_ViewBinding(SetupDeviceActivity target, View source) {
    this.target = target;

    target.setup_finish = Utils.findRequiredViewAsType(source, R.id.setup_finish, "field 'setup_finish'", ImageButton.class);
    target.setup_begin = Utils.findRequiredViewAsType(source, R.id.setup_begin, "field 'setup_begin'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupDeviceActivity target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setup_finish = null;
    target.setup_begin = null;
  }
}
