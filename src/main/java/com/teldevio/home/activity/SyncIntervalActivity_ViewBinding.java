/*
 * Connects SyncIntervalActivity's three views and two string arrays to its layout and resources.
 * The one-argument constructor searches the window's decor view; the two-argument one finds each
 * required view under the given root, throwing if one is missing or has the wrong type, and loads
 * both arrays through the root view's context. unbind can run only once and nulls the three view
 * fields, leaving the two arrays set on the activity.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SyncIntervalActivity_ViewBinding implements Unbinder {
  private SyncIntervalActivity target;

  @UiThread
  public SyncIntervalActivity_ViewBinding(SyncIntervalActivity target) {
    // Because the decor view is searched, the activity's content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SyncIntervalActivity_ViewBinding(SyncIntervalActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field description if the id is absent or the view is not
    // the expected type.
    target.sync_interval = Utils.findRequiredViewAsType(source, R.id.sync_interval, "field 'sync_interval'", RelativeLayout.class);
    target.sync_interval_text = Utils.findRequiredViewAsType(source, R.id.sync_interval_text, "field 'sync_interval_text'", TextView.class);
    target.sync_interval_introduce = Utils.findRequiredViewAsType(source, R.id.sync_interval_introduce, "field 'sync_interval_introduce'", TextView.class);
    // The arrays come from the resources of the root view's context, so they follow that context's
    // configuration, such as its locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.syncIntervalArray = res.getStringArray(R.array.syncIntervalArray);
    target.syncIntervalDebugArray = res.getStringArray(R.array.syncIntervalDebugArray);
  }

  @Override
  @CallSuper
  public void unbind() {
    SyncIntervalActivity target = this.target;
    // Calling unbind twice fails here because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are released; syncIntervalArray and syncIntervalDebugArray remain
    // assigned.
    target.sync_interval = null;
    target.sync_interval_text = null;
    target.sync_interval_introduce = null;
  }
}
