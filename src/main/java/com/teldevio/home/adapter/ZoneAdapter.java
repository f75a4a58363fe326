/*
 * Lists zones by name, with an enabled or disabled label taken from each zone's enabled flag. The
 * zone image is hidden when the current device group's relationship is PLAYER. Rows reuse their
 * views through a holder stored as the view tag.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Share;
import com.teldevio.home.spriteData.Zone;

import java.util.List;

public class ZoneAdapter extends BaseAdapter {

    List<Zone> listTrue;
    Context context;
    /**
     * Held by reference; getCount follows the list's current size.
     */
    public ZoneAdapter(List<Zone> listTrue,Context context) {
        this.listTrue = listTrue;
        this.context=context;
    }

    @Override
    public int getCount() {
        return listTrue.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_zones_adapter, null);

            // The second text uses the layout id item_delete_text and carries the enabled or
            // disabled label.
            holder.item_zones_text1 = (TextView) convertView.findViewById(R.id.item_text);
            holder.item_zones_text2 = (TextView) convertView.findViewById(R.id.item_delete_text);
            holder.item_zones_image = (ImageView) convertView.findViewById(R.id.item_zones_image);
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder) convertView.getTag();
        }
        Zone zone = listTrue.get(position);
        holder.item_zones_text1.setText(zone.getName());
        if(zone.enabled){
        holder.item_zones_text2.setText(parent.getContext().getString(R.string.commonEnabled));
        }else{
            holder.item_zones_text2.setText(parent.getContext().getString(R.string.commonDisabled));
        }
        // The relationship is checked only when a current group exists; otherwise the image
        // visibility is not touched.
        if(CurrentDeviceGroup.getCurrent()!=null&&CurrentDeviceGroup.getCurrent().relationship()== Share.ShareRelationship.PLAYER){
            holder.item_zones_image.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder{
        TextView item_zones_text1,item_zones_text2;
        ImageView item_zones_image;
    }
}
