/*
 * Displays one restriction as a bordered vertical row holding a capitalised name, an enable switch
 * and either a week view or a parity sentence. The constructor inflates the layout into this view
 * and caches its children, and setData fills them from a Restriction and its RestrictionStatus.
 * Switch changes write a user status into that same RestrictionStatus object, shared with the
 * caller. Only switching on reports back, through the listener given at construction.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.DayRestriction;
import com.teldevio.home.spriteData.Regulation;
import com.teldevio.home.spriteData.Restriction;
import com.teldevio.home.spriteData.RestrictionStatus;
import com.teldevio.home.utils.DensityUtil;
import com.teldevio.home.utils.StringUtils;

public class RestrictionItemView extends LinearLayout
{
    public RestrictionItemView(Context context, OnRestrictionEnableChanged onRestrictionEnableChanged)
    {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.shape_line_frame);
        // Twenty dp is converted to pixels and applied to top and bottom only, so the frame spans
        // the full width.
        int padding = DensityUtil.dip2px(getContext(), 20);
        setPadding(0, padding, 0, padding);
        this.onRestrictionEnableChanged = onRestrictionEnableChanged;
        // Because the layout is attached to this view, the returned view is this view itself, and
        // the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_restriction, this, true);
        nameView = view.findViewById(R.id.restriction_name);
        weekView = view.findViewById(R.id.restriction_weekly);
        parityView = view.findViewById(R.id.restriction_parity);
        enableView = view.findViewById(R.id.restriction_enable);
    }
    
    TextView nameView;
    WeekView weekView;
    TextView parityView;
    Switch enableView; 
    /**
     * Supplied at construction and called only when the switch is turned on.
     */
    OnRestrictionEnableChanged onRestrictionEnableChanged;
    
    public void setData(final Restriction restriction, final RestrictionStatus restrictionStatus, final int regulationId)
    {
        nameView.setText(StringUtils.toUpperFirstChar(restriction.name));
        // Only the name is set for other restriction types, so the remaining children keep their
        // layout defaults.
        if (restriction instanceof DayRestriction)
        {
            DayRestriction dayRestriction = (DayRestriction)restriction;
            enableView.setVisibility(View.VISIBLE);
            // Only SYS_YES and USER_YES count as enabled; a null status object or a null status
            // shows the switch off.
            if (restrictionStatus != null && restrictionStatus.status != null && 
                (restrictionStatus.status == Regulation.RegulationStatus.SYS_YES ||
                restrictionStatus.status == Regulation.RegulationStatus.USER_YES))
            {
                enableView.setChecked(true);
            }
            else
            {
                enableView.setChecked(false);
            } 
            // Only restrictions of LDI customers can be toggled by the user
            if (dayRestriction.house_number != DayRestriction.HOUSE_NUMBER.LDI_CUSTOMER)
            {
                enableView.setClickable(false);
            }
            // The checked state is set before this listener is attached, so on a new row the
            // initial state is not reported as a change.
            enableView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    // Without a status object there is nothing to record, so the change is ignored
                    // and no callback fires.
                    if (restrictionStatus == null)
                    {
                        return;
                    }
                    if (isChecked)
                    {
                        restrictionStatus.status = Regulation.RegulationStatus.USER_YES;
                        onRestrictionEnableChanged.onRestrictionEnabled(regulationId, restrictionStatus.restriction_id);
                    }
                    else
                    {
                        // Turning the switch off only records USER_NO; the listener is not told.
                        restrictionStatus.status = Regulation.RegulationStatus.USER_NO;
                    }                    
                }
            });                 
            if (dayRestriction.day_type == DayRestriction.DAY_TYPE.BY_WEEKLY)
            {
                weekView.setVisibility(View.VISIBLE);
                // Index 6 of weekly moves to position 0 and indices 0 to 5 shift to positions 1 to
                // 6, so weekly needs at least seven entries.
                boolean[] weeklyArray = {dayRestriction.weekly[6], dayRestriction.weekly[0], dayRestriction.weekly[1], dayRestriction.weekly[2], dayRestriction.weekly[3], dayRestriction.weekly[4], dayRestriction.weekly[5]};
                weekView.setWeekView(weeklyArray, true);
                parityView.setVisibility(View.GONE);
            }
            else if (dayRestriction.day_type == DayRestriction.DAY_TYPE.BY_PARITY)
            {
                weekView.setVisibility(View.GONE);
                parityView.setVisibility(View.VISIBLE);
                // Any parity value other than EVEN_DAY is shown as odd.
                String parityName = dayRestriction.parity_day == DayRestriction.PARITY_DAY.EVEN_DAY ? "even" : "odd";
                // The noWatering string is used as a format pattern with the parity word as its
                // argument.
                parityView.setText(String.format(getContext().getString(R.string.noWatering), parityName));
            }
        }
    }
    
    public interface OnRestrictionEnableChanged
    {
        /**
         * Receives the regulationId passed to setData and the restriction_id held in the status.
         */
        public void onRestrictionEnabled(int regulation_id, int restriction_id);
    }
}
