/*
 * Adapter that shows WeatherProviderModel entries, one WeatherListItemView per row. It reuses a
 * recycled row when the list supplies one and fills it through setData.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teldevio.home.utils.model.WeatherProviderModel;
import com.teldevio.home.view.WeatherListItemView;

import java.util.List;

/**
 * Weather providers, one checkable WeatherListItemView row each, so the list's choice mode marks
 * the chosen provider.
 */
public class WeatherListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept as given; getCount and getItem read it directly, so it must not be null.
     */
    private List<WeatherProviderModel> list;

    public WeatherListAdapter(Context mContext, List<WeatherProviderModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeatherListItemView itemView;
        if (convertView == null) {
            itemView = new WeatherListItemView(mContext, null);
        } else {
            // The cast back holds because every row this adapter creates is a WeatherListItemView.
            itemView = (WeatherListItemView) convertView;
        }
        itemView.setData(list.get(position));
        return itemView;
    }
}
