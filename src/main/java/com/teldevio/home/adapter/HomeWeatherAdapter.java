/*
 * Shows one row per Weather entry with a weekday label, an icon and a max/min temperature pair.
 * Each row is inflated once, and its ViewHolder, filled by ButterKnife, is stored as the view tag
 * so recycled rows skip the view lookups.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Weather;
import com.teldevio.home.utils.DateStringUtil;

import java.util.List;

public class HomeWeatherAdapter extends BaseAdapter {

    private Context mContext;
    private List<Weather> weatherList;

    public HomeWeatherAdapter(Context context, List<Weather> list) {
        mContext = context;
        weatherList = list;
    }

    @Override
    public int getCount() {
        return weatherList.size();
    }

    @Override
    public Object getItem(int position) {
        return weatherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView != null) {
            vh = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_weather, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        }
        Weather weather = weatherList.get(position);
        vh.weather_week.setText(DateStringUtil.getWeekString(mContext, weather.date));
        vh.weather_img.setImageResource(weather.getWeatherIcon());
        // Both temperatures are rounded to the nearest whole number: Tmax 23.6 and Tmin 14.5 give
        // "24/15", since Math.round rounds halves up. The cast narrows the long from Math.round to
        // int.
        vh.weather_temp.setText((int) Math.round(weather.Tmax) + "/" + (int) Math.round(weather.Tmin));

        return convertView;
    }

    /**
     * Not static, so each holder keeps a reference to its adapter. Its fields are package-private
     * so the binder class in this package can assign them.
     */
    public class ViewHolder {
        @BindView(R.id.weather_week)
        TextView weather_week;
        @BindView(R.id.weather_img)
        ImageView weather_img;
        @BindView(R.id.weather_temp)
        TextView weather_temp;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
