/*
 * Binds ScheduleFragment's five view fields, including an AgendaCalendarView, from an inflated
 * layout and clears them in unbind, with the same find-then-null order and single-use unbind as
 * the other bindings.
 */
package com.teldevio.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.teldevio.home.R;

public class ScheduleFragment_ViewBinding implements Unbinder {
  private ScheduleFragment target;

  @UiThread
  public ScheduleFragment_ViewBinding(ScheduleFragment target, View source) {
    this.target = target;

    target.top_title = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'top_title'", TextView.class);
    target.layout_calendar = Utils.findRequiredViewAsType(source, R.id.layout_calendar, "field 'layout_calendar'", LinearLayout.class);
    // top_title and menu_add use the same ids as in the discover binding, but each lookup searches
    // only its own source view, so the two layouts do not conflict.
    target.menu_add = Utils.findRequiredViewAsType(source, R.id.menu_add, "field 'menu_add'", ImageButton.class);
    target.scheduleFilter = Utils.findRequiredViewAsType(source, R.id.filter, "field 'scheduleFilter'", ImageButton.class);
    target.mAgendaCalendarView = Utils.findRequiredViewAsType(source, R.id.agenda_calendar_view, "field 'mAgendaCalendarView'", AgendaCalendarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleFragment target = this.target;
    // Throws on a second call, after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_title = null;
    target.layout_calendar = null;
    target.menu_add = null;
    target.scheduleFilter = null;
    target.mAgendaCalendarView = null;
  }
}
