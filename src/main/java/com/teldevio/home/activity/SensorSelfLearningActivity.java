/*
 * Shows and controls a sensor's self-learning state. It takes a Sensor and an enable flag from the
 * launching Intent, lets the user toggle the flag with a switch, and hands the flag back to the
 * caller when the back button is pressed. While learning progress is below 1 it shows a
 * percentage; from 1 upward it shows the two likeliest soil types and the summed share of the
 * rest. A reset request goes to the server, after which the device group is reloaded and the view
 * is rebuilt from the refreshed sensor. initView and initListener must run after ButterKnife.bind,
 * since both write to the bound view fields.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Sensor;
import com.teldevio.home.utils.ToastUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SensorSelfLearningActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    @BindView(R.id.self_learning)
    LinearLayout self_learning;
    @BindView(R.id.self_learning_result)
    LinearLayout self_learning_result;
    @BindView(R.id.self_learning_enabled)
    RelativeLayout self_learning_enabled;
    @BindView(R.id.self_learning_progress)
    RelativeLayout self_learning_progress;
    @BindView(R.id.self_learning_type1)
    RelativeLayout self_learning_type1;
    @BindView(R.id.self_learning_type2)
    RelativeLayout self_learning_type2;
    @BindView(R.id.self_learning_type3)
    RelativeLayout self_learning_type3;
    @BindView(R.id.self_learning_reset)
    RelativeLayout self_learning_reset;
    @BindView(R.id.sl_progress_text)
    TextView sl_progress_text;
    @BindView(R.id.sl_soil_type1_name)
    TextView sl_soil_type1_name;
    @BindView(R.id.sl_soil_type2_name)
    TextView sl_soil_type2_name;
    @BindView(R.id.sl_soil_type1_prob)
    TextView sl_soil_type1_prob;
    @BindView(R.id.sl_soil_type2_prob)
    TextView sl_soil_type2_prob;
    @BindView(R.id.sl_soil_type3_prob)
    TextView sl_soil_type3_prob;
    @BindView(R.id.self_learning_reset_des)
    TextView self_learning_reset_des;
    @BindView(R.id.sl_enabled_switch)
    Switch sl_enabled_switch;

    /**
     * Sensor passed in by the caller; replaced with a fresh lookup by id after a successful reset.
     */
    private Sensor sensor;
    /**
     * Switch state the screen works with and returns on back; it starts from the Intent extra,
     * which falls back to the sensor's own sl_en when the extra is absent.
     */
    private Boolean slEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_self_learning);
        context = this;
        // Binding fills the annotated view fields, so it has to come before initView and
        // initListener; without it those fields are still null.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        sensor = (Sensor) intent.getSerializableExtra(getString(R.string.intent_key_sensor));
        slEnabled = intent.getBooleanExtra(getString(R.string.intent_key_sensor_sl_en), sensor.sl_en);
        this.setTitle(getString(R.string.sensorSettingSelfLearningCell));

        initView();
        initListener();

        ImageButton backButton = (ImageButton) findViewById(R.id.top_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.intent_key_request_data), slEnabled);
                // Result code 1 with the switch state under the request-data key lets the calling
                // screen pick up a flag the user may have changed.
                setResult(1, intent);
                finish();
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });

    }


    private void initView() {
        sl_enabled_switch.setChecked(slEnabled);
        // The reset row follows the sensor's stored sl_en, not the local switch, so toggling the
        // switch does not show or hide it; only a rebuild after reloading the sensor does.
        if (sensor.sl_en) {
            self_learning_reset.setVisibility(View.VISIBLE);
            self_learning_reset_des.setVisibility(View.VISIBLE);
        } else {
            self_learning_reset.setVisibility(View.GONE);
            self_learning_reset_des.setVisibility(View.GONE);
        }

        if (this.slEnabled) {
            self_learning.setVisibility(View.VISIBLE);
        } else {
            self_learning.setVisibility(View.GONE);
        }
        // sl_progress is read as a fraction, so 0.35 shows as 35% in the progress row; at 1 or
        // above learning counts as complete and the soil result replaces the progress row.
        if (sensor.sl_progress < 1) {
            sl_progress_text.setText(getPercentFromFloat(sensor.sl_progress));
            self_learning_progress.setVisibility(View.VISIBLE);
            self_learning_result.setVisibility(View.GONE);
        } else {
            setSoilTypeProb();
            self_learning_progress.setVisibility(View.GONE);
            self_learning_result.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        self_learning_reset.setOnClickListener(this);

        sl_enabled_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                // Only the local flag and the section's visibility change here; nothing is sent to
                // the sensor, and the value is handed back in the back button's result.
                slEnabled = checked;
                if (checked)
                    self_learning.setVisibility(View.VISIBLE);
                else
                    self_learning.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.self_learning_reset:
                resetSelfLearning();
                break;
            default:
                break;
        }
    }


    /**
     * The percent instance multiplies by 100 and adds the locale's percent sign, keeping at most
     * two decimals, so 0.4567 shows as 45.67% in an English locale.
     */
    private String getPercentFromFloat(Float fValue) {
        NumberFormat nf = NumberFormat.getPercentInstance();// 保留两位小数的百分数
        nf.setMaximumFractionDigits(2);// 保留两位小数，如果不需要改为0
        return nf.format(fValue);
    }

    /**
     * Builds one entry for each of the seven soil types, sorts them highest probability first,
     * shows the top two by name and percentage, and folds the other five into one summed
     * percentage. For example, sand 0.6, loam 0.25 and the rest totalling 0.15 shows sand 60%,
     * loam 25% and others 15%.
     */
    private void setSoilTypeProb() {
        List<SoilProb> mlistSoil = new ArrayList<SoilProb>();
        mlistSoil.add(new SoilProb(getString(R.string.zoneSettingSandDisplay), sensor.soil_type_prob.sand));
        mlistSoil.add(new SoilProb(getString(R.string.zoneSettingLoamySandDisplay), sensor.soil_type_prob.loamy_sand));
        mlistSoil.add(new SoilProb(getString(R.string.zoneSettingSandyLoamDisplay), sensor.soil_type_prob.sandy_loam));
        mlistSoil.add(new SoilProb(getString(R.string.zoneSettingClayDisplay), sensor.soil_type_prob.clay));
        mlistSoil.add(new SoilProb(getString(R.string.zoneSettingSiltyClayDisplay), sensor.soil_type_prob.silty_clay));
        mlistSoil.add(new SoilProb(getString(R.string.zoneSettingLoamDisplay), sensor.soil_type_prob.loam));
        mlistSoil.add(new SoilProb(getString(R.string.zoneSettingClayLoamDisplay), sensor.soil_type_prob.clay_loam));

        Collections.sort(mlistSoil, new Comparator<SoilProb>() {
            @Override
            public int compare(SoilProb o1, SoilProb o2) {
                // Returning 1 when o2 is larger places higher probabilities earlier in the list.
                if (o2.prob - o1.prob >= 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        sl_soil_type1_name.setText(mlistSoil.get(0).name);
        sl_soil_type1_prob.setText(getPercentFromFloat(mlistSoil.get(0).prob));
        sl_soil_type2_name.setText(mlistSoil.get(1).name);
        sl_soil_type2_prob.setText(getPercentFromFloat(mlistSoil.get(1).prob));

        float fOtherProb = 0;
        // Starts at index 2 to skip the two entries already shown by name.
        for (int i = 2; i < mlistSoil.size(); i++) {
            fOtherProb += mlistSoil.get(i).prob;
        }
        sl_soil_type3_prob.setText(getPercentFromFloat(fOtherProb));
    }

    /**
     * Two chained requests: the reset call, then on its success a reload of the current device
     * group; the toast and view rebuild happen only after both succeed. A failure at either step
     * shows the error and leaves the current view unchanged.
     */
    private void resetSelfLearning() {

        sensor.resetSelfLearning(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                CurrentDeviceGroup.load(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
                        ToastUtil.Show(context, getString(R.string.sensorSettingSelfLearningResetSuccess));
                        // Looks the sensor up again by id so initView reads the refreshed sl_en,
                        // progress and soil probabilities instead of the copy that came in the
                        // Intent.
                        sensor = Sensor.get(sensor.id);
                        initView();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showException(context, error);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showException(context, error);
            }
        });
    }


    /**
     * Pairs a display name with its probability so the two stay together through sorting.
     */
    public class SoilProb {
        String name;
        float prob;

        public SoilProb(String name, float prob) {
            this.name = name;
            this.prob = prob;
        }
    }

}
