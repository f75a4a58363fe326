/*
 * Supplies list rows that each show a title, an image and a unit text taken from a list of Data
 * items. Rows are inflated once, and their three views are looked up into a holder stored as the
 * view tag. Later calls reuse that holder when the list passes a recycled view back.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.utils.Data;

import java.util.ArrayList;

public class DataAdapter extends BaseAdapter{

	private ArrayList<Data> datas;
	private Context context;
	public DataAdapter(Context context, ArrayList<Data> datas) {
		this.context = context;
		this.datas = datas;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView=LayoutInflater.from(context).inflate(R.layout.date_item,parent,false);
			// Replaces the inflated layout params with list-item params that fill the width and
			// wrap the height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	    // Reads the list directly, so a position at or past its size throws.
	    Data data = datas.get(position);
	    holder.titleView.setText(data.getTitle());
	    holder.imageView.setImageResource(data.getImgId());
	    holder.unitView.setText(data.getUnit());
		return convertView;
		
	}
	private class ViewHolder{
		TextView titleView;
		ImageView imageView;
		TextView unitView;
		private ViewHolder(View convertView){
			titleView = (TextView)convertView.findViewById(R.id.title);
			imageView = (ImageView)convertView.findViewById(R.id.imageView1);
			unitView = (TextView)convertView.findViewById(R.id.unit);
		}
	}
}
