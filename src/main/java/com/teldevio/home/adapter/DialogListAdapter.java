/*
 * Shows a list of program names as centered text rows, creating a new TextView on each call with
 * no view reuse.
 */
package com.teldevio.home.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DialogListAdapter extends BaseAdapter{

	List<String> programsName ;

	public DialogListAdapter(List<String> list) {
		programsName = list;
	}

	@Override
	public int getCount() {
		return programsName.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; the names are read only by getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView  = new TextView(parent.getContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER);
		// The 15 of vertical padding is in pixels, while the text size below is in scaled pixels.
		textView.setPadding(0,15,0,15);
		textView.setText(programsName.get(position));
		textView.setTextSize(18);//sp
		return textView;
	}

}
