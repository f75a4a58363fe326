/*
 * Seven-day picker. initView inflates view_week, stores each day's CheckBox and its surrounding
 * LinearLayout in parallel arrays indexed 0 to 6, and registers this view as the click listener
 * for every layout. A click on a layout flips the CheckBox at the same index. setWeekView loads a
 * saved selection and can lock clicks, and getSelections reads the current states back as a
 * seven-element array.
 */
package com.teldevio.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.teldevio.home.R;

public class WeekView extends LinearLayout implements View.OnClickListener{
    /**
     * Index i in both arrays refers to the same day; onClick and getSelections rely on that
     * pairing.
     */
    CheckBox[] week_checkbox_array = new CheckBox[7];
    LinearLayout[] week_layout_array = new LinearLayout[7];

    public WeekView(Context context) {
        super(context);
        initView(context);
    }
    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public WeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        // This must run before the findViewById calls below, which look up ids inside the inflated
        // layout.
        View.inflate(context, R.layout.view_week, this);
        setOrientation(HORIZONTAL);

        week_checkbox_array[0] = (CheckBox) findViewById(R.id.week_checkbox1);
        week_checkbox_array[1] = (CheckBox) findViewById(R.id.week_checkbox2);
        week_checkbox_array[2] = (CheckBox) findViewById(R.id.week_checkbox3);
        week_checkbox_array[3] = (CheckBox) findViewById(R.id.week_checkbox4);
        week_checkbox_array[4] = (CheckBox) findViewById(R.id.week_checkbox5);
        week_checkbox_array[5] = (CheckBox) findViewById(R.id.week_checkbox6);
        week_checkbox_array[6] = (CheckBox) findViewById(R.id.week_checkbox7);

        week_layout_array[0] = (LinearLayout) findViewById(R.id.week_layout1);
        week_layout_array[1] = (LinearLayout) findViewById(R.id.week_layout2);
        week_layout_array[2] = (LinearLayout) findViewById(R.id.week_layout3);
        week_layout_array[3] = (LinearLayout) findViewById(R.id.week_layout4);
        week_layout_array[4] = (LinearLayout) findViewById(R.id.week_layout5);
        week_layout_array[5] = (LinearLayout) findViewById(R.id.week_layout6);
        week_layout_array[6] = (LinearLayout) findViewById(R.id.week_layout7);

        week_layout_array[0].setOnClickListener(this);
        week_layout_array[1].setOnClickListener(this);
        week_layout_array[2].setOnClickListener(this);
        week_layout_array[3].setOnClickListener(this);
        week_layout_array[4].setOnClickListener(this);
        week_layout_array[5].setOnClickListener(this);
        week_layout_array[6].setOnClickListener(this);
    }

    public void setWeekView(boolean[] selections, boolean disableClick){
        // This only ever turns clicks off; passing false leaves the layouts as they are and does
        // not make them clickable again.
        if (disableClick)
            for (LinearLayout temp : week_layout_array)
                temp.setClickable(false);
        // A null or shorter array leaves every box unchanged. Elements past index 6 are ignored,
        // so an 8-element array sets days 0 to 6 from its first seven values.
        if (selections!=null && selections.length>=7)
            for (int i=0; i<7;i++)
                week_checkbox_array[i].setChecked(selections[i]);
    }

    @Override
    public void onClick(View view) {
        // The clicked layout's id picks the index; for example, week_layout3 flips
        // week_checkbox_array[2]. Clicks from any other view fall through to default and change
        // nothing.
        switch (view.getId()) {
            case R.id.week_layout1:
                week_checkbox_array[0].setChecked(!week_checkbox_array[0].isChecked());
                break;
            case R.id.week_layout2:
                week_checkbox_array[1].setChecked(!week_checkbox_array[1].isChecked());
                break;
            case R.id.week_layout3:
                week_checkbox_array[2].setChecked(!week_checkbox_array[2].isChecked());
                break;
            case R.id.week_layout4:
                week_checkbox_array[3].setChecked(!week_checkbox_array[3].isChecked());
                break;
            case R.id.week_layout5:
                week_checkbox_array[4].setChecked(!week_checkbox_array[4].isChecked());
                break;
            case R.id.week_layout6:
                week_checkbox_array[5].setChecked(!week_checkbox_array[5].isChecked());
                break;
            case R.id.week_layout7:
                week_checkbox_array[6].setChecked(!week_checkbox_array[6].isChecked());
                break;
            default:
                break;
        }
    }

    public boolean[] getSelections(){
        // A new array is built on each call, so changing it does not affect the checkboxes.
        boolean[] selections = new boolean[7];
        for (int i=0; i<7; i++)
            selections[i] = week_checkbox_array[i].isChecked();
        return selections;
    }
}
