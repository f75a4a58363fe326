/*
 * Lets the user switch each WeatherConstraint.EffectiveDay value on or off and returns the sorted
 * selection. The caller's Integer list arrives under the selected-zone key, is handed to the
 * adapter, is changed in place by row taps, and is sent back with result code 1 when the back
 * arrow or back key is used.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.teldevio.home.R;
import com.teldevio.home.adapter.PreferenceEffectDayAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.WeatherConstraint;
import com.teldevio.home.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferenceEffectDayActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    ListViewForScrollView preference_effect_day_list;
    /**
     * One value per EffectiveDay in declaration order; a row's position indexes this list.
     */
    List<Integer> effectiveDays = new ArrayList<>();
    List<Integer> selectedDays = new ArrayList<>();
    PreferenceEffectDayAdapter adapter;
    ImageView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_effect_day);
        // Replaces the empty default with the caller's list, so taps edit that list directly.
        selectedDays =(List<Integer>) getIntent().getSerializableExtra(getString(R.string.intent_key_selected_zone));
        initData();
        initView();
    }

    private void initData(){
        effectiveDays.clear();
        for(WeatherConstraint.EffectiveDay effectiveDay: WeatherConstraint.EffectiveDay.values()){
            effectiveDays.add(effectiveDay.toValue());
        }
    }

    private void initView(){
        preference_effect_day_list=(ListViewForScrollView)findViewById(R.id.preference_effect_day_list);


        view=(ImageView)findViewById(R.id.top_back);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIntent();
            }
        });

        preference_effect_day_list = (ListViewForScrollView) findViewById(R.id.preference_effect_day_list);
        adapter = new PreferenceEffectDayAdapter(this, effectiveDays, selectedDays);
        preference_effect_day_list.setAdapter(adapter);
        preference_effect_day_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's ViewHolder comes from the view tag; the visibility of its check image is the
        // state each tap toggles.
        PreferenceEffectDayAdapter.ViewHolder holder=(PreferenceEffectDayAdapter.ViewHolder) view.getTag();
        int effect=effectiveDays.get(position);
        if(holder.item_programs_zones_image1.getVisibility()==view.VISIBLE){
            // A row whose value is 0 always shows as checked, so a tap on it changes nothing.
            if(effect==0)
                return;
            holder.item_programs_zones_image1.setVisibility(view.GONE);
            for(int i=0;i<selectedDays.size();i++)
            {
                // get(i)==effect unboxes the Integer, so values are compared, and remove(i)
                // removes by index; only the first matching entry goes.
                if(selectedDays.get(i)==effect){
                    selectedDays.remove(i);
                    break;
                }

            }
        }
        else{
            holder.item_programs_zones_image1.setVisibility(view.VISIBLE);
            // Appended in tap order; setIntent sorts the list before returning it.
            selectedDays.add(effect);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set and the screen finished before the key is also passed on to the
        // default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            setIntent();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setIntent(){
        Intent intent=new Intent();
        // Sorts in place so the caller receives ascending values, e.g. taps on 3 then 1 return [1,
        // 3].
        Collections.sort(selectedDays);
        intent.putExtra(getString(R.string.intent_key_request_data),(Serializable) selectedDays);
        setResult(1,intent);
        finish();
    }
}
