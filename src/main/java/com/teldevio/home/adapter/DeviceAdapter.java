/*
 * Shows each Device's name as a list row. The row layout also holds delete text and delete and
 * open icons, and these are hidden on every bind so only the name remains. Row views are recycled
 * through a holder kept in the view tag.
 */
package com.teldevio.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Device;

import java.util.List;

public class DeviceAdapter extends BaseAdapter{
	List<Device> listTrue;

	public DeviceAdapter(List<Device> list) {

		listTrue = list;

	}

	@Override
	public int getCount() {
		return listTrue.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position, so the Device cannot be fetched back through this
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(parent.getContext(), R.layout.item_list_adapter, null);
			holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
			holder.item_delete_text = (TextView) convertView.findViewById(R.id.item_delete_text);
			holder.item_delete_image = (ImageView) convertView.findViewById(R.id.item_delete_image);
			holder.item_open_image = (ImageView) convertView.findViewById(R.id.item_open_image);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		holder.item_text.setText(listTrue.get(position).name);
		// Visibility is set on each bind, not just on inflation, because a recycled view keeps
		// whatever state it last had.
		holder.item_delete_image.setVisibility(View.GONE);
		holder.item_open_image.setVisibility(View.GONE);
		holder.item_delete_text.setVisibility(View.GONE);
		return convertView;
	}
	private class ViewHolder {
		TextView item_text;
		TextView item_delete_text;
		ImageView item_delete_image;
		ImageView item_open_image;
	}
}
