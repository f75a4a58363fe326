/*
 * Finds the manual screen's back button, title, "more" link, dot container and pager under a root
 * view and stores them in UserManualActivity's fields; the root is the activity's decor view by
 * default, and unbind sets the fields back to null. Every lookup is required and fails with an
 * exception naming the field when the id is missing or the view has another type. Because target
 * is cleared on unbind, calling unbind twice throws.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class UserManualActivity_ViewBinding implements Unbinder {
  private UserManualActivity target;

  @UiThread
  public UserManualActivity_ViewBinding(UserManualActivity target) {
    // The content view must be set before this constructor runs, since the decor view is the
    // search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserManualActivity_ViewBinding(UserManualActivity target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.manual_back, "field 'backBtn'", ImageButton.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.manual_title, "field 'titleView'", TextView.class);
    target.moreView = Utils.findRequiredViewAsType(source, R.id.manual_more, "field 'moreView'", TextView.class);
    target.pointLayout = Utils.findRequiredViewAsType(source, R.id.manual_point_ll, "field 'pointLayout'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.manual_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserManualActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.titleView = null;
    target.moreView = null;
    target.pointLayout = null;
    target.viewPager = null;
  }
}
