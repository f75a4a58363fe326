/*
 * Lists sensors by name, with an edit mode switched by openSwitch that shows a delete icon and an
 * open icon on every row. Tapping a row's delete icon toggles its confirm text. Tapping that text
 * passes the row position to the OnsetDelete callback set through setOnDelete. Each openSwitch
 * call redraws all rows through notifyDataSetChanged.
 */
package com.teldevio.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Sensor;

import java.util.List;

public class SensorAdapter extends BaseAdapter {

/**
 * Callback for confirmed deletes. It stays null until setOnDelete is called, and until then taps
 * on the confirm text do nothing.
 */
private OnsetDelete Onclick = null;
/**
 * Held by reference, so changes the caller makes to the list appear after the next redraw.
 */
List<Sensor> listTrue;
boolean isOpen;
public SensorAdapter(List<Sensor> listTrue) {
        this.listTrue = listTrue;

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
public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
        holder = new ViewHolder();
        convertView = View.inflate(parent.getContext(), R.layout.item_list_adapter, null);
        holder.item_text = (TextView)convertView.findViewById(R.id.item_text);
        holder.item_delete_text = (TextView) convertView.findViewById(R.id.item_delete_text);
        holder.item_delete_image = (ImageView) convertView.findViewById(R.id.item_delete_image);
        holder.item_open_image = (ImageView) convertView.findViewById(R.id.item_open_image);
        convertView.setTag(holder);
        } else
        {
        holder = (ViewHolder)convertView.getTag();
        }
        holder.item_text.setText(listTrue.get(position).name);

        if(isOpen){
                holder.item_delete_image.setVisibility(View.VISIBLE);
                holder.item_open_image.setVisibility(View.VISIBLE);
        }else{
                holder.item_delete_image.setVisibility(View.GONE);
                holder.item_open_image.setVisibility(View.GONE);
        }

        // Hidden on every bind so a recycled row does not keep an open confirm from another
        // sensor.
        holder.item_delete_text.setVisibility(View.GONE);

        // Listeners are replaced on each bind so they capture the holder and position of the row
        // shown now.
        holder.item_delete_image.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        if(holder.item_delete_text.getVisibility() == View.VISIBLE){
        holder.item_delete_text.setVisibility(View.GONE);
        }else{
        holder.item_delete_text.setVisibility(View.VISIBLE);
        }
        }
        });
        holder.item_delete_text.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        if(Onclick!=null){
        // Reports the index into listTrue, not a sensor id.
        Onclick.onClickButton(position);
        }
        }
        });
        return convertView;
        }
public void openSwitch(boolean is){
        isOpen=is;
        notifyDataSetChanged();
        }

public void setOnDelete(OnsetDelete onDelete){
        this.Onclick = onDelete;
        }
public interface OnsetDelete {
  void onClickButton(int position);
        }

private class ViewHolder{
  TextView item_text,item_delete_text;
        ImageView item_delete_image,item_open_image;
        }

        }
