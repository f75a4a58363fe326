/*
 * Connects SensorRealtimeSetActivity's five view fields to their ids in the layout and clears them
 * on unbind. Each lookup throws if its id is missing under the root or has a different type, so
 * the layout must contain all five. unbind can run only once; a second call throws because target
 * is already null.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SensorRealtimeSetActivity_ViewBinding implements Unbinder {
  private SensorRealtimeSetActivity target;

  /**
   * Uses the window's decor view as the root, so setContentView must have run before binding.
   */
  @UiThread
  public SensorRealtimeSetActivity_ViewBinding(SensorRealtimeSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SensorRealtimeSetActivity_ViewBinding(SensorRealtimeSetActivity target, View source) {
    this.target = target;

    target.styleImage =
        Utils.findRequiredViewAsType(source, R.id.install_image, "field 'styleImage'",
            ImageView.class);
    target.tipsText =
        Utils.findRequiredViewAsType(source, R.id.tips, "field 'tipsText'", TextView.class);
    target.nextButton =
        Utils.findRequiredViewAsType(source, R.id.next, "field 'nextButton'", Button.class);
    target.setWifiButton =
        Utils.findRequiredViewAsType(source, R.id.set_wifi, "field 'setWifiButton'", Button.class);
    target.finishButton =
        Utils.findRequiredViewAsType(source, R.id.top_finish_all, "field 'finishButton'",
            ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is nulled before the fields, so a repeated unbind is caught by the null check.
    SensorRealtimeSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.styleImage = null;
    target.tipsText = null;
    target.nextButton = null;
    target.setWifiButton = null;
    target.finishButton = null;
  }
}
