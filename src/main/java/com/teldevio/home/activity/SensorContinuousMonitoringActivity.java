/*
 * Shows one switch for the sensor's continuous-monitoring setting and returns the chosen value to
 * the caller. The starting value comes from a boolean extra that defaults to false. The switch
 * listener keeps cmEnabled in step with the user's toggles, and the back button puts cmEnabled
 * into the result intent before finishing.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;

public class SensorContinuousMonitoringActivity extends BaseActivity{

    private Context context;
    private Boolean cmEnabled = false;

    @BindView(R.id.continuous_monitoring_switch) Switch continuous_monitoring_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_continuous_monitoring);
        context = this;
        ButterKnife.bind(this);
        // Read before initView so that the switch starts in the passed state.
        cmEnabled = getIntent().getBooleanExtra(getString(R.string.intent_key_sensor_cm_en), false);

        setTitle(getString(R.string.sensorSettingContinuousMonitoringCell));
        initView();
        initListener();

        ImageButton topBackButton = (ImageButton)findViewById(R.id.top_back);
        topBackButton.setVisibility(View.VISIBLE);
        topBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra(getString(R.string.intent_key_request_data), cmEnabled);
                    // The caller receives result code 1 with the value under the
                    // intent_key_request_data key, even when it is unchanged.
                    setResult(1, i);
                    finish();
                    overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });
    }

    private void initView(){
        continuous_monitoring_switch.setChecked(cmEnabled);
    }

    private void initListener() {
        // Only the field changes here; nothing leaves the screen until the back button returns it.
        continuous_monitoring_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cmEnabled = isChecked;
            }
        });
    }
}
