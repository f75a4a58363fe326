/*
 * Builds a single-choice list of zones from an array of zone ids and marks the row whose zone id
 * equals the selected id with an image. The constructor looks up each id through Zone.get, only
 * when a current device group exists, then sorts the zones by ascending id. Rows read from that
 * fixed list afterwards.
 */
package com.teldevio.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SensorZonesAdapter extends BaseAdapter {

    List<Zone> zones = new ArrayList<>();
    int intSelected;
    /**
     * sel is a zone id, not a position: for ids {5, 2, 9} and sel 9, the rows are 2, 5, 9 and only
     * the third shows the image.
     */
    public SensorZonesAdapter(int sel,int[] listzone) {
        intSelected=sel;
        zones.clear();
        // With no current group the list stays empty and getCount returns 0.
        if (CurrentDeviceGroup.getCurrent()!=null){
            if (listzone.length>0){
                for (int i=0;i<listzone.length;i++){
                    Zone zone=Zone.get(listzone[i]);
                    zones.add(zone);
                }
            }
        }
        Collections.sort(zones, new Comparator<Zone>() {
            @Override
            public int compare(Zone o1, Zone o2) {
                // Ascending by id; for ids 2 and 5, 2 - 5 is negative, so 2 comes first.
                return o1.id-o2.id;
            }
        });
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the sorted list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_program_zones_adapter, null);

            holder.item_programs_zones_text1 = (TextView) convertView.findViewById(R.id.item_program_zones_text1);
            holder.item_programs_zones_image1 = (ImageView) convertView.findViewById(R.id.item_program_zones_image1);
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder) convertView.getTag();
        }
        Zone zone = zones.get(position);
        holder.item_programs_zones_text1.setText(zone.getName());
        // Hidden first and shown only on a match, so a recycled row never keeps the mark of an
        // earlier zone.
        holder.item_programs_zones_image1.setVisibility(View.GONE);
        if (zone.id==intSelected){
            holder.item_programs_zones_image1.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder{
        public TextView item_programs_zones_text1;
        public ImageView item_programs_zones_image1;
    }
}
