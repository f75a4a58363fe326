/*
 * Shows a list of options supplied by the launching intent and returns the tapped position as the
 * activity result. onCreate reads the preselected index, the title and two string arrays from the
 * extras, then hands the arrays and index to a ZoneDetailsSelectAdapter. A click puts the position
 * under the request-data key, sets result code 1 and finishes.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldevio.home.R;
import com.teldevio.home.adapter.ZoneDetailsSelectAdapter;
import com.teldevio.home.app.BaseActivity;

public class ZoneDetailsSelectActivity extends BaseActivity {
    private String[] typeList;
    private String[] containerList;
    ZoneDetailsSelectAdapter zoneDetailsSelectAdapter;
    private ListView zone_details_select_list;
    private int selIndex;
    private String selectTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_details_select);
        bindExit();
        Intent intent = getIntent();
        // With no intent, the title and both arrays stay null and the index stays 0, and these
        // values still reach setTitle and the adapter.
        if (intent != null){
            // The preselected index defaults to 0 when the extra is absent.
            selIndex = intent.getIntExtra(getString(R.string.intent_key_zone_select_index), 0);
            selectTitle = intent.getStringExtra(getString(R.string.intent_key_select_title));
            typeList = intent.getStringArrayExtra(getString(R.string.intent_key_zone_select_type));
            containerList = intent.getStringArrayExtra(getString(R.string.intent_key_zone_select_context));
        }
        zone_details_select_list=(ListView)findViewById(R.id.zone_details_select_list);
        setTitle(selectTitle);
        zoneDetailsSelectAdapter = new ZoneDetailsSelectAdapter(typeList,containerList,selIndex);
        zone_details_select_list.setAdapter(zoneDetailsSelectAdapter);
        zone_details_select_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.intent_key_request_data),position);
                // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so the caller
                // has to compare against 1.
                setResult(1, intent);
                ZoneDetailsSelectActivity.this.finish();
            }
        });
    }
}
