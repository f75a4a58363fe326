/*
 * Edits one group of a device group's preference settings, chosen by the type passed in the
 * launching intent: the watering time window, the rain limit, the temperature limit or the wind
 * limit. onCreate reads that type, the user's unit and the two-phase flag, then initView shows
 * only the matching section and fills its rows from the shared current device group. Every row
 * keeps its working value only as the text of a TextView. Tapping a row opens a wheel dialog built
 * from one of the range lists, and the chosen string is written back into that text. Save parses
 * those texts into the setting object and sends the whole setting to the server, finishing the
 * screen on success.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Program;
import com.teldevio.home.spriteData.Setting;
import com.teldevio.home.spriteData.User;
import com.teldevio.home.utils.ComparatorDate;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.utils.UnitManager;
import com.teldevio.home.view.WheelView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 偏好设置详情
 * 用于设置表偏好设置子项设置详情，虽然可以编辑所有的单模块，但是进入之前只需要进去其中一项，其他的隐藏即可
 */

public class PreferenceDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag; the shown code never uses it.
     */
    private static final String TAG = "PreferenceDetailActivity";
    /**
     * Decides which one of the four sections is shown and which branch of save() runs.
     */
    private Setting.SettingPreferenceType settingPreferenceType;
    private LinearLayout preference_rain_restriction_linear;
    private LinearLayout preference_temperature_restriction_linear;
    private LinearLayout preference_wind_restriction_linear;
    private TextView preference_start_time_text;
    private TextView preference_end_time_text;
    private TextView preference_start_time2_text;
    private TextView preference_end_time2_text;
    private TextView preference_morning_text;
    private TextView preference_afternoon_text;
    private TextView preference_time_frame_footer;
    private TextView preference_time_frame_afternoon_footer;
    private TextView preference_interval_text;
    private TextView preference_interval_title;
    private TextView preference_interval_desc;
    private RelativeLayout preference_start_time;
    private RelativeLayout preference_end_time;
    private RelativeLayout preference_start_time2;
    private RelativeLayout preference_end_time2;
    private Switch preference_frame_enabled;
    private RelativeLayout preference_interval;
    private TextView preference_eff_rain_type;
    private TextView preference_rain_type;
    private TextView preference_detail_rainfall_title;
    private TextView preference_detail_rainfall_text;
    private RelativeLayout preference_detail_rainfall;
    private RelativeLayout preference_rainfall_effect_day;
    private RelativeLayout preference_temperature_relative;
    private TextView preference_temperature_text;
    private RelativeLayout preference_wind_value_relative;
    private TextView preference_wind_title;
    private TextView preference_wind_text;
    private Switch preference_wind_enabled;
    private LinearLayout preference_wind_enabled_linear;
    private CurrentDeviceGroup currentDeviceGroup;
    private Context context;
    private MaterialDialog progress;
    /**
     * Request code for the rain effective-day picker; onActivityResult checks it to know the reply
     * carries the chosen days.
     */
    private final int RAIN_EFFECTIVE_DAY = 1;
    private TextView preference_rain_type_footer;
    /**
     * Working rain strategy; the two rain type tabs change it, and save() copies it into the
     * setting.
     */
    private Setting.RainType rainType;
    /**
     * Starts as US but onCreate replaces it with the user's unit, so every range and label built
     * later follows the user's unit.
     */
    private User.Unit unit = User.Unit.US;

    /**
     * Wheel option lists. Each holds display strings that are also compared with row texts to find
     * the wheel's start position, so the string format must match exactly what the rows display.
     */
    private List<String> startOneDayRange = new ArrayList<>();
    private List<String> endOneDayRange = new ArrayList<>();
    private List<String> startMorningRange = new ArrayList<>();
    private List<String> endMorningRange = new ArrayList<>();
    private List<String> startAfternoonRange = new ArrayList<>();
    private List<String> endAfternoonRange = new ArrayList<>();
    private List<String> intervalRange = new ArrayList<>();
    private List<String> temperatureRange = new ArrayList<>();
    private List<String> rainRange = new ArrayList<>();
    private List<String> windRange = new ArrayList<>();
    /**
     * Sorted day offsets for the rain effect window, where zero and below mark past days and zero
     * and above mark forecast days; save() reads only its first and last entries.
     */
    private List<Integer> selectedRainEffectDays = new ArrayList<>();
    /**
     * Whether a wind limit applies; initWindConstraintData sets it from the stored value and the
     * switch updates it.
     */
    private boolean isEnabledWind = true;
    /**
     * Mirrors the two-phase switch; it decides whether the second time window is shown, checked on
     * save and offered with half-day ranges.
     */
    private boolean isEnabledFrame = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_detail);

        // Without a current device group the screen stays empty and no listeners are set, because
        // every later step reads that group's setting.
        if (CurrentDeviceGroup.getCurrent() == null){
            return ;
        }

        currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        context = this;
        // The type comes through as a Serializable extra; if it is missing, the switch in initView
        // would fail on null.
        settingPreferenceType = (Setting.SettingPreferenceType)getIntent().
                                        getSerializableExtra(getString(R.string.intent_key_setting_preference_type));
        unit = User.get().unit;
        // Two-phase watering is read before initView, so the first call to initValidTimeData
        // already lays out one or two windows.
        isEnabledFrame = currentDeviceGroup.setting.water_in_two_phases;

        // initView must run before initListener, since the listeners are attached to the views
        // found there.
        initView();
        initListener();
    }

    /**
     * Binds all rows, sets the title, fills the chosen section and makes only that section
     * visible; the other sections keep the layout's default visibility.
     */
    private void initView(){

        bindCancel();

        // The save text is the top right button; onClick sends it to save() through its own view
        // id.
        setRightText(getString(R.string.save), this);

        // Only this layout is kept as a local, because only initView changes its visibility.
        LinearLayout preference_valid_time_linear = findViewById(R.id.preference_valid_time_linear);
        preference_rain_restriction_linear = findViewById(R.id.preference_rain_restriction_linear);
        preference_temperature_restriction_linear = findViewById(R.id.preference_temperature_restriction_linear);
        preference_wind_restriction_linear = findViewById(R.id.preference_wind_restriction_linear);
        preference_start_time_text = findViewById(R.id.preference_start_time_text);
        preference_end_time_text = findViewById(R.id.preference_end_time_text);
        preference_start_time2_text = findViewById(R.id.preference_start_time2_text);
        preference_end_time2_text = findViewById(R.id.preference_end_time2_text);
        preference_morning_text = findViewById(R.id.preference_morning_text);
        preference_afternoon_text = findViewById(R.id.preference_afternoon_text);
        preference_time_frame_footer = findViewById(R.id.preference_time_frame_footer);
        preference_time_frame_afternoon_footer = findViewById(R.id.preference_time_frame_afternoon_footer);
        preference_interval_text = findViewById(R.id.preference_interval_text);
        preference_interval_title = findViewById(R.id.preference_interval_title);
        preference_interval_desc = findViewById(R.id.preference_interval_desc);
        preference_start_time = findViewById(R.id.preference_start_time);
        preference_end_time = findViewById(R.id.preference_end_time);
        preference_start_time2 = findViewById(R.id.preference_start_time2);
        preference_end_time2 = findViewById(R.id.preference_end_time2);
        preference_frame_enabled = findViewById(R.id.preference_frame_enabled);
        preference_interval = findViewById(R.id.preference_interval);

        preference_eff_rain_type = findViewById(R.id.preference_eff_rain_type);
        preference_rain_type = findViewById(R.id.preference_rain_type);
        preference_detail_rainfall_title = findViewById(R.id.preference_detail_rainfall_title);
        preference_detail_rainfall_text = findViewById(R.id.preference_detail_rainfall_text);
        preference_detail_rainfall = findViewById(R.id.preference_detail_rainfall);
        preference_rainfall_effect_day = findViewById(R.id.preference_rainfall_effect_day);
        preference_temperature_relative = findViewById(R.id.preference_temperature_relative);
        preference_temperature_text = findViewById(R.id.preference_temperature_text);
        preference_wind_value_relative = findViewById(R.id.preference_wind_value_relative);
        preference_wind_title = findViewById(R.id.preference_wind_title);
        preference_wind_text = findViewById(R.id.preference_wind_text);
        preference_wind_enabled = findViewById(R.id.preference_wind_enabled);
        preference_wind_enabled_linear = findViewById(R.id.preference_wind_enabled_linear);
        preference_rain_type_footer = findViewById(R.id.preference_rain_type_footer);

        // Each section's init method runs only for its own type, so the range lists of the other
        // sections stay empty.
        switch (settingPreferenceType){
            case VALID_TIME:

                setTitle(getString(R.string.settingPreferenceScheduling));
                initValidTimeData();

                preference_valid_time_linear.setVisibility(View.VISIBLE);
                break;
            case RAIN_CONSTRAINT:

                setTitle(getString(R.string.commonRain));
                preference_rain_restriction_linear.setVisibility(View.VISIBLE);
                initRainConstraintData();

                break;
            case TEMPERATURE_CONSTRAINT:

                setTitle(getString(R.string.temperatureTitle));
                initTemperatureData();
                preference_temperature_restriction_linear.setVisibility(View.VISIBLE);

                break;
            case WIND_CONSTRAINT:

                setTitle(getString(R.string.settingPreferenceWindCell));
                initWindConstraintData();
                preference_wind_restriction_linear.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // With one zone or fewer there is no gap between zones to set, so the interval row, its
        // title and its description are hidden.
        if (currentDeviceGroup.zone_num <= 1){

            preference_interval.setVisibility(View.GONE);
            preference_interval_title.setVisibility(View.GONE);
            preference_interval_desc.setVisibility(View.GONE);
        }

    }

    /**
     * Every row click goes to onClick in this activity, which branches on the view id.
     */
    private void initListener(){
        preference_start_time.setOnClickListener(this);
        preference_end_time.setOnClickListener(this);
        preference_start_time2.setOnClickListener(this);
        preference_end_time2.setOnClickListener(this);
        preference_interval.setOnClickListener(this);
        preference_temperature_relative.setOnClickListener(this);
        preference_detail_rainfall.setOnClickListener(this);
        preference_eff_rain_type.setOnClickListener(this);
        preference_rain_type.setOnClickListener(this);
        preference_rainfall_effect_day.setOnClickListener(this);
        preference_wind_value_relative.setOnClickListener(this);

        // The switches get their listeners only after initView has called setChecked, so those
        // first calls run no callback.
        preference_frame_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isEnabledFrame = isChecked;
                // Rebuilding the section redraws the rows from the stored setting, so time picks
                // not yet saved are reset when the switch is toggled. The setChecked calls inside
                // do not call back again, because the checked state does not change.
                initValidTimeData();
            }
        });

        preference_wind_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the flag and the row's visibility change; the threshold text is kept, so
                // turning the switch back on shows the last value.
                isEnabledWind = isChecked;
                if (isChecked){
                    preference_wind_enabled_linear.setVisibility(View.VISIBLE);
                }else {
                    preference_wind_enabled_linear.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Lays out one or two time windows, shows the stored hours as "H:00" text, and rebuilds the
     * hour and interval lists that the wheel dialogs use.
     */
    private void initValidTimeData(){

        // 双时间框相关
        if (isEnabledFrame){

            preference_start_time2.setVisibility(View.VISIBLE);
            preference_end_time2.setVisibility(View.VISIBLE);
            preference_morning_text.setVisibility(View.VISIBLE);
            preference_afternoon_text.setVisibility(View.VISIBLE);
            // Keeps the switch in step with the flag when this runs from onCreate; when the switch
            // itself caused the call, the state does not change and no event follows.
            preference_frame_enabled.setChecked(true);
            preference_time_frame_afternoon_footer.setVisibility(View.VISIBLE);
            preference_time_frame_footer.setText(R.string.settingPreferenceTimeFrameMorningFooter);
        }else {

            preference_start_time2.setVisibility(View.GONE);
            preference_end_time2.setVisibility(View.GONE);
            preference_morning_text.setVisibility(View.GONE);
            preference_afternoon_text.setVisibility(View.GONE);
            preference_frame_enabled.setChecked(false);
            preference_time_frame_afternoon_footer.setVisibility(View.GONE);
            preference_time_frame_footer.setText(R.string.settingPreferenceTimeFrameFooter);
        }

        // Hours are whole numbers, so a stored prefer_start of 6 shows as "6:00". save() later
        // splits on ":" to get the 6 back.
        preference_start_time_text.setText(currentDeviceGroup.setting.prefer_start + ":00");
        preference_end_time_text.setText(currentDeviceGroup.setting.prefer_end + ":00");
        preference_start_time2_text.setText(currentDeviceGroup.setting.prefer_start2 + ":00");
        preference_end_time2_text.setText(currentDeviceGroup.setting.prefer_end2 + ":00");


        // 与原来兼容，原来只有一个时间段，一天内均可灌溉，但是现在有两个时间段之分，针对早上最多只能浇灌到12点
        // 下午最多只能灌溉到24点
        if (isEnabledFrame){

            // Only the displayed text is clamped, so a stored start of 15 shows as "11:00" and
            // becomes 11 only when saved. The stored field keeps 15 until then.
            if (currentDeviceGroup.setting.prefer_start > 11){
                preference_start_time_text.setText("11:00");
            }

            if (currentDeviceGroup.setting.prefer_end > 12){
                preference_end_time_text.setText("12:00");
            }
        }

        // The singular word is used for 0 and 1, the plural for the rest, the same as in
        // intervalRange, so the text matches a wheel entry when the dialog looks it up.
        if (currentDeviceGroup.setting.min_schedule_gap == 0 || currentDeviceGroup.setting.min_schedule_gap == 1){
            preference_interval_text.setText(currentDeviceGroup.setting.min_schedule_gap + " " + getString(R.string.minute));
        }else {
            preference_interval_text.setText(currentDeviceGroup.setting.min_schedule_gap + " " + getString(R.string.minutes));
        }

        // The lists are cleared first because this method runs again each time the two-phase
        // switch changes; without clearing, the entries would be added twice.
        startOneDayRange.clear();
        endOneDayRange.clear();
        startMorningRange.clear();
        endMorningRange.clear();
        startAfternoonRange.clear();
        endAfternoonRange.clear();
        intervalRange.clear();

        // Start hours 0 to 23 for a single window; end hours 1 to 24 in the next list, so each end
        // is one hour after the start at the same index.
        for (int i = 0; i < 24; i++){
            startOneDayRange.add(i + ":00");
        }

        for (int i = 1; i < 25; i++){
            endOneDayRange.add(i + ":00");
        }

        // Morning window: starts 0 to 11 and ends 1 to 12. The afternoon lists that follow hold
        // starts 12 to 23 and ends 13 to 24.
        for (int i = 0; i < 12; i++){
            startMorningRange.add(i + ":00");
        }

        for (int i = 1; i < 13; i++){
            endMorningRange.add(i + ":00");
        }

        for (int i = 12; i < 24; i++){
            startAfternoonRange.add(i + ":00");
        }

        for (int i = 13; i < 25; i++){
            endAfternoonRange.add(i + ":00");
        }

        // Gap options from 0 to 15 minutes, built with the same words as the interval row text.
        for (int i = 0; i < 16; i++){
            if (i == 0 || i == 1){
                intervalRange.add(i + " " + getString(R.string.minute));
            }else {
                intervalRange.add(i + " " + getString(R.string.minutes));
            }
        }

    }

    /**
     * Builds the rain amount list for the unit, shows the stored amount and rain type, and loads
     * the effect days.
     */
    private void initRainConstraintData(){

        rainRange.clear();

        if (unit.equals(User.Unit.US)){

            float value = 0.0f;

            // US list: 50 steps of 0.1, giving "0.1" to "5.0". Each step is rounded to one decimal
            // so that float drift does not carry over and the strings stay like "1.5", not
            // "1.5000001".
            for (int i = 0; i < 50; i++){
                value += 0.1;
                value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                rainRange.add(String.valueOf(value));
            }
            preference_detail_rainfall_title.setText(getString(R.string.textPreferenceUsaRain));
        }else {
            // Other units: whole numbers 1 to 100.
            for (int i = 1; i < 101; i++){
                rainRange.add(String.valueOf(i));
            }
            preference_detail_rainfall_title.setText(getString(R.string.textPreferenceUnitRain));
        }

        if (unit.equals(User.Unit.US)){

            // The stored amount is rounded to one decimal and shown as an absolute value, so a
            // stored 1.25 shows as "1.3" and can match a wheel entry.
            float value = new BigDecimal(currentDeviceGroup.setting.sys_wc_rain_value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            preference_detail_rainfall_text.setText(String.valueOf(Math.abs(value)));
        }else {
            // Non-US amounts are cut to an int after taking the absolute value, so a stored 12.7
            // shows as "12".
            preference_detail_rainfall_text.setText(String.valueOf((int)Math.abs(currentDeviceGroup.setting.sys_wc_rain_value)));
        }


        // Both tabs are reset to their unselected look first; the branch below then marks only the
        // stored type.
        initRainTypeView();
        rainType = currentDeviceGroup.setting.sys_wc_rain_type;
        // 初始化视图
        if (currentDeviceGroup.setting.sys_wc_rain_type == Setting.RainType.EFF_RAIN){
            preference_eff_rain_type.setBackgroundResource(R.drawable.programs_tab_oddday2);
            preference_eff_rain_type.setTextColor(getResources().getColor(android.R.color.white));
            preference_rain_type_footer.setText(getString(R.string.settingRainRestrictionStrategyExpectation));
        }else {
            preference_rain_type.setBackgroundResource(R.drawable.programs_tab_week2);
            preference_rain_type.setTextColor(getResources().getColor(android.R.color.white));
            preference_rain_type_footer.setText(getString(R.string.settingRainRestrictionStrategyForecast));
        }

        // Must run before the rain branch of save(), which reads the first and last entries of
        // this list.
        initSelectedRainEffectiveDays();
    }

    /**
     * Builds the wind threshold list for the unit, shows the stored value clamped to that range,
     * and sets the switch from whether the stored value is above the range.
     */
    private void initWindConstraintData(){
        windRange.clear();

        if (unit.equals(User.Unit.US)){
            // Ranges: US 10 to 50, CA 18 to 72, any other unit 5 to 20, all inclusive and as plain
            // integer strings.
            for (int i = 10; i <=50; i++){
                windRange.add("" + i);
            }
        }else if(unit.equals(User.Unit.CA)){
            for (int i = 18; i <=72; i++){
                windRange.add("" + i);
            }
        }else {
            for (int i = 5; i <=20; i++){
                windRange.add("" + i);
            }
        }

        // The stored speed is made positive and rounded, for example 12.6 becomes 13, before it is
        // compared with the range limits.
        int value = Math.round(Math.abs(currentDeviceGroup.setting.sys_wc_wind_value));

        // This first check holds only for units other than US and CA; those two branches below set
        // the flag again from their own upper limit.
        if (value > 20){
            isEnabledWind = false;
        }else {
            isEnabledWind = true;
        }

        if (unit.equals(User.Unit.US)){

            // A stored value above the top of the unit's range means no wind limit, so the switch
            // shows off. save() writes such a value when the switch is off.
            if (value > 50){
                isEnabledWind = false;
            }else{
                isEnabledWind = true;
            }

            // Out-of-range values show the nearest range limit, so the text always matches a wheel
            // entry. For US, a stored 5 shows "10" and a stored 224 shows "50".
            if (value < 10){
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(10))));
            }else if (value > 50){
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(50))));
            }else {
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(currentDeviceGroup.setting.sys_wc_wind_value))));
            }

        }else if (unit.equals(User.Unit.CA)){

            if (value > 72){
                isEnabledWind = false;
            }else{
                isEnabledWind = true;
            }

            if (value < 18){
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(18))));
            }else if (value > 72){
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(72))));
            }else {
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(currentDeviceGroup.setting.sys_wc_wind_value))));
            }

        }else {
            if (value < 5){
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(5))));
            }else if (value > 20){
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(20))));
            }else {
                preference_wind_text.setText(String.valueOf(Math.round(Math.abs(currentDeviceGroup.setting.sys_wc_wind_value))));
            }
        }

        if (isEnabledWind){
            preference_wind_enabled.setChecked(true);
            preference_wind_enabled_linear.setVisibility(View.VISIBLE);
        }else {
            preference_wind_enabled.setChecked(false);
            preference_wind_enabled_linear.setVisibility(View.GONE);
        }

        // The threshold title carries the unit's speed label in brackets.
        preference_wind_title.setText(getString(R.string.restrictionThreshold) + "(" + UnitManager.getSpeed(unit) + ")");
    }

    private void initTemperatureData(){
        // The stored value is cut to an int and the unit's temperature label is added, giving the
        // same format as the range strings so the wheel can find it.
        preference_temperature_text.setText((int) currentDeviceGroup.setting.sys_wc_t_value + UnitManager.getTemperature(unit));

        temperatureRange.clear();

        if (unit.equals(User.Unit.US)){

            // US options are 22 to 50, other units -5 to 10, each with the unit label added.
            for (int i = 22; i < 51; i++){
                temperatureRange.add(i + "" + UnitManager.getTemperature(unit));
            }
        }else {

            for (int i = -5; i < 11; i++){
                temperatureRange.add(i + "" + UnitManager.getTemperature(unit));
            }
        }
    }

    /**
     * Handles the save button and every row tap. Picker rows look up the current text in their
     * list to find the wheel's start position, using 0 when there is no match.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        String textValue;
        int position;
        switch (v.getId()){
            case R.id.top_right_text:
                save();
                break;
            case R.id.preference_start_time:
                position = 0;
                // The position is looked up in the full-day list even when the morning list is
                // shown. Indexes 0 to 11 hold the same hours in both lists, so a morning start
                // keeps its place.
                textValue = preference_start_time_text.getText().toString();

                for (int i = 0; i < startOneDayRange.size(); i++){
                    if (startOneDayRange.get(i).equals(textValue)){
                        position = i;
                        break;
                    }
                }

                if (isEnabledFrame){
                    showSelectItemDialog(position, startMorningRange, R.id.preference_start_time);
                }else {
                    showSelectItemDialog(position, startOneDayRange, R.id.preference_start_time);
                }
                break;
            case R.id.preference_end_time:
                position = 0;
                // End hours start at 1:00 at index 0 in both end lists, so an index found in the
                // full-day list also fits the morning list.
                textValue = preference_end_time_text.getText().toString();

                for (int i = 0; i < endOneDayRange.size(); i++){
                    if (endOneDayRange.get(i).equals(textValue)){
                        position = i;
                        break;
                    }
                }

                if (isEnabledFrame){
                    showSelectItemDialog(position, endMorningRange, R.id.preference_end_time);
                }else {
                    showSelectItemDialog(position, endOneDayRange, R.id.preference_end_time);
                }
                break;
            case R.id.preference_start_time2:
                position = 0;
                textValue = preference_start_time2_text.getText().toString();

                for (int i = 0; i < startAfternoonRange.size(); i++){
                    if (startAfternoonRange.get(i).equals(textValue)){
                        position = i;
                        break;
                    }
                }

                showSelectItemDialog(position, startAfternoonRange, R.id.preference_start_time2);
                break;
            case R.id.preference_end_time2:
                position = 0;
                textValue = preference_end_time2_text.getText().toString();

                for (int i = 0; i < endAfternoonRange.size(); i++){
                    if (endAfternoonRange.get(i).equals(textValue)){
                        position = i;
                        break;
                    }
                }
                showSelectItemDialog(position, endAfternoonRange, R.id.preference_end_time2);
                break;
            case R.id.preference_interval:
                position = 0;
                textValue = preference_interval_text.getText().toString();

                for (int i = 0; i < intervalRange.size(); i++){
                    if (intervalRange.get(i).equals(textValue)){
                        position = i;
                        break;
                    }
                }
                showSelectItemDialog(position, intervalRange, R.id.preference_interval);
                break;
            case R.id.preference_eff_rain_type:
                // The tab choice changes only rainType and the footer text; nothing is sent until
                // save.
                initRainTypeView();
                preference_eff_rain_type.setBackgroundResource(R.drawable.programs_tab_oddday2);
                preference_eff_rain_type.setTextColor(getResources().getColor(android.R.color.white));
                rainType = Setting.RainType.EFF_RAIN;
                preference_rain_type_footer.setText(getString(R.string.settingRainRestrictionStrategyExpectation));
                break;
            case R.id.preference_rain_type:
                initRainTypeView();
                preference_rain_type.setBackgroundResource(R.drawable.programs_tab_week2);
                preference_rain_type.setTextColor(getResources().getColor(android.R.color.white));
                rainType = Setting.RainType.RAIN;
                preference_rain_type_footer.setText(getString(R.string.settingRainRestrictionStrategyForecast));
                break;

            case R.id.preference_detail_rainfall:
                // 弹出雨量值选择框
                position = 0;
                textValue = preference_detail_rainfall_text.getText().toString();

                for (int i = 0; i < rainRange.size(); i++){
                    if (rainRange.get(i).equals(textValue)){
                        position = i;
                        break;
                    }
                }

                showSelectItemDialog(position, rainRange, R.id.preference_detail_rainfall);
                break;
                // 进入雨量生效日期选择界面
            case R.id.preference_rainfall_effect_day:

                intent.setClass(this, PreferenceEffectDayActivity.class);
                intent.putExtra(getString(R.string.intent_key_selected_zone), (Serializable)selectedRainEffectDays);
                startActivityForResult(intent, RAIN_EFFECTIVE_DAY);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.preference_temperature_relative:
                position = 0;
                textValue = preference_temperature_text.getText().toString();

                for (int i = 0; i < temperatureRange.size(); i++){
                    if (temperatureRange.get(i).equals(textValue)){
                        position = i;
                        break;
                    }
                }

                showSelectItemDialog(position, temperatureRange, R.id.preference_temperature_relative);
                break;
            case R.id.preference_wind_value_relative:
                position = 0;
                textValue = preference_wind_text.getText().toString();

                for (int i = 0; i < windRange.size(); i++){
                    if (windRange.get(i).equals(textValue)){
                        position = i;
                        break;
                    }
                }

                showSelectItemDialog(position, windRange, R.id.preference_wind_value_relative);
                break;
        }
    }

    /**
     * Fills the list with every day from the stored start offset to the stored end offset,
     * inclusive. For example -2 and 1 give [-2, -1, 0, 1]. If the start is after the end, the list
     * stays empty.
     */
    private void initSelectedRainEffectiveDays(){
        selectedRainEffectDays.clear();

        int end = currentDeviceGroup.setting.sys_wc_rain_days_future;

        for (int i = currentDeviceGroup.setting.sys_wc_rain_days; i <= end; i++){
            selectedRainEffectDays.add(i);
        }
    }

    /**
     * Reads the visible texts of the current section into the shared setting, then calls
     * updateSetting. Failed checks show a message and return before anything is changed.
     */
    private void save(){

        // 保存单元设置到服务器
        switch (settingPreferenceType){
            case VALID_TIME:

                // Each hour is the part before ":", so "13:00" becomes 13. The gap is the first
                // word of the interval text, so "5 minutes" becomes 5.
                int preference_start = Integer.parseInt(preference_start_time_text.getText().toString().trim().split(":")[0]);
                int preference_end = Integer.parseInt(preference_end_time_text.getText().toString().trim().split(":")[0]);
                int preference_start2 = Integer.parseInt(preference_start_time2_text.getText().toString().trim().split(":")[0]);
                int preference_end2 = Integer.parseInt(preference_end_time2_text.getText().toString().trim().split(":")[0]);
                int min_schedule_gap = Integer.parseInt(preference_interval_text.getText().toString().trim().split(" ")[0]);

                int start = 0;
                int end = 0;
                int start2 = 0;
                int end2 = 0;

                // The end must be strictly after the start, so 8:00 to 8:00 is refused. The second
                // window is checked only when the two-phase switch is on; otherwise its text holds
                // the stored values, which are kept.
                if (preference_start < preference_end){
                    start = preference_start;
                    end = preference_end;

                }else {
                    new AlertDialog.Builder(this).setMessage(R.string.ruleEndTimeBeforeStart)
                            .setPositiveButton("OK", null).show();
                    return;
                }

                if (!isEnabledFrame || preference_start2 < preference_end2){
                    start2 = preference_start2;
                    end2 = preference_end2;
                }else {
                    new AlertDialog.Builder(this).setMessage(R.string.ruleEndTimeBeforeStart)
                            .setPositiveButton("OK", null).show();
                    return;
                }

                // 保存之前判断每个程序的持续时间是否满足正在编辑单项时的时间限制需求
                boolean isAcrossDay = false;

                String text = "";
                List<Program> programList = Program.get();
                // For each program, the zone durations are added up, plus one gap between each
                // pair of zones. For example, 10, 20 and 30 with a gap of 5 give 60 + 2*5 = 70
                // minutes. If that run would end on another date than its start, the program is
                // named in the message and nothing is saved.
                if (programList.size() > 0){
                    for (Program program : Program.get()){
                        int totalDuration = 0;
                        for (int i = 0; i < program.durations.length; i++){
                            totalDuration = totalDuration + program.durations[i];
                        }

                        if (program.durations.length > 1){
                            totalDuration += (program.durations.length - 1) * min_schedule_gap;
                        }

                        Date date = ComparatorDate.minutePlus(program.start_time, totalDuration);
                        if (!SpriteUtils.sameDate(program.start_time, date)){
                            isAcrossDay = true;
                            text = text + program.name + "\n";
                        }
                    }
                }

                if (isAcrossDay){
                    String message = getString(R.string.programAcrossDay) + ":" + "\n" + text;
                    ToastUtil.Show(context, message);
                    return;
                }

                // The new values are written into the shared setting object before the request is
                // sent. If the request fails, these values stay in memory.
                currentDeviceGroup.setting.prefer_start = start;
                currentDeviceGroup.setting.prefer_end = end;
                currentDeviceGroup.setting.prefer_start2 = start2;
                currentDeviceGroup.setting.prefer_end2 = end2;
                currentDeviceGroup.setting.min_schedule_gap = min_schedule_gap;
                currentDeviceGroup.setting.water_in_two_phases = isEnabledFrame;
                updateSetting();

                break;
            case RAIN_CONSTRAINT:

                String rainText = preference_detail_rainfall_text.getText().toString();

                // An empty amount text leaves the setting unchanged and sends nothing.
                if (TextUtils.isEmpty(rainText)){
                    return;
                }

                Float rainValue = Float.parseFloat(rainText);

                currentDeviceGroup.setting.sys_wc_rain_value = rainValue;
                currentDeviceGroup.setting.sys_wc_rain_type = rainType;

                // The list is sorted in onActivityResult, so its first and last entries are the
                // earliest and latest days. With no entries, get(0) throws.
                int effectStartDay = selectedRainEffectDays.get(0);
                int effectEndDay = selectedRainEffectDays.get(selectedRainEffectDays.size() -1);

                // The start is written only if it is today or earlier and the end only if it is
                // today or later. For [1, 2] only the end, 2, is stored, and the old start is
                // kept.
                if (effectStartDay <= 0){
                    currentDeviceGroup.setting.sys_wc_rain_days = effectStartDay;
                }

                if (effectEndDay >= 0){
                    currentDeviceGroup.setting.sys_wc_rain_days_future = effectEndDay;
                }

                updateSetting();

                break;
            case TEMPERATURE_CONSTRAINT:
                Float temperatureValue = 0.0f;
                String temperatureString = preference_temperature_text.getText().toString();

                // Removes the unit label by splitting on it, so "35" plus the label gives "35".
                // String.split treats the label as a regular expression.
                String[] temps = temperatureString.split(UnitManager.getTemperature(unit));
                temperatureValue = Float.parseFloat(temps[0]);

                currentDeviceGroup.setting.sys_wc_t_value = temperatureValue;
                updateSetting();
                break;
            case WIND_CONSTRAINT:
                float windTemp = Float.parseFloat(preference_wind_text.getText().toString());
                Float windValue = windTemp;

                // When the switch is off, a fixed value above the unit's range is stored (US
                // 223.694 over 50, CA 360 over 72, others 100 over 20). initWindConstraintData
                // then reads it as off the next time.
                if (!isEnabledWind){
                    if (unit == User.Unit.US){
                        windValue = 223.694f;
                    }else if (unit == User.Unit.CA){
                        windValue = 360f;
                    }else {
                        windValue = 100f;
                    }
                }

                currentDeviceGroup.setting.sys_wc_wind_value = windValue;

                updateSetting();
                break;
        }
    }

    /**
     * Shows a progress dialog that cannot be dismissed by tapping outside, then sends the whole
     * setting. Success closes the screen; an error hides the dialog and keeps the screen open so
     * the user can try again.
     */
    private void updateSetting(){

        progress = new MaterialDialog.Builder(context)
                .content(R.string.progressDialogSaving)
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .show();
        currentDeviceGroup.update(new Response.Listener<Void>(){

            @Override
            public void onResponse(Void response) {
                ToastUtil.Show(context, getString(R.string.commonSuccess));
                SpriteUtils.hideDialog(progress);
                PreferenceDetailActivity.this.finish();
            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {

                SpriteUtils.hideDialog(progress);
                ToastUtil.showException(context, error);
            }
        });
    }

    /**
     * Puts both rain type tabs in their unselected look, with the unselected background and a
     * green text color; the callers then mark one tab as selected.
     */
    private void initRainTypeView(){
        preference_rain_type.setBackgroundResource(R.drawable.programs_tab_week1);
        preference_eff_rain_type.setBackgroundResource(R.drawable.programs_tab_oddday1);

        int color = 0xFF42BD56;

        preference_eff_rain_type.setTextColor(color);
        preference_rain_type.setTextColor(color);
    }

    /**
     * A reply with no data, for example after a back press, keeps the current days.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null){
            return;
        }

        if (requestCode == RAIN_EFFECTIVE_DAY){
            selectedRainEffectDays.clear();
            // The picker's list replaces the field. An empty reply becomes [0] so that save() has
            // a first and last entry. Sorting puts the earliest day first.
            selectedRainEffectDays = (List<Integer>)data.getSerializableExtra(getString(R.string.intent_key_request_data));

            if (selectedRainEffectDays.size() == 0){
                selectedRainEffectDays.add(0);
            }

            Collections.sort(selectedRainEffectDays);
        }
    }

    /**
     * Shows a wheel over the given list, scrolled to selectedTime; the negative button just closes
     * the dialog. On OK, the selected string goes to handleSelect together with the id of the row
     * that opened the dialog.
     */
    private void showSelectItemDialog(int selectedTime, final List<String> list, final int target){
        View wheelViewLayout;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout dialog_layout = new LinearLayout(context);
        wheelViewLayout = layoutInflater.inflate(R.layout.wheel_view, dialog_layout, false);

        final WheelView wheelView = wheelViewLayout.findViewById(R.id.wheel_view_wv);

        wheelView.setOffset(2);

        wheelView.setItems(list);
        wheelView.setSeletion(selectedTime);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setView(wheelViewLayout).setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final String selectedText = wheelView.getSeletedItem();

                // 把该值在视图上显示出来
                handleSelect(selectedText, target);

            }
        }).setNegativeButton(context.getString(R.string.commonCancelUpper), null).show();
    }

    /**
     * Writes the chosen string as the text of the row the dialog was opened for. That text is the
     * only place the choice is kept until save() parses it.
     */
    private void handleSelect(String value, int target){
        switch (target){
            case R.id.preference_detail_rainfall:
                preference_detail_rainfall_text.setText(value);
                break;
            case R.id.preference_end_time:
                preference_end_time_text.setText(value);
                break;
            case R.id.preference_end_time2:
                preference_end_time2_text.setText(value);
                break;
            case R.id.preference_interval:
                preference_interval_text.setText(value);
                break;
            case R.id.preference_start_time:
                preference_start_time_text.setText(value);
                break;
            case R.id.preference_start_time2:
                preference_start_time2_text.setText(value);
                break;
            case R.id.preference_temperature_relative:
                preference_temperature_text.setText(value);
                break;
            case R.id.preference_wind_value_relative:
                preference_wind_text.setText(value);
                break;
        }
    }
}
