/*
 * Fills a list of selectable rows from three parallel arrays: content_name gives the row count and
 * titles, content_text gives the second line, and image gives the icon resources. The row whose
 * position equals index shows the check image, and every other row hides it. Row views are
 * recycled through a ViewHolder stored as the view's tag, so each bind sets every child's state
 * again.
 */
package com.teldevio.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;

public class ZoneDetailsSelectImageAdapter extends BaseAdapter {
    /**
     * Drives getCount. content_text, and image when it is not null, must hold at least as many
     * entries, or getView throws ArrayIndexOutOfBoundsException.
     */
    String[] content_name ;
    String[] content_text ;
    int[] image;
    int index; // index of the selected item
    /**
     * Keeps the array references as passed. index is fixed here and only compared in getView:
     * index 2 shows the check on the third row, and -1 shows it on none.
     */
    public ZoneDetailsSelectImageAdapter(String[] content, String[] content_text, int[] image,int index) {
        this.content_name = content;
        this.content_text = content_text;
        this.image = image;
        this.index = index;
    }

    @Override
    public int getCount() {
        return content_name.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's name string.
        return content_name[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh view is inflated and its children are looked up once, then cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_zone_details_select_image_adapter, parent, false);

            holder.item_zone_details_image = (ImageView) convertView.findViewById(R.id.select_item_image);
            holder.item_zone_details_name = (TextView) convertView.findViewById(R.id.select_name_text);
            holder.item_zone_details_context_text = (TextView) convertView.findViewById(R.id.select_context_text);
            holder.item_zone_details_watering = (ImageView) convertView.findViewById(R.id.select_check_image);
            // Storing the holder as the tag lets later binds of this recycled view skip
            // findViewById.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null image array means the list has no icons, so the icon view is hidden instead of
        // indexed.
        if(image != null){
            holder.item_zone_details_image.setImageResource(image[position]);
        }else {
            holder.item_zone_details_image.setVisibility(View.GONE);
        }



        holder.item_zone_details_name.setText(content_name[position]);
        holder.item_zone_details_context_text.setText(content_text[position]);
        // Hidden first because a recycled view may still show the check from the row it last
        // displayed.
        holder.item_zone_details_watering.setVisibility(View.GONE);
        if (index == position)
            holder.item_zone_details_watering.setVisibility(View.VISIBLE);
        return convertView;
    }

    private class ViewHolder {
        ImageView item_zone_details_image;
        TextView item_zone_details_name;
        TextView item_zone_details_context_text;
        ImageView item_zone_details_watering;
    }
}
