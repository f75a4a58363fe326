/*
 * Connects GroupUserActivity's annotated view fields to the views in its layout and later clears
 * them. The one-argument constructor uses the window's decor view as the root. The two-argument
 * constructor looks up each id under that root, checks its type and stores it in the matching
 * field. unbind sets those fields and the stored target to null, so a second call throws.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;
import com.teldevio.home.view.ListViewForScrollView;

public class GroupUserActivity_ViewBinding implements Unbinder {
  private GroupUserActivity target;

  @UiThread
  public GroupUserActivity_ViewBinding(GroupUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupUserActivity_ViewBinding(GroupUserActivity target, View view) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so the layout must hold all five views.
    target.top_right_text = Utils.findRequiredViewAsType(view, R.id.top_right_text, "field 'top_right_text'", TextView.class);
    target.manager_list = Utils.findRequiredViewAsType(view, R.id.manager_list, "field 'manager_list'", ListViewForScrollView.class);
    target.manager_add = Utils.findRequiredViewAsType(view, R.id.manager_add, "field 'manager_add'", LinearLayout.class);
    target.player_list = Utils.findRequiredViewAsType(view, R.id.player_list, "field 'player_list'", ListViewForScrollView.class);
    target.player_add = Utils.findRequiredViewAsType(view, R.id.player_add, "field 'player_add'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupUserActivity target = this.target;
    // Clearing target first makes unbind work only once, because the next call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_right_text = null;
    target.manager_list = null;
    target.manager_add = null;
    target.player_list = null;
    target.player_add = null;
  }
}
