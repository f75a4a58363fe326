/*
 * Shows zones as checkbox rows and records which rows are ticked. The click listener keeps
 * selection in step in two places: selectZone, this instance's list of ticked row positions, and
 * the static selectedZoneIds, which maps each ticked position to its zone id.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventZoneSelectAdapter extends BaseAdapter {


    public class ViewHolder {
        TextView textview;

        CheckBox cb;
    }

    /**
     * Static, so it is shared by all instances and outlives any one adapter; its keys are row
     * positions.
     */
    public static HashMap<Integer, Object> selectedZoneIds = new HashMap<>();
    private List<Zone> allZone;
    public List<Integer> selectZone;


    private Context context;


    /**
     * selectZone is copied, so ticking rows never alters the caller's list.
     */
    public EventZoneSelectAdapter(Context context, List<Zone> databeans, List<Integer> selectZone) {
        this.context = context;
        this.allZone = databeans;
        this.selectZone = new ArrayList<>();
        this.selectZone.addAll(selectZone);
    }

    @Override
    public int getCount() {

        return allZone.size();
    }

    @Override
    public Object getItem(int position) {

        return allZone.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
            vh.textview = convertView.findViewById(R.id.textview);
            vh.cb = convertView.findViewById(R.id.cb);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Zone zone = allZone.get(position);
        vh.textview.setText(zone.getName());
        if (selectZone.contains(position)) {
            vh.cb.setChecked(true);
        } else {
            vh.cb.setChecked(false);
        }

        // Set on each bind so a recycled row uses its current position. The CheckBox has already
        // toggled when onClick runs, so isChecked gives the new state.
        vh.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vh.cb.isChecked()) {
                    if (!selectZone.contains(position)) {
                        selectedZoneIds.put(position, allZone.get(position).id);
                        selectZone.add(position);
                    }
                } else {
                    if (selectZone.contains(position)) {
                        selectedZoneIds.remove(position);
                        // Removes every entry equal to position; i-- revisits the index after each
                        // removal because later entries shift left. get(i) is unboxed for ==, so
                        // values are compared, not references.
                        for (int i = 0; i < selectZone.size(); i++) {
                            if (selectZone.get(i) == position) {
                                selectZone.remove(i);
                                i--;
                            }
                        }
                    }
                }
            }
        });
        return convertView;
    }

}
