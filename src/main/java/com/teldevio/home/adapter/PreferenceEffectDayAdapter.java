/*
 * Lists effective-day choices, one row per entry in effectiveDays, each with a description text
 * and a checkmark. The checkmark shows when the day count is in the selected list, or always when
 * the count is 0. Both lists are the caller's own, not copies, so the caller edits them and calls
 * notifyDataSetChanged to redraw.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.WeatherConstraint;

import java.util.List;

public class PreferenceEffectDayAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Day counts, one per row. Each becomes row text through
     * WeatherConstraint.effectiveDescription.
     */
    List<Integer> effectiveDays;
    List<Integer> selected;

    public PreferenceEffectDayAdapter(Context context, List<Integer> effectiveDays, List<Integer> selection) {
        mContext = context;
        this.effectiveDays = effectiveDays;
        this.selected = selection;
    }

    @Override
    public int getCount() {
        return effectiveDays.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the day count; read effectiveDays.get(position) for the
        // value.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder tag = null;
        if (convertView != null) {
            tag = (ViewHolder) convertView.getTag();
        } else {
            tag = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_program_zones_adapter, null);
            tag.item_programs_zones_text1 = (TextView) convertView
                    .findViewById(R.id.item_program_zones_text1);
            tag.item_programs_zones_image1 = (ImageView) convertView
                    .findViewById(R.id.item_program_zones_image1);
            tag.item_programs_zone_lin = (LinearLayout) convertView.findViewById(R.id.item_program_zones_linear);
            convertView.setTag(tag);
        }
        int dayCnt = effectiveDays.get(position);
        // The row container is set visible on every bind.
        tag.item_programs_zone_lin.setVisibility(View.VISIBLE);

        tag.item_programs_zones_text1.setText(WeatherConstraint.effectiveDescription(mContext, dayCnt));
        // The checkmark is hidden first so a recycled row does not keep the previous row's mark.
        // contains boxes dayCnt, so selected is matched by Integer value.
        tag.item_programs_zones_image1.setVisibility(View.GONE);
        if (selected.contains(dayCnt)) {
            tag.item_programs_zones_image1.setVisibility(View.VISIBLE);
        }
        // A day count of 0 always shows the checkmark, whether or not it is in selected.
        if (dayCnt == 0) {
            tag.item_programs_zones_image1.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView item_programs_zones_text1;
        public ImageView item_programs_zones_image1;
        LinearLayout item_programs_zone_lin;
    }
}
