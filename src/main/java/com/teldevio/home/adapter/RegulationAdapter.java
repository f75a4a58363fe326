/*
 * Shows regulations as rows with name, date range, a source icon and an enable switch, followed by
 * one extra add-new row. Positions below mList.size() map straight to list entries. The position
 * equal to the size is the add-new row, for which getItem returns null and getItemId returns -1.
 * setSelection picks which row gets the highlighted background. Touching the switch flips it,
 * writes the user's choice into that regulation's status and reports it through the callback.
 * Touching the source icon opens WebSupportActivity with the regulation's source.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.activity.WebSupportActivity;
import com.teldevio.home.spriteData.Regulation;
import com.teldevio.home.utils.DateStringUtil;

import java.util.ArrayList;
import java.util.List;

public class RegulationAdapter extends BaseAdapter {
    Context mContext;
    List<Regulation> mList;
    /**
     * Called without a null check when a switch is touched, so it must be non-null while
     * regulation rows are shown.
     */
    OnRegulationEnableChanged onEnableChanged;
    /**
     * A value of -1 means no row is highlighted. setSelection only stores the index, so the caller
     * must call notifyDataSetChanged for the backgrounds to change.
     */
    private int clickTemp = -1;
    public RegulationAdapter(Context context, List<Regulation> list, OnRegulationEnableChanged enableChanged){
        mContext = context;
        onEnableChanged = enableChanged;
        mList = list;
        // A null list becomes an empty one, so the adapter still shows the add-new row.
        if(mList == null){
            mList = new ArrayList<Regulation>();
        }
    }

    public void setSelection(int position){
        clickTemp = position;
    }

    public int getSelection(){
        return clickTemp;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_regulation, null);
            holder.bgView = (RelativeLayout) convertView.findViewById(R.id.regulation_bg);
            holder.nameView = (TextView) convertView.findViewById(R.id.regulation_name);
            holder.dateView = (TextView) convertView.findViewById(R.id.regulation_date);
            holder.sourceView = (ImageView) convertView.findViewById(R.id.regulation_source);
            holder.enableView = (Switch) convertView.findViewById(R.id.regulation_enable);
            holder.addNewLayout = (LinearLayout)convertView.findViewById(R.id.regulation_add_new);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For the extra row, only the add-new layout's visibility is set. A list of 2 regulations
        // puts the add-new row at position 2.
        if(position>= mList.size()) {
            holder.addNewLayout.setVisibility(View.VISIBLE);
        }else{
            holder.addNewLayout.setVisibility(View.GONE);
            final Regulation regulation = mList.get(position);
            if(clickTemp == position){
                holder.bgView.setBackgroundResource(R.drawable.regulation_select);
            }else{
                holder.bgView.setBackgroundResource(R.drawable.regulation_unselect);
            }
            holder.nameView.setText(regulation.name);
            // Both ends use the same yyyy-MM-dd pattern, joined by the literal text " to ".
            String dateStr = DateStringUtil.getDateString("yyyy-MM-dd", regulation.start_on)+" to "+DateStringUtil.getDateString("yyyy-MM-dd", regulation.end_on);
            holder.dateView.setText(dateStr);
            // The listener returns true for every event, so the icon consumes the whole touch. The
            // activity starts only on ACTION_UP, once per tap, using the regulation captured when
            // the row was bound.
            holder.sourceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        Intent regulationIntent = new Intent(mContext, WebSupportActivity.class);
                        regulationIntent.putExtra(mContext.getString(R.string.support_intent_key_title),mContext.getString(R.string.mainTitleRegulation));
                        // The source goes in under the key held in the support_intent_key_url
                        // string, and the title under the support_intent_key_title key.
                        regulationIntent.putExtra(mContext.getString(R.string.support_intent_key_url),regulation.source);
                        mContext.startActivity(regulationIntent);
                    }
                    return true;
                }
            });
            final ViewHolder holderRef = holder;
            // Returning true for every event stops the Switch from toggling itself. The flip is
            // done here on ACTION_UP from the current checked state, so one tap gives exactly one
            // change.
            holder.enableView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        // Writes the user's choice straight into the Regulation object held in the
                        // caller's list, before the callback runs.
                        boolean enable =!holderRef.enableView.isChecked();
                        holderRef.enableView.setChecked(enable);
                        if(enable){
                            regulation.status = Regulation.RegulationStatus.USER_YES;
                        }else{
                            regulation.status = Regulation.RegulationStatus.USER_NO;
                        }
                        onEnableChanged.onRegulationEnableChanged(position,enable);
                    }
                    return true;
                }
            });
            // Only SYS_YES and USER_YES show as on; a null or any other status shows off. The
            // callback runs only from the touch listener, so setting the state here reports
            // nothing.
            if(regulation.status!=null&& (regulation.status == Regulation.RegulationStatus.SYS_YES || regulation.status == Regulation.RegulationStatus.USER_YES)){
                holder.enableView.setChecked(true);
            }else{
                holder.enableView.setChecked(false);
            }
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        if (position >= mList.size()) {
            return -1;
        }else {
            return mList.get(position).id;
        }
    }

    @Override
    public Object getItem(int position) {
        if (position >= mList.size()) {
            return null;
        }else {
            return mList.get(position);
        }
    }

    // One extra row at the end for the "add new" entry.
    @Override
    public int getCount() {
        // An empty list still gives a count of 1.
        return mList.size()+1;
    }

    /**
     * Caches one row's views and is stored as the row view's tag. It serves both regulation rows
     * and the add-new row.
     */
    private class ViewHolder {
        RelativeLayout bgView;
        TextView nameView;
        TextView dateView;
        Switch enableView;
        LinearLayout addNewLayout;
        ImageView sourceView;
    }
    /**
     * Receives the row position and the new switch state after the regulation's status has been
     * updated.
     */
    public interface OnRegulationEnableChanged{
        void onRegulationEnableChanged(int postion,boolean enable);
    }
}
