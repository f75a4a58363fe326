/*
 * Sets and clears the five view fields of SubscriptionActivity that show and color the charge and
 * service-end dates and the manage row. The one-argument constructor searches under the activity's
 * decor view, so the content must already be set. Each field is looked up with
 * Utils.findRequiredViewAsType, which throws when a view is missing or has another type.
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

public class SubscriptionActivity_ViewBinding implements Unbinder {
  private SubscriptionActivity target;

  @UiThread
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the exception raised if the lookup fails.
    target.next_charge_text = Utils.findRequiredViewAsType(source, R.id.next_charge_text, "field 'next_charge_text'", TextView.class);
    target.service_end_text = Utils.findRequiredViewAsType(source, R.id.service_end_text, "field 'service_end_text'", TextView.class);
    target.linear_manage_subscription = Utils.findRequiredViewAsType(source, R.id.linear_manage_subscription, "field 'linear_manage_subscription'", LinearLayout.class);
    target.next_charge_title = Utils.findRequiredViewAsType(source, R.id.next_charge_title, "field 'next_charge_title'", TextView.class);
    target.service_end_title = Utils.findRequiredViewAsType(source, R.id.service_end_title, "field 'service_end_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionActivity target = this.target;
    // unbind works only once; the second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.next_charge_text = null;
    target.service_end_text = null;
    target.linear_manage_subscription = null;
    target.next_charge_title = null;
    target.service_end_title = null;
  }
}
