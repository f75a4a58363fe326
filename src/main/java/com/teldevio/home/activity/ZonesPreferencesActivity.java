/*
 * Edits one zone's smart level and recipe, and its customized AD, RL and PR values, on a Zone
 * passed in as a serializable extra. Every change goes into mZone; showZone then redraws the rows,
 * and loadEstimate asks for a new estimate through Zone.getCustomizedResult. The fromSchedule
 * extra decides how the screen ends. Opened from the schedule, a Save action calls Zone.update,
 * posts key_zone_update and notifies over MQTT. Otherwise the back arrow and the back key hand the
 * edited zone back as a result. The recipe comes from ZoneDetailsSelectImageActivity through
 * onActivityResult.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.MqttAPI;
import com.teldevio.home.spriteData.CustomizedEstimation;
import com.teldevio.home.spriteData.MessageEvent;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Watering preferences of one zone: its smart level and recipe, with the customized recipe's
 * AD/RL/PR and the server's estimate. From the zone details the edited zone is returned there
 * (result intent_key_request_data); from the schedule, nobody takes a result, so it saves itself.
 */
public class ZonesPreferencesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the recipe picker, checked in onActivityResult.
     */
    private static final int RECIPE = 1;

    private Context context;
    /**
     * The zone being edited in place; the caller sees the changes only through the returned result
     * or, from the schedule, through the server save.
     */
    private Zone mZone;
    /**
     * True when opened from the schedule; decides between saving to the server and returning a
     * result.
     */
    private boolean fromSchedule;
    /**
     * Row i names Zone.SmartType.values()[i]: TIMER (smart off), ASSISTANT, SMART.
     */
    private List<String> smartList = new ArrayList<>();

    private TextView zone_smart_text;
    private LinearLayout zone_recipe_layout;
    private TextView zone_recipe_text;
    private LinearLayout zone_customized_layout;
    private EditText zone_ad_edit;
    private EditText zone_rl_edit;
    private EditText zone_pr_edit;
    private TextView zone_estimate_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones_preferences);
        context = this;
        mZone = (Zone) getIntent().getSerializableExtra(getString(R.string.intent_key_preferences_zone));
        fromSchedule = getIntent().getBooleanExtra(getString(R.string.intent_key_preferences_fromSchedule), false);

        setTitle(getString(R.string.scheduleToPreference));
        // From the schedule, the top bar gets a Save action and the normal exit. Otherwise the
        // back arrow goes to onClick, so it returns the zone just as the back key does.
        if (fromSchedule) {
            bindExit();
            findViewById(R.id.top_right_text).setVisibility(View.VISIBLE);
            setRightText(getString(R.string.save), this);
        } else {
            ImageButton top_back = (ImageButton) findViewById(R.id.top_back);
            top_back.setVisibility(View.VISIBLE);
            top_back.setOnClickListener(this);
        }

        // The order of these three adds is what keeps the row index equal to the SmartType
        // ordinal; inserting a row elsewhere would pick the wrong type.
        smartList.add(getString(R.string.commonDisabled));
        smartList.add(getString(R.string.zoneSmartLevelBasicTitle));
        smartList.add(getString(R.string.zoneSmartLevelAdvancedTitle));

        zone_smart_text = (TextView) findViewById(R.id.zone_smart_text);
        zone_recipe_layout = (LinearLayout) findViewById(R.id.zone_recipe_layout);
        zone_recipe_text = (TextView) findViewById(R.id.zone_recipe_text);
        zone_customized_layout = (LinearLayout) findViewById(R.id.zone_customized_layout);
        zone_ad_edit = (EditText) findViewById(R.id.zone_ad_edit);
        zone_rl_edit = (EditText) findViewById(R.id.zone_rl_edit);
        zone_pr_edit = (EditText) findViewById(R.id.zone_pr_edit);
        zone_estimate_text = (TextView) findViewById(R.id.zone_estimate_text);

        ((RelativeLayout) findViewById(R.id.zone_smart_row)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.zone_recipe_row)).setOnClickListener(this);

        // The fields are filled before the watcher is attached, so this first setText does not run
        // readCustomized and start a second estimate request.
        zone_ad_edit.setText(String.valueOf(mZone.AD));
        zone_rl_edit.setText(String.valueOf(mZone.RL));
        zone_pr_edit.setText(String.valueOf(mZone.PR));
        TextWatcher customizedWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit in any of the three fields; each complete set of numbers
                // updates mZone and asks for a new estimate.
                readCustomized();
            }
        };
        zone_ad_edit.addTextChangedListener(customizedWatcher);
        zone_rl_edit.addTextChangedListener(customizedWatcher);
        zone_pr_edit.addTextChangedListener(customizedWatcher);

        showZone();
        loadEstimate();
    }

    private void showZone() {
        // The enum ordinal indexes smartList; for example SMART, ordinal 2, shows the advanced
        // title.
        zone_smart_text.setText(smartList.get(mZone.smart.ordinal()));
        // The recipe applies to smart watering only.
        zone_recipe_layout.setVisibility(mZone.smart == Zone.SmartType.TIMER ? View.GONE : View.VISIBLE);
        // The recipe's res and index pick its display name from a string array.
        zone_recipe_text.setText(SpriteUtils.getItemFromArray(context, mZone.recipe.res, mZone.recipe.index));
        zone_customized_layout.setVisibility(mZone.recipe == Zone.Recipe.CUSTOMIZED ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes the three values only when all of them are numbers.
     */
    private void readCustomized() {
        float ad, rl, pr;
        try {
            ad = Float.parseFloat(zone_ad_edit.getText().toString().trim());
            rl = Float.parseFloat(zone_rl_edit.getText().toString().trim());
            pr = Float.parseFloat(zone_pr_edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            // A blank or non-numeric field leaves all three zone values as they were, so a
            // half-typed edit never writes a partial set.
            return;
        }
        mZone.AD = ad;
        mZone.RL = rl;
        mZone.PR = pr;
        loadEstimate();
    }

    private void loadEstimate() {
        // The old estimate is cleared first, so no stale figure shows while the request runs or
        // after it fails. With smart off, no estimate is requested at all.
        zone_estimate_text.setText("");
        if (mZone.smart == Zone.SmartType.TIMER) {
            return;
        }
        mZone.getCustomizedResult(new Response.Listener<CustomizedEstimation>() {
            @Override
            public void onResponse(CustomizedEstimation response) {
                // zonePreferenceEstimate formats the server's period and duration into one line.
                zone_estimate_text.setText(String.format(getString(R.string.zonePreferenceEstimate), response.period, response.duration));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                zone_estimate_text.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zone_smart_row:
                View inflate = LayoutInflater.from(context).inflate(R.layout.wheel_view, null, false);
                final WheelView wv = (WheelView) inflate.findViewById(R.id.wheel_view_wv);
                wv.setOffset(2);
                wv.setItems(smartList);
                wv.setSeletion(mZone.smart.ordinal());
                new AlertDialog.Builder(context)
                        .setView(inflate)
                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps the wheel row back to a type by ordinal. The estimate is
                                // reloaded because turning smart off clears it and turning smart
                                // on needs a new one.
                                mZone.smart = Zone.SmartType.values()[wv.getSeletedIndex()];
                                showZone();
                                loadEstimate();
                            }
                        })
                        .setNegativeButton(R.string.commonCancelUpper, null)
                        .show();
                break;
            case R.id.zone_recipe_row:
                Intent intent = new Intent(context, ZoneDetailsSelectImageActivity.class);
                // The picker gets type 6 and the current recipe index; the chosen index comes back
                // in intent_key_request_data.
                intent.putExtra(getString(R.string.intent_key_zone_select_type), 6);
                intent.putExtra(getString(R.string.intent_key_zone_select_index), mZone.recipe.index);
                startActivityForResult(intent, RECIPE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.top_back:
                returnZone();
                break;
            case R.id.top_right_text:
                saveZone();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From the schedule, the back key just closes and drops unsaved edits; otherwise it
        // returns the edited zone, as the top back arrow does.
        if (fromSchedule) {
            super.onBackPressed();
        } else {
            returnZone();
        }
    }

    private void returnZone() {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.intent_key_request_data), mZone);
        // Result code 1 carries the whole zone in intent_key_request_data; the caller reads it in
        // its onActivityResult once this screen finishes.
        setResult(1, intent);
        finish();
        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
    }

    private void saveZone() {
        // A modal progress dialog that a touch outside cannot dismiss; it is hidden in both the
        // success and the error callback.
        final MaterialDialog saveProgress = new MaterialDialog.Builder(context).content(R.string.progressDialogSaving).progress(true, 0).canceledOnTouchOutside(false).show();
        mZone.update(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                SpriteUtils.hideDialog(saveProgress);
                ToastUtil.Show(context, getString(R.string.commonSuccess));
                // Other screens are told through the EventBus and MqttAPI.notifyZoneUpdate before
                // this screen closes. On failure the screen stays open with the edits kept.
                EventBus.getDefault().post(new MessageEvent(getString(R.string.key_zone_update)));
                MqttAPI.notifyZoneUpdate();
                finish();
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SpriteUtils.hideDialog(saveProgress);
                ToastUtil.showException(context, error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result is used; a result without the extra falls back to recipe index 0
        // through getIntExtra's default.
        if (requestCode == RECIPE && data != null) {
            mZone.recipe = Zone.Recipe.getByIndex(data.getIntExtra(getString(R.string.intent_key_request_data), 0));
            showZone();
            loadEstimate();
        }
    }
}
