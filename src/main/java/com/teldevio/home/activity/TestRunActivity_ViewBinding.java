/*
 * Binds TestRunActivity's finishButton and text_about to their views by id and clears them again
 * on unbind. The one-argument constructor searches the window's decor view. findRequiredViewAsType
 * fails when a view is missing or has the wrong type, naming the field in its message.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class TestRunActivity_ViewBinding implements Unbinder {
  private TestRunActivity target;

  @UiThread
  public TestRunActivity_ViewBinding(TestRunActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestRunActivity_ViewBinding(TestRunActivity target, View source) {
    this.target = target;

    target.finishButton = Utils.findRequiredViewAsType(source, R.id.top_finish_all, "field 'finishButton'", ImageButton.class);
    target.text_about = Utils.findRequiredViewAsType(source, R.id.text_about, "field 'text_about'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestRunActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishButton = null;
    target.text_about = null;
  }
}
