/*
 * Connects GroupUserAddActivity's user_email field to the EditText in its layout and clears it
 * again in unbind. The one-argument constructor searches from the window's decor view. unbind
 * nulls the field and the stored target, so a second call throws IllegalStateException.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class GroupUserAddActivity_ViewBinding implements Unbinder {
  private GroupUserAddActivity target;

  @UiThread
  public GroupUserAddActivity_ViewBinding(GroupUserAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupUserAddActivity_ViewBinding(GroupUserAddActivity target, View view) {
    this.target = target;

    // Throws if the layout has no user_email view or that view isn't an EditText.
    target.user_email = Utils.findRequiredViewAsType(view, R.id.user_email, "field 'user_email'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupUserAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.user_email = null;
  }
}
