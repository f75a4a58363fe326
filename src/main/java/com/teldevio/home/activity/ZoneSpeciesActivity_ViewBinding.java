/*
 * Connects ZoneSpeciesActivity's view fields to views found under a root view and clears them
 * again on unbind. The one-argument constructor uses the window's decor view as the root. The
 * two-argument constructor looks up every id and casts it to the field's type. unbind nulls the
 * same fields and can run only once per binding, since a second call throws IllegalStateException.
 */
package com.teldevio.home.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldevio.home.R;
import com.teldevio.home.view.ListViewForScrollView;

public class ZoneSpeciesActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fields; setting it to null marks the binding as cleared.
   */
  private ZoneSpeciesActivity target;

  @UiThread
  public ZoneSpeciesActivity_ViewBinding(ZoneSpeciesActivity target) {
    // The decor view is the root of the whole window, so any id in the activity's content can be
    // found once setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZoneSpeciesActivity_ViewBinding(ZoneSpeciesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not of the given class; the
    // quoted text names the field in that error.
    target.primary_species_content = Utils.findRequiredViewAsType(source, R.id.primary_species_content, "field 'primary_species_content'", LinearLayout.class);
    target.primary_species_add = Utils.findRequiredViewAsType(source, R.id.primary_species_add, "field 'primary_species_add'", LinearLayout.class);
    target.primary_plant_name = Utils.findRequiredViewAsType(source, R.id.primary_plant_name, "field 'primary_plant_name'", TextView.class);
    target.other_plant_species_list = Utils.findRequiredViewAsType(source, R.id.other_plant_species_list, "field 'other_plant_species_list'", ListViewForScrollView.class);
    target.zone_other_species_add = Utils.findRequiredViewAsType(source, R.id.zone_other_species_add, "field 'zone_other_species_add'", LinearLayout.class);
    target.top_right_text = Utils.findRequiredViewAsType(source, R.id.top_right_text, "field 'top_right_text'", TextView.class);
    target.item_primary_species_delete_image = Utils.findRequiredViewAsType(source, R.id.item_primary_species_delete_image, "field 'item_primary_species_delete_image'", ImageView.class);
    target.item_primary_species_choice_image = Utils.findRequiredViewAsType(source, R.id.item_primary_species_choice_image, "field 'item_primary_species_choice_image'", ImageView.class);
    target.primary_species_delete_text = Utils.findRequiredViewAsType(source, R.id.primary_species_delete_text, "field 'primary_species_delete_text'", TextView.class);
    target.primary_plant_image = Utils.findRequiredViewAsType(source, R.id.primary_plant_image, "field 'primary_plant_image'", ImageView.class);
    target.primary_relative = Utils.findRequiredViewAsType(source, R.id.primary_relative, "field 'primary_relative'", RelativeLayout.class);
    target.primary_botanical_name = Utils.findRequiredViewAsType(source, R.id.primary_botanical_name, "field 'primary_botanical_name'", TextView.class);
    target.primary_common_name = Utils.findRequiredViewAsType(source, R.id.primary_common_name, "field 'primary_common_name'", TextView.class);
    target.primary_species_more = Utils.findRequiredViewAsType(source, R.id.primary_species_more, "field 'primary_species_more'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields still be cleared after this.target is nulled.
    ZoneSpeciesActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the views be garbage collected after unbind.
    target.primary_species_content = null;
    target.primary_species_add = null;
    target.primary_plant_name = null;
    target.other_plant_species_list = null;
    target.zone_other_species_add = null;
    target.top_right_text = null;
    target.item_primary_species_delete_image = null;
    target.item_primary_species_choice_image = null;
    target.primary_species_delete_text = null;
    target.primary_plant_image = null;
    target.primary_relative = null;
    target.primary_botanical_name = null;
    target.primary_common_name = null;
    target.primary_species_more = null;
  }
}
