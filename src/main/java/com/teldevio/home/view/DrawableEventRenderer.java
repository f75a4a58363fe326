/*
 * Fills one agenda row layout from a DrawableCalendarEvent, using the event's color value as a
 * type code rather than a color. Category headers such as smart, program and manual only get a
 * title, with virtual device groups using other wording for two of them, and the method returns
 * early. Other events show a time block, a duration label, the schedule icon and the title in the
 * location area. Values above 8 get a gray, equal-width layout with a start–end range. The current
 * device group decides header wording, location hiding and which time labels a virtual group
 * keeps.
 */
package com.teldevio.home.view;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.AgendaCalendarView;
import com.github.tibolte.agendacalendarview.CalendarManager;
import com.github.tibolte.agendacalendarview.render.EventRenderer;
import com.teldevio.home.R;
import com.teldevio.home.spriteData.CurrentDeviceGroup;

public class DrawableEventRenderer extends EventRenderer<DrawableCalendarEvent>{
    /**
     * Type code boundary: color values above this are laid out as ranged entries, values up to it
     * as duration entries.
     */
    private final int defaultFirstEvent = 8;
    /**
     * 86399 seconds, one second short of a day; a duration equal to this is shown as all day or as
     * 24 hours.
     */
    private final int defaultOneDaySeconds = 60 * 60 * 24 - 1;
    private String TGA = "------DrawableEvent---------";
    AgendaCalendarView mAgendaCalendarView;
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void render(@NonNull final View view, @NonNull final DrawableCalendarEvent event) {
        TextView textViewTitle = view.findViewById(R.id.event_title);
        TextView textViewTime = view.findViewById(R.id.view_agenda_event_time2);
        TextView textViewTime2 = view.findViewById(R.id.view_agenda_event_time3);
        ImageView imgLocation = view.findViewById(R.id.image_address);
        TextView textViewLocation = view.findViewById(R.id.view_agenda_event_location);
        LinearLayout layoutTimeSample = view.findViewById(R.id.layout_durations);
        LinearLayout layout_description_container = view.findViewById(R.id.view_agenda_event_description_container);
        RelativeLayout layout_location_container = view.findViewById(R.id.view_agenda_event_location_container);
        // Visibilities are reset at the start of each call so nothing set by an earlier render of
        // the same view carries over.
        textViewTitle.setVisibility(View.VISIBLE);
        layout_description_container.setVisibility(View.GONE);
        textViewTime.setVisibility(View.VISIBLE);
        Boolean isVirtual = CurrentDeviceGroup.getCurrent().isVirtual();
        // Header types end here with only the title visible; the description container stays
        // hidden from the reset above.
        if(event.getColor() == CalendarManager.EventTypeTitle.SMART.toValue()){
            if(isVirtual){
                textViewTitle.setText(view.getContext().getString(R.string.textScheduleRecommendationTitle));
            }else {
                textViewTitle.setText(view.getContext().getString(R.string.textScheduleSmartTitle));
            }
            return;
        }else if(event.getColor() == CalendarManager.EventTypeTitle.PROGRAM.toValue()){
            if(isVirtual){
                textViewTitle.setText(view.getContext().getString(R.string.reminderSettingTitle));
            }else {
                textViewTitle.setText(view.getContext().getString(R.string.textScheduleProgramTitle));
            }
            return;
        }
        else if(event.getColor() == CalendarManager.EventTypeTitle.MANUAL.toValue()){
            textViewTitle.setText(view.getContext().getString(R.string.textScheduleManualTitle));
            return;
        }
        else if(event.getColor() == CalendarManager.EventTypeTitle.REGULATION.toValue()){
            textViewTitle.setText(view.getContext().getString(R.string.textEventRegulationTitle));
            return;
        }
        else if(event.getColor() == CalendarManager.EventTypeTitle.WEATHER.toValue()){
            textViewTitle.setText(view.getContext().getString(R.string.textEventWeatherTitle));
            return;
        }else if(event.getColor() == CalendarManager.EventTypeTitle.RESTRICTION.toValue()){
            textViewTitle.setText(view.getContext().getString(R.string.textEventRestrictionTitle));
            return;
        }else if(event.getColor() == CalendarManager.EventTypeTitle.MOISTURE.toValue()){
            textViewTitle.setText(view.getContext().getString(R.string.textEventMoistureTitle));
            return;
        }
        textViewTitle.setVisibility(View.GONE);
        layout_description_container.setVisibility(View.VISIBLE);
        // Example: color 9 takes this branch; color 8 or less takes the else branch and shows the
        // duration label next to the start time.
        if(event.getColor() > defaultFirstEvent){
            // Width 0 with weight 1 on both containers makes them split the row evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.width = 0;
            layoutTimeSample.setLayoutParams(params);
            layout_location_container.setLayoutParams(params);
            textViewTime2.setVisibility(View.GONE);
            // A duration of exactly 86399 shows the all-day text; any other shows configTime and
            // the preformatted end time, e.g. 08:00 - 09:30.
            if(event.getmDuration()>0&&event.getmDuration()==defaultOneDaySeconds){
                textViewTime.setText(view.getContext().getString(R.string.constraintAllDayOption));
            }else {
                textViewTime.setText(event.getconfigTime()+" - "+event.getmEndTime());
            }
            layout_location_container.setBackgroundResource(R.drawable.schedule_gray_shape);
        }else {
            textViewTime2.setVisibility(View.VISIBLE);
            textViewTime.setText(event.getconfigTime());
            layout_location_container.setBackgroundResource(R.drawable.schedule_item_shape);
        }
        layout_description_container.setVisibility(View.VISIBLE);
        imgLocation.setImageDrawable(view.getContext().getResources().getDrawable(event.getmDrawableSchdule()));

        layout_description_container.setBackgroundResource(R.drawable.item_home_center_shape1);

        // Integer division picks the largest unit, so 5400 seconds shows as 1 hour and 150 as 2
        // minutes; -1 clears the label and 0 falls through to the plural seconds text. The label
        // is filled in both branches, though the ranged branch hides it.
        if(event.getmDuration()==-1){
            textViewTime2.setText("");
        }else if(event.getmDuration()/(60*60)>1){//hours
            // 86399 / 3600 gives 23, so the all-day value is written as 24 explicitly.
            if(event.getmDuration()==defaultOneDaySeconds){
                textViewTime2.setText("24 "+view.getContext().getString(R.string.hoursShort));
            }else {
                textViewTime2.setText(event.getmDuration()/(60 * 60)+" "+view.getContext().getString(R.string.hoursShort));
            }
        }else if(event.getmDuration()/(60*60)==1){//hour
            textViewTime2.setText(event.getmDuration()/(60 * 60) + " "+view.getContext().getString(R.string.hourShort));
        }else if(event.getmDuration()/60>1){//minutes
            textViewTime2.setText(event.getmDuration()/60 + " "+view.getContext().getString(R.string.minutesShort));
        }else if(event.getmDuration()/60==1){//minute
            textViewTime2.setText(event.getmDuration()/60 + " "+view.getContext().getString(R.string.minuteShort));
        }else if(event.getmDuration()==1){//second
            textViewTime2.setText(event.getmDuration() + " "+view.getContext().getString(R.string.secondShort));
        }else {// seconds
            textViewTime2.setText(event.getmDuration() + " "+view.getContext().getString(R.string.secondsShort));
        }
        textViewLocation.setText(event.getTitle());
        // A null title leaves the container's earlier visibility untouched; an empty title hides
        // it unless the current group's zone_num is 1.
        if(event.getTitle()==null) {

        }else if (event.getTitle().length() <= 0 && CurrentDeviceGroup.getCurrent().zone_num!=1)
            layout_location_container.setVisibility(View.GONE);
        else {
            layout_location_container.setVisibility(View.VISIBLE);
            textViewLocation.setText(event.getTitle());
        }
        textViewLocation.setTextColor(ContextCompat.getColor(view.getContext(),R.color.theme_text_icons));

        // Virtual groups never show the duration label, and for duration entries they hide the
        // start time too.
        if(isVirtual){
            if(event.getColor()<=defaultFirstEvent){
                textViewTime.setVisibility(View.GONE);
            }
            textViewTime2.setVisibility(View.GONE);
        }
    }

    @Override
    public Class<DrawableCalendarEvent> getRenderType() {
        // Must match the generic type, so render is handed DrawableCalendarEvent instances.
        return DrawableCalendarEvent.class;
    }


    @Override
    public int getEventLayout() {
        // This layout must contain every view id looked up in render, since those lookups are used
        // without null checks.
        return R.layout.view_agenda_drawable_event;
    }

}
