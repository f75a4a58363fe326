/*
 * Menu screen of preference rows, each of which opens another screen. Four rows (rain,
 * temperature, wind, valid time) share PreferenceDetailActivity and differ only in the
 * SettingPreferenceType extra. The active-window and sync-interval rows open their own activities.
 * Which rows are visible depends on the current group's device type. ButterKnife.bind must run
 * before initView and initListener, since the @BindView fields are null until then.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DeviceGroup;
import com.teldevio.home.spriteData.Setting;

public class SettingPreferencesActivity extends BaseActivity implements View.OnClickListener {

    Context context;

    @BindView(R.id.active_window)
    RelativeLayout active_window;

    @BindView(R.id.preference_rain_restriction)
    RelativeLayout preference_rain_restriction;

    @BindView(R.id.preference_temperature_restriction)
    RelativeLayout preference_temperature_restriction;

    @BindView(R.id.preference_valid_time)
    RelativeLayout preference_valid_time;

    @BindView(R.id.preference_wind_restriction)
    RelativeLayout preference_wind_restriction;

    @BindView(R.id.sync_interval)
    RelativeLayout sync_interval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_preferences);
        context = this;

        ButterKnife.bind(this);

        setTitle(getString(R.string.settingPreferenceCell));
        bindExit();
        initView();
        initListener();
    }

    private void initView() {
        CurrentDeviceGroup currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        // The current group is dereferenced without a null check, so one must exist. Only PIXIE
        // groups show sync interval, and active window also needs supportActiveWindow(). Every
        // other type hides both rows.
        if (currentDeviceGroup.device_type == DeviceGroup.GroupSerial.PIXIE) {
            if (currentDeviceGroup.supportActiveWindow())
                active_window.setVisibility(View.VISIBLE);
            else
                active_window.setVisibility(View.GONE);
            sync_interval.setVisibility(View.VISIBLE);
        } else {
            sync_interval.setVisibility(View.GONE);
            active_window.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // A single intent is prepared up front and reused by the four detail cases, each adding
        // its own type extra before starting.
        Intent i = new Intent(context, PreferenceDetailActivity.class);
        switch (v.getId()) {
            // The active-window and sync-interval cases build a fresh plain intent and set the
            // target class on it.
            case R.id.active_window:
                intent = new Intent();
                intent.setClass(context, ActiveWindowActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                break;
            // For example, tapping the rain row starts PreferenceDetailActivity with
            // RAIN_CONSTRAINT under the preference-type key.
            case R.id.preference_rain_restriction:
                i.putExtra(getString(R.string.intent_key_setting_preference_type), Setting.SettingPreferenceType.RAIN_CONSTRAINT);
                startActivity(i);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.preference_temperature_restriction:
                i.putExtra(getString(R.string.intent_key_setting_preference_type), Setting.SettingPreferenceType.TEMPERATURE_CONSTRAINT);
                startActivity(i);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.preference_wind_restriction:
                i.putExtra(getString(R.string.intent_key_setting_preference_type), Setting.SettingPreferenceType.WIND_CONSTRAINT);
                startActivity(i);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.preference_valid_time:
                i.putExtra(getString(R.string.intent_key_setting_preference_type), Setting.SettingPreferenceType.VALID_TIME);
                startActivity(i);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.sync_interval:
                intent = new Intent();
                intent.setClass(context, SyncIntervalActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
        }
    }

    /**
     * Every row gets this activity as listener, and onClick dispatches on the view id. Rows set to
     * GONE in initView receive no taps.
     */
    private void initListener() {
        preference_valid_time.setOnClickListener(this);
        preference_rain_restriction.setOnClickListener(this);
        preference_temperature_restriction.setOnClickListener(this);
        preference_wind_restriction.setOnClickListener(this);
        active_window.setOnClickListener(this);
        sync_interval.setOnClickListener(this);
    }
}
