/*
 * Shows a single-choice list of option names, each with an optional description from a parallel
 * array, and marks the row at selIndex with an image. When a description is empty, it is hidden
 * and the name gets fixed vertical padding; otherwise the name's layout padding is restored. That
 * padding is saved once per inflated row, so a recycled row can switch between the two looks.
 */
package com.teldevio.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;

public class ZoneDetailsSelectAdapter extends BaseAdapter{
    /**
     * Parallel arrays: content_name sets the row count, so content_text needs at least as many
     * entries.
     */
    String[] content_name,content_text;
    /**
     * A row position, not an id; a value outside 0 to count - 1 marks no row.
     */
    int selIndex;
    public ZoneDetailsSelectAdapter(String[] content_name,String[] content_text,int selIndex) {
        this.content_name = content_name;
        this.content_text = content_text;
        this.selIndex=selIndex;
    }

    @Override
    public int getCount() {
        return content_name.length;
    }

    @Override
    public Object getItem(int position) {
        return content_name[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null){
            holder = new ViewHolder();
            // Inflating with parent and false applies the row root's layout params without adding
            // the row to the list.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_zone_details_select_adapter, parent, false);

            holder.zone_details_select_name = (TextView) convertView.findViewById(R.id.zone_details_select_name);
            holder.zone_details_select_text = (TextView) convertView.findViewById(R.id.zone_details_select_text);
            holder.zone_details_select_image = (ImageView) convertView.findViewById(R.id.zone_details_select_image);
            // Left, top, right and bottom padding as inflated, captured before any setPadding so
            // it keeps the layout values.
            holder.name_padding = new int[]{holder.zone_details_select_name.getPaddingLeft(),
                    holder.zone_details_select_name.getPaddingTop(),
                    holder.zone_details_select_name.getPaddingRight(),
                    holder.zone_details_select_name.getPaddingBottom()};
            convertView.setTag(holder);
        }else{
            holder =(ViewHolder) convertView.getTag();
        }
        //根据当前缓存中的数据设置布局文件中的控件显示数据
        holder.zone_details_select_name.setText(content_name[position]);
        holder.zone_details_select_text.setText(content_text[position]);
        // Entries must be non-null, since isEmpty is called on each.
        if(content_text[position].isEmpty()){
            holder.zone_details_select_text.setVisibility(View.GONE);
            // Raw pixels: 20 above and below and none at the sides.
            holder.zone_details_select_name.setPadding(0,20,0,20);
        }else{
            holder.zone_details_select_text.setVisibility(View.VISIBLE);
            holder.zone_details_select_name.setPadding(holder.name_padding[0],holder.name_padding[1],
                    holder.name_padding[2],holder.name_padding[3]);
        }
        // Hidden first and shown only at selIndex, so a recycled row loses an earlier mark.
        holder.zone_details_select_image.setVisibility(View.GONE);
        if(selIndex == position){
            holder.zone_details_select_image.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder{
        TextView zone_details_select_name,zone_details_select_text;
        ImageView zone_details_select_image;
        int[] name_padding;
    }
}
