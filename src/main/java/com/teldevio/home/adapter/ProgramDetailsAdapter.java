/*
 * Lists zones, showing each zone's name and a duration in minutes looked up by zone id in a map. A
 * zone with no map entry falls back to 10 minutes. The row id is the zone id, so item-click
 * handlers get the zone id directly.
 */
package com.teldevio.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Zone;

import java.util.List;
import java.util.Map;

public class ProgramDetailsAdapter extends BaseAdapter {

    List<Zone> listzone;
    /**
     * Raw map from zone id to minute count. getView casts the values to Integer, so each value
     * must be an Integer. Keys must equal the boxed zone.id.
     */
    Map listmap;

    public ProgramDetailsAdapter(List<Zone> list, Map map) {
        this.listzone = list;
        this.listmap = map;
    }

    @Override
    public int getCount() {
        return listzone.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Gives the zone id instead of the position, so a ListView click handler receives the zone
        // id as its id argument.
        return listzone.get(position).id;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder tag = null;

        if (view != null) {
            tag = (ViewHolder) view.getTag();
        } else {
            tag = new ViewHolder();
            view = View.inflate(parent.getContext(), R.layout.item_program_details_adapter, null);
            tag.item_details_zones_text1 = (TextView) view
                    .findViewById(R.id.item_details_zones_text1);
            tag.item_details_zones_text2 = (TextView) view
                    .findViewById(R.id.item_details_zones_text2);
            view.setTag(tag);
        }

        Zone zone = listzone.get(position);
        tag.item_details_zones_text1.setText(zone.getName());
        // The null check comes first so the Integer unboxing below never meets a missing entry.
        if (listmap.get(zone.id) != null) {
            // Only a value of exactly 1 uses the singular string. For example, 1 gives "1 " plus
            // minute, and 5 gives "5 " plus minutes.
            if ((Integer) listmap.get(zone.id) == 1) {
                tag.item_details_zones_text2.setText(
                        listmap.get(zone.id) + " "
                                + parent.getContext().getString(R.string.minute)
                );
            } else {
                tag.item_details_zones_text2.setText(
                        listmap.get(zone.id) + " "
                                + parent.getContext().getString(R.string.minutes)
                );
            }
        } else {
            // A zone without an entry shows the default of 10, with the plural string.
            tag.item_details_zones_text2.setText(
                    "10 "
                            + parent.getContext().getString(R.string.minutes)
            );
        }
        return view;
    }

    public class ViewHolder {
        public TextView item_details_zones_text1;
        public TextView item_details_zones_text2;
    }
}
