/*
 * Binds CorpHomeActivity's loading_view and bottomBar to their layout views, searching the
 * window's decor view by default. unbind() nulls both fields and throws if called twice.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;
import com.teldevio.home.view.BottomBar;

public class CorpHomeActivity_ViewBinding implements Unbinder {
  private CorpHomeActivity target;

  @UiThread
  public CorpHomeActivity_ViewBinding(CorpHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CorpHomeActivity_ViewBinding(CorpHomeActivity target, View source) {
    this.target = target;

    target.loading_view = Utils.findRequiredView(source, R.id.main_loading, "field 'loading_view'");
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.main_bottom_bar, "field 'bottomBar'", BottomBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CorpHomeActivity target = this.target;
    // Clearing target first makes a second unbind fail fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading_view = null;
    target.bottomBar = null;
  }
}
