/*
 * Extends the zone card with a basic moisture bar and last and next watering times. The
 * constructor lets the parent inflate and bind the layout, then looks up seven more views by id
 * under rootView, so the resource must contain them. setupWaterTime and setupBasicMoisture fill
 * those views from a Zone.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;
import com.teldevio.home.utils.UnitManager;

import java.util.Date;

public class GardenItemViewNormal extends GardenItemView{
    RelativeLayout moistureBasicLayout;
    TextView moistureBasicText;
    ProgressBar moistureBasicProgressBar;
    TextView wateredTimeText;
    TextView lastTimeUnitText;
    TextView nextWaterTimeText;
    TextView nextTimeUnitText;

    public GardenItemViewNormal(Context context, int resource, AttributeSet attrs) {
        super(context, resource, attrs);
        // findViewById returns null for a missing id, which would surface only later as a
        // NullPointerException in the setup methods.
        moistureBasicLayout=(RelativeLayout) rootView.findViewById(R.id.moisture_basic_layout);
        moistureBasicText=(TextView) rootView.findViewById(R.id.moisture_basic_text);
        moistureBasicProgressBar=(ProgressBar) rootView.findViewById(R.id.moisture_basic_progress_bar);
        wateredTimeText=(TextView) rootView.findViewById(R.id.watered_time_text);
        lastTimeUnitText=(TextView) rootView.findViewById(R.id.last_time_unit_text);
        nextWaterTimeText=(TextView) rootView.findViewById(R.id.next_water_time_text);
        nextTimeUnitText=(TextView) rootView.findViewById(R.id.next_time_unit_text);

    }
    @Override
    public void setupWaterTime(Zone zone) {
        Date currentDate = new Date();

        //上次浇水时间
        String timeBeforeTxt ="";
        if (zone.last_run!=null) {
            Date utcDate = DateStringUtil.getUtcTime(zone.last_run.utc);
            // Elapsed seconds since the last run are passed to the formatter.
            timeBeforeTxt = DateStringUtil.getTimeString((currentDate.getTime() - utcDate.getTime()) / 1000, mContext);

        }
        // With no last run, or an empty formatted string, the number shows "--" and the unit is
        // cleared.
        if (TextUtils.isEmpty(timeBeforeTxt)) {
            wateredTimeText.setText("--");
            lastTimeUnitText.setText("");
        } else {
            // Part 0 goes to the number view and part 1 to the unit view. A non-empty result
            // without '-' would throw ArrayIndexOutOfBoundsException at index 1.
            String[] timeSplits = timeBeforeTxt.split("-");
            wateredTimeText.setText("" + timeSplits[0]);
            lastTimeUnitText.setText(timeSplits[1] + " " + mContext.getString(R.string.commonAgo));
        }


        //下次浇水时间
        String scheduleTimeTxt ="";
        // Seconds remaining until the next run. A time already past gives a negative count, which
        // is passed straight to the formatter.
        if(zone.next_run!=null) {
            Date scheduleDate = DateStringUtil.getUtcTime(zone.next_run.utc);
            //单位away
            scheduleTimeTxt = DateStringUtil.getTimeString((scheduleDate.getTime() - currentDate.getTime()) / 1000, mContext);
        }
        if (TextUtils.isEmpty(scheduleTimeTxt)) {
            nextWaterTimeText.setText("--");
            nextTimeUnitText.setText("");
        } else {
            String[] timeSplits = scheduleTimeTxt.split("-");
            nextWaterTimeText.setText("" + timeSplits[0]);
            // The "away" suffix is added only when the zone has a sensor; zones without one show
            // the bare unit.
            if (zone.hasSensor()) {
                nextTimeUnitText.setText(timeSplits[1] + " " + mContext.getString(R.string.commonAway));
            } else {
                nextTimeUnitText.setText("" + timeSplits[1]);
            }
        }
    }

    @Override
    public void setupBasicMoisture(Zone zone) {
        // The basic bar appears only for zones without sensors, the case where setView hides the
        // sensor readouts in a non-virtual group. For example, moisture 0.62 shows 62 and sets the
        // bar to 62.
        if (zone.getSensors().size() == 0) {
            moistureBasicLayout.setVisibility(VISIBLE);

                //百分比
                String basicMoisture = String.valueOf(((int)((zone.moisture)*100)));

                moistureBasicText.setText(basicMoisture + UnitManager.getPercentage());
                moistureBasicProgressBar.setProgress(Integer.parseInt(basicMoisture));

        } else {
            moistureBasicLayout.setVisibility(GONE);
        }
    }
}
