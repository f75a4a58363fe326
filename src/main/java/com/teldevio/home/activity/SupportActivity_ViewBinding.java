/*
 * Connects the six row fields of SupportActivity to views in its layout and later clears them. The
 * one-argument constructor searches the window's decor view; the two-argument one looks each id up
 * under the given root and assigns the result straight into the activity's package-private fields.
 * findRequiredViewAsType throws if a view is missing or has the wrong type, so the layout must
 * already be set. unbind nulls every bound field and may be called only once.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;

public class SupportActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this doubles as the marker that the bindings are already cleared.
   */
  private SupportActivity target;

  @UiThread
  public SupportActivity_ViewBinding(SupportActivity target) {
    // The decor view covers the whole window, so setContentView must have run before this
    // constructor is used.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SupportActivity_ViewBinding(SupportActivity target, View source) {
    this.target = target;

    // The quoted field description is only used to build the error message when the lookup fails.
    target.rl_manual = Utils.findRequiredViewAsType(source, R.id.support_user_manual, "field 'rl_manual'", RelativeLayout.class);
    target.rl_installation = Utils.findRequiredViewAsType(source, R.id.support_installation, "field 'rl_installation'", RelativeLayout.class);
    target.rl_video = Utils.findRequiredViewAsType(source, R.id.support_video, "field 'rl_video'", RelativeLayout.class);
    target.rl_troubleShooting = Utils.findRequiredViewAsType(source, R.id.support_troubleshooting, "field 'rl_troubleShooting'", RelativeLayout.class);
    target.rl_faq = Utils.findRequiredViewAsType(source, R.id.support_faq, "field 'rl_faq'", RelativeLayout.class);
    target.rl_contact = Utils.findRequiredViewAsType(source, R.id.support_contact, "field 'rl_contact'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupportActivity target = this.target;
    // A second call to unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_manual = null;
    target.rl_installation = null;
    target.rl_video = null;
    target.rl_troubleShooting = null;
    target.rl_faq = null;
    target.rl_contact = null;
  }
}
