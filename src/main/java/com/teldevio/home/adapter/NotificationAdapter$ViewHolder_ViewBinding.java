/*
 * Fills the four views of a notification row into a NotificationAdapter.ViewHolder and clears them
 * on unbind. ButterKnife finds this class through its name.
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

public class NotificationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NotificationAdapter.ViewHolder target;

  @UiThread
  public NotificationAdapter$ViewHolder_ViewBinding(NotificationAdapter.ViewHolder target,
          View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.notification_icon, "field 'iconView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.notification_title, "field 'titleView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.notification_time, "field 'timeView'", TextView.class);
    // tagView is a plain View, so only its presence is checked; the other three are also checked
    // against their declared class.
    target.tagView = Utils.findRequiredView(source, R.id.notification_read_tag, "field 'tagView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.titleView = null;
    target.timeView = null;
    target.tagView = null;
  }
}
