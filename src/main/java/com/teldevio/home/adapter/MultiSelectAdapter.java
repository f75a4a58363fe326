/*
 * Renders a string array as rows, each with a mark image shown or hidden by the boolean at the
 * same index in a parallel array.
 */
package com.teldevio.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;

public class MultiSelectAdapter extends BaseAdapter {

    String[] data;
    boolean[] list;

    /**
     * Both arrays are kept by reference, not copied, so flipping an entry in list and calling
     * notifyDataSetChanged updates the mark. list must be at least as long as data, since getCount
     * uses data.length.
     */
    public MultiSelectAdapter(String[] data, boolean[] list) {
        super();
        this.data = data;
        this.list = list;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public TextView item_text;
        public ImageView item_image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_program_zones_adapter, null);
            vh.item_text = convertView.findViewById(R.id.item_program_zones_text1);
            vh.item_image = convertView.findViewById(R.id.item_program_zones_image1);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.item_text.setText(data[position]);
        // Both branches set visibility because a recycled row may carry another row's state.
        if (list[position]) {
            vh.item_image.setVisibility(View.VISIBLE);
        } else {
            vh.item_image.setVisibility(View.GONE);
        }
        return convertView;
    }
}
