/*
 * Lists zones as selectable rows. An enabled zone shows its name, with a checkmark when its id is
 * in the selected list. Both lists are the caller's own, so the caller changes ids in selected and
 * calls notifyDataSetChanged to redraw.
 */
package com.teldevio.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Zone;

import java.util.List;

public class ProgramZonesAdapter extends BaseAdapter {

    List<Zone> zones;
    /**
     * Ids of checked zones, not positions. contains compares them with zone.id by Integer value.
     */
    List<Integer> selected;

    public ProgramZonesAdapter(List<Zone> list,
                               List<Integer> sel) {
        zones = list;
        selected = sel;
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Zone; callers index zones themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder tag = null;

        if (view != null) {
            tag = (ViewHolder) view.getTag();
        } else {
            tag = new ViewHolder();
            view = View.inflate(parent.getContext(),
                    R.layout.item_program_zones_adapter, null);
            tag.item_program_zones_text1 = (TextView) view
                    .findViewById(R.id.item_program_zones_text1);
            tag.item_program_zones_image1 = (ImageView) view
                    .findViewById(R.id.item_program_zones_image1);

            tag.item_program_zones_linear = (LinearLayout) view.findViewById(R.id.item_program_zones_linear);
            view.setTag(tag);
        }

        Zone zone = zones.get(position);
        // The row container is set visible on every bind.
        tag.item_program_zones_linear.setVisibility(View.VISIBLE);

        // Only enabled zones have their name and checkmark set here.
        if (zone.enabled) {
            tag.item_program_zones_text1.setText(zone.getName());
            tag.item_program_zones_image1.setVisibility(View.GONE);
            if (selected.contains(zone.id)) {
                tag.item_program_zones_image1.setVisibility(View.VISIBLE);
            } else {
                tag.item_program_zones_image1.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public static class ViewHolder {
        public TextView item_program_zones_text1;
        public ImageView item_program_zones_image1;
        LinearLayout item_program_zones_linear;
    }
}
