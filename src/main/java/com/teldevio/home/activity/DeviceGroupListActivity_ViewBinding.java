/*
 * Connects a DeviceGroupListActivity to the views of its layout and routes taps on those views to
 * the activity's handler methods. The constructor looks up each required view by its R.id in a
 * source view, casts it where needed, and stores it on a field of the activity. For each clickable
 * view it also attaches a debouncing listener and keeps the view in a private field. unbind
 * reverses this: it nulls the activity's fields and detaches each listener. unbind works once per
 * instance; a second call throws.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldevio.home.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * Holds the target activity and every view that received a listener, so unbind can undo exactly
 * what the constructor set up.
 */
public class DeviceGroupListActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is what marks the bindings as
   * already cleared.
   */
  private DeviceGroupListActivity target;

  /**
   * Each view2131296… field holds one view that got a click listener in the constructor. Views
   * bound only to an activity field, such as group_map, have no entry here.
   */
  private View view2131296318;

  private View view2131296338;

  private View view2131296352;

  private View view2131296359;

  private View view2131296370;

  private View view2131296505;

  private View view2131296520;

  private View view2131296602;

  private View view2131296603;

  private View view2131296606;

  private View view2131296607;

  private View view2131296613;

  private View view2131296614;

  private View view2131296617;

  private View view2131296618;

  private View view2131296619;

  private View view2131296620;

  private View view2131296621;

  private View view2131296622;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set before this runs, or the required-view lookups fail.
   */
  @UiThread
  public DeviceGroupListActivity_ViewBinding(DeviceGroupListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any id in this list that cannot be found under source, or that has the wrong type, makes the
   * ButterKnife lookup throw, so the layout must contain all of them.
   */
  @UiThread
  public DeviceGroupListActivity_ViewBinding(final DeviceGroupListActivity target, View source) {
    this.target = target;

    // Reused for each view that needs a listener, so the same lookup result can be cast into a
    // field, saved for unbind, and given its listener.
    View view;
    // The quoted text only names the field or method in the exception message when the lookup
    // fails.
    target.mPtrFrameLayout = Utils.findRequiredViewAsType(source, R.id.group_list_frame, "field 'mPtrFrameLayout'", PtrFrameLayout.class);
    target.group_list = Utils.findRequiredViewAsType(source, R.id.group_list, "field 'group_list'", ListView.class);
    target.group_map = Utils.findRequiredViewAsType(source, R.id.group_map, "field 'group_map'", FrameLayout.class);
    // Found once as a plain View and then cast, because the same instance is both assigned to a
    // field and given the showList listener.
    view = Utils.findRequiredView(source, R.id.group_list_btn, "field 'group_list_btn' and method 'showList'");
    target.group_list_btn = Utils.castView(view, R.id.group_list_btn, "field 'group_list_btn'", TextView.class);
    view2131296505 = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled, so a fast double tap calls showList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showList();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_map_btn, "field 'group_map_btn' and method 'showMap'");
    target.group_map_btn = Utils.castView(view, R.id.group_map_btn, "field 'group_map_btn'", TextView.class);
    view2131296520 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMap();
      }
    });
    target.group_search_title = Utils.findRequiredViewAsType(source, R.id.group_search_title, "field 'group_search_title'", EditText.class);
    view = Utils.findRequiredView(source, R.id.group_search_clear, "field 'group_search_clear' and method 'groupSearchClear'");
    target.group_search_clear = Utils.castView(view, R.id.group_search_clear, "field 'group_search_clear'", ImageView.class);
    view2131296338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.groupSearchClear();
      }
    });
    target.group_map_list = Utils.findRequiredViewAsType(source, R.id.group_map_list, "field 'group_map_list'", ListView.class);
    // Stored as a plain View, so no cast is needed. A tap on this cover calls hideMenu.
    view = Utils.findRequiredView(source, R.id.group_menu_cover, "field 'group_menu_cover' and method 'hideMenu'");
    target.group_menu_cover = view;
    view2131296352 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideMenu();
      }
    });
    target.group_menu = Utils.findRequiredViewAsType(source, R.id.group_menu, "field 'group_menu'", ConstraintLayout.class);
    // notifyTag and group_list_loading are bound without listeners, so nothing for them is kept on
    // this class.
    target.notifyTag = Utils.findRequiredView(source, R.id.menu_notify_tag, "field 'notifyTag'");
    target.group_list_loading = Utils.findRequiredView(source, R.id.group_list_loading, "field 'group_list_loading'");
    // Bound only to a method. The activity gets no field for this view, and only the private field
    // below keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.group_customer_select, "method 'groupCustomerSelect'");
    view2131296318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.groupCustomerSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_add, "method 'addDevice'");
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_menu_show, "method 'showMenu'");
    view2131296359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMenu();
      }
    });
    // The notification text and icon are separate views that both call showNotification. Each has
    // its own field, so both listeners are removed on unbind.
    view = Utils.findRequiredView(source, R.id.menu_notify_text, "method 'showNotification'");
    view2131296603 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_notify_icon, "method 'showNotification'");
    view2131296602 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNotification();
      }
    });
    // The same text/icon pairing holds for the community, refer, contact, account and about menu
    // entries below.
    view = Utils.findRequiredView(source, R.id.menu_comm_text, "method 'showCommunity'");
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCommunity();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_comm_icon, "method 'showCommunity'");
    view2131296606 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCommunity();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_refer_icon, "method 'showRefer'");
    view2131296613 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRefer();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_refer_text, "method 'showRefer'");
    view2131296614 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRefer();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_contact_text, "method 'showContact'");
    view2131296618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_contact_icon, "method 'showContact'");
    view2131296617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_account_text, "method 'showAccount'");
    view2131296620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_account_icon, "method 'showAccount'");
    view2131296619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_about_text, "method 'showAbout'");
    view2131296622 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_about_icon, "method 'showAbout'");
    view2131296621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAbout();
      }
    });
  }

  /**
   * Subclasses that override this must call through, or the fields and listeners set here stay in
   * place.
   */
  @Override
  @CallSuper
  public void unbind() {
    DeviceGroupListActivity target = this.target;
    // A second unbind, or unbind after a failed clear, reaches this with target already null and
    // throws instead of touching stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field and listener steps, so a repeated call fails at the check above.
    this.target = null;

    // Nulls every field the constructor assigned on the activity. The set must match the
    // constructor's assignments when either list changes.
    target.mPtrFrameLayout = null;
    target.group_list = null;
    target.group_map = null;
    target.group_list_btn = null;
    target.group_map_btn = null;
    target.group_search_title = null;
    target.group_search_clear = null;
    target.group_map_list = null;
    target.group_menu_cover = null;
    target.group_menu = null;
    target.notifyTag = null;
    target.group_list_loading = null;

    // Each listener captures the target activity. Detaching it stops the view from keeping the
    // activity reachable, and nulling the field releases the view from this object.
    view2131296505.setOnClickListener(null);
    view2131296505 = null;
    view2131296520.setOnClickListener(null);
    view2131296520 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;
    view2131296352.setOnClickListener(null);
    view2131296352 = null;
    view2131296318.setOnClickListener(null);
    view2131296318 = null;
    view2131296370.setOnClickListener(null);
    view2131296370 = null;
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
    view2131296603.setOnClickListener(null);
    view2131296603 = null;
    view2131296602.setOnClickListener(null);
    view2131296602 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
    view2131296606.setOnClickListener(null);
    view2131296606 = null;
    view2131296613.setOnClickListener(null);
    view2131296613 = null;
    view2131296614.setOnClickListener(null);
    view2131296614 = null;
    view2131296618.setOnClickListener(null);
    view2131296618 = null;
    view2131296617.setOnClickListener(null);
    view2131296617 = null;
    view2131296620.setOnClickListener(null);
    view2131296620 = null;
    view2131296619.setOnClickListener(null);
    view2131296619 = null;
    view2131296622.setOnClickListener(null);
    view2131296622 = null;
    // The last listener removed. Any new clickable binding added to the constructor needs a
    // matching pair of lines here.
    view2131296621.setOnClickListener(null);
    view2131296621 = null;
  }
}
