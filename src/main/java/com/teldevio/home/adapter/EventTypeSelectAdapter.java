/*
 * Shows each event reason type as a row with a label and a checkbox, and tracks which positions
 * are checked. Checked positions are kept in a per-adapter list seeded from the constructor.
 * Clicks also record the type in a static map keyed by position that all instances share. For the
 * fix and smart types, the label also depends on whether the current device group is virtual.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EventTypeSelectAdapter extends BaseAdapter {

	private Context context;
	private List<Event.Reason_type> allTypes;
	public List<Integer> selectEventTypePosition;

	/**
	 * Static, so entries persist across adapters; positions passed to the constructor are not put
	 * into it, only those checked by a click.
	 */
	public static HashMap<Integer, Object> selectedEventTypes = new HashMap<>();

	public EventTypeSelectAdapter(Context context, List<Event.Reason_type> allTypes, List<Integer> selectedTypes) {
		this.context = context;
		this.allTypes = allTypes;

		selectEventTypePosition = new ArrayList<>();
		// Copies the initial selection, so later clicks change this list and not the caller's.
		selectEventTypePosition.addAll(selectedTypes);
	}

	@Override
	public int getCount() {
		return allTypes.size();
	}

	@Override
	public View getView(final int position, View convertView,
						ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
			holder.textview = (TextView) convertView.findViewById(R.id.textview);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The checked state is reset from the list on every bind, since a recycled checkbox keeps
		// the state of the row it last showed.
		if(selectEventTypePosition.contains(position)){
			holder.cb.setChecked(true);
		}else{
			holder.cb.setChecked(false);
		}
		Event.Reason_type type = allTypes.get(position);
		switch (type){
			case MANUAL_SCHEDULE: {
				holder.textview.setText(context.getString(R.string.manualSettingWaterNowTitle));
			}
				break;
			case FIX_SCHEDULE: {
				// Virtual groups get the reminders label and other groups get the programs label;
				// with no current group the programs label is used.
				if(CurrentDeviceGroup.getCurrent() != null
						&& CurrentDeviceGroup.getCurrent().isVirtual())
					holder.textview.setText(context.getString(R.string.settingRemindersCell));
				else
					holder.textview.setText(context.getString(R.string.settingProgramsCell));
			}
			break;
			case SMART_SCHEDULE: {
				if(CurrentDeviceGroup.getCurrent() != null
						&& CurrentDeviceGroup.getCurrent().isVirtual())
					holder.textview.setText(context.getString(R.string.scheduleRecommendationHeader));
				else
					holder.textview.setText(context.getString(R.string.scheduleSmartHeader));
			}
				break;
			case USER_CONSTRAINT: {
				holder.textview.setText(context.getString(R.string.settingRestrictionsCell));
			}
				break;
			case REGULATION: {
				holder.textview.setText(context.getString(R.string.settingRegulationsCell));
			}
				break;
			case SYS_MOISTURE: {
				holder.textview.setText(context.getString(R.string.eventMoistureHeader));
			}
				break;
			case SYS_WEATHER: {
				holder.textview.setText(context.getString(R.string.eventWeatherHeader));
			}
				break;
		}

		// The holder and position are captured as final copies. The listener is replaced on each
		// bind, so a recycled checkbox acts on its new position.
		final ViewHolder holder2 = holder;
		holder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder2.cb.isChecked()){
					if(!selectEventTypePosition.contains(position)){
						Event.Reason_type select = allTypes.get(position);
						selectedEventTypes.put(position, select);
						selectEventTypePosition.add(position);
					}
				}else{
					if(selectEventTypePosition.contains(position)){
						selectedEventTypes.remove(position);
						// Removes every entry equal to position; comparing the Integer with the
						// int unboxes it, so values are compared, not references.
						Iterator<Integer> it = selectEventTypePosition.iterator();
						while (it.hasNext()) {
							if (it.next() == position) {
								it.remove();
							}
						}
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return allTypes.get(position);
	}

	public class ViewHolder {
		TextView textview;
		CheckBox cb;
	}

}
