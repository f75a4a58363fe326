/*
 * Shows the watering regulations that apply to the current device group's address, lets the user
 * switch regulations and individual day restrictions on or off, and uploads the changes. Each
 * onResume reloads the list from Regulation.get() and rebuilds the screen. A horizontal grid lists
 * one column per regulation plus a final customer-service column. Picking a column redraws that
 * regulation's restriction sections below it. The enable callbacks change the status fields of the
 * objects in mRegulationList directly, and save() later sends only the regulations that no longer
 * equal the stored copies.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.adapter.RegulationAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DayRestriction;
import com.teldevio.home.spriteData.MaxDaysRestriction;
import com.teldevio.home.spriteData.RainRestriction;
import com.teldevio.home.spriteData.Regulation;
import com.teldevio.home.spriteData.RestrictionStatus;
import com.teldevio.home.spriteData.TimeRestriction;
import com.teldevio.home.utils.DensityUtil;
import com.teldevio.home.utils.StringUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.RestrictionItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for the address and save taps, for regulation on/off changes coming from the grid
 * adapter, and for day-restriction enables coming from RestrictionItemView rows.
 */
public class RegulationActivity extends BaseActivity implements View.OnClickListener, RegulationAdapter.OnRegulationEnableChanged, RestrictionItemView.OnRestrictionEnableChanged {
    private static final String TAG = "RegulationActivity";

    @BindView(R.id.regulation_address)
    TextView regulation_address;
    @BindView(R.id.regulation_items)
    GridView regulation_items;
    @BindView(R.id.regulation_scrollview)
    ScrollView scrollView;
    @BindView(R.id.day_select)
    ImageView day_select;
    @BindView(R.id.time_select)
    ImageView time_select;
    @BindView(R.id.rain_select)
    ImageView rain_select;
    @BindView(R.id.max_days_select)
    ImageView max_days_select;
    @BindView(R.id.regulation_instruction)
    TextView regulation_instruction;
    @BindView(R.id.restrictions_show)
    LinearLayout restrictions_show;
    @BindView(R.id.regulation_no_info)
    TextView regulation_no_info;

    /**
     * Rebuilt on every initView call, so its selection resets to the first column each time the
     * activity resumes.
     */
    RegulationAdapter adapter;

    /**
     * Working copy that the enable callbacks change in place; it is replaced on each onResume, so
     * unsaved toggles are lost when the screen resumes.
     */
    List<Regulation> mRegulationList;

    /**
     * Badge images indexed by count: index n shows the digit n, so only counts 0 to 9 are looked
     * up here and larger counts use the 9-plus icon instead.
     */
    int[] numImageIds = {R.drawable.icon_0, R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4, R.drawable.icon_5, R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8, R.drawable.icon_9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regulation);

        ButterKnife.bind(this);

        setTitle(getString(R.string.mainTitleRegulation));
        bindCancel();
        setRightText(getString(R.string.save), this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded here rather than in onCreate so that returning from AddressActivity or
        // CustomerServiceActivity shows fresh data.
        mRegulationList = Regulation.get();

        // With no regulations the scroll area is hidden and only the no-info message is shown,
        // though initView still runs and sets up the address and a grid holding just the
        // customer-service column.
        if(mRegulationList.size() == 0){
            regulation_no_info.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }else{
            regulation_no_info.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }

        initView();
    }

    /**
     * Does nothing when there is no current device group, so the address label and grid stay as
     * they were.
     */
    private void initView() {
        CurrentDeviceGroup deviceGroup = CurrentDeviceGroup.getCurrent();

        if (deviceGroup != null) {
            // Widths are in dp converted to pixels: 360 is the minimum grid width, 205 the width
            // of each column and 20 extra trailing space.
            int gd_width = DensityUtil.dip2px(this, 360);
            int item_width = DensityUtil.dip2px(this, 205);
            int last_width = DensityUtil.dip2px(this, 20);

            // The label reads "city, state zipcode"; the street is not shown here and is only
            // checked later in showRestrictions.
            String city = deviceGroup.setting.address.city;
            String streetAndZip = "";

            if (deviceGroup != null) {
                streetAndZip = deviceGroup.setting.address.state + " " + deviceGroup.setting.address.zipcode;
            }

            regulation_address.setText(city + ", " + streetAndZip);
            regulation_address.setOnClickListener(this);

            adapter = new RegulationAdapter(this, mRegulationList, this);

            // Preselects the first regulation so that the adapter's highlight matches the sections
            // drawn by showRestrictions(0) below.
            if(mRegulationList.size() > 0){
                adapter.setSelection(0);
            }

            ViewGroup.LayoutParams params = regulation_items.getLayoutParams();

            // one column per regulation plus a trailing customer-service column
            params.width = item_width * (mRegulationList.size() + 1) + last_width;

            // Example: 2 regulations give 205 × 3 + 20 = 635 dp, which is kept; 0 regulations give
            // 205 + 20 = 225 dp, which is raised to 360 dp so the grid still fills the screen
            // width.
            if (params.width < gd_width) {
                params.width = gd_width;
            }

            regulation_items.setLayoutParams(params);
            regulation_items.setNumColumns(mRegulationList.size() + 1);
            regulation_items.setAdapter(adapter);

            // The highlight is updated in the adapter before the sections are rebuilt, so the grid
            // and the restriction list show the same regulation.
            regulation_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any index past the last regulation is the trailing column, which opens
                    // customer service with "from" set to 1 instead of selecting anything.
                    if (i >= mRegulationList.size()) {

                        Intent intent = new Intent(RegulationActivity.this, CustomerServiceActivity.class);
                        intent.putExtra("from", 1);
                        startActivity(intent);
                    } else {
                        adapter.setSelection(i);
                        adapter.notifyDataSetChanged();

                        showRestrictions(i);
                    }
                }
            });

            if(mRegulationList.size() > 0){
                showRestrictions(0);
            }
        }
    }

    /**
     * Rebuilds the restriction area for the regulation at the given list index, which must be
     * valid. Sections are added in the fixed order time, rain, max days, day, and a heading is
     * only added for a kind that has entries. Each kind's badge shows its count, or 0 when the
     * list is null or empty.
     */
    private void showRestrictions(int selection) {
        // Clears the old rows and badges first, because this is called again on every selection
        // change and every enable toggle.
        restrictions_show.removeAllViews();

        day_select.setImageDrawable(null);
        time_select.setImageDrawable(null);
        rain_select.setImageDrawable(null);
        max_days_select.setImageDrawable(null);

        Regulation regulation = mRegulationList.get(selection);

        if (regulation.time_restrictions != null && regulation.time_restrictions.size() > 0) {
            // Example: 3 time restrictions show icon_3, while 12 show icon_9_plus, which keeps the
            // lookup inside the ten-entry array.
            if (regulation.time_restrictions.size() > 9) {
                time_select.setImageResource(R.drawable.icon_9_plus);
            } else {
                time_select.setImageResource(numImageIds[regulation.time_restrictions.size()]);
            }

            restrictions_show.addView(createTypeText(getString(R.string.regulationTimeSectionTitle)));

            for (TimeRestriction restriction : regulation.time_restrictions) {
                // Time, rain and max-days rows are made with a null listener and a null status, so
                // only day rows can report an enable back to this activity.
                RestrictionItemView restrictionItemView = new RestrictionItemView(RegulationActivity.this, null);

                restrictionItemView.setData(restriction, null, regulation.id);

                restrictions_show.addView(restrictionItemView);
            }
        } else {
            time_select.setImageResource(numImageIds[0]);
        }

        if (regulation.rain_restrictions != null && regulation.rain_restrictions.size() > 0) {
            if (regulation.rain_restrictions.size() > 9) {
                rain_select.setImageResource(R.drawable.icon_9_plus);
            } else {
                rain_select.setImageResource(numImageIds[regulation.rain_restrictions.size()]);
            }

            restrictions_show.addView(createTypeText(getString(R.string.regulationRainSectionTitle)));

            for (RainRestriction restriction : regulation.rain_restrictions) {
                RestrictionItemView restrictionItemView = new RestrictionItemView(RegulationActivity.this, null);

                restrictionItemView.setData(restriction, null, regulation.id);

                restrictions_show.addView(restrictionItemView);
            }
        } else {
            rain_select.setImageResource(numImageIds[0]);
        }

        if (regulation.maxdays_restrictions != null && regulation.maxdays_restrictions.size() > 0) {
            if (regulation.maxdays_restrictions.size() > 9) {
                max_days_select.setImageResource(R.drawable.icon_9_plus);
            } else {
                max_days_select.setImageResource(numImageIds[regulation.maxdays_restrictions.size()]);
            }

            restrictions_show.addView(createTypeText(getString(R.string.regulationMaxDaySectionTitle)));

            for (MaxDaysRestriction restriction : regulation.maxdays_restrictions) {
                RestrictionItemView restrictionItemView = new RestrictionItemView(RegulationActivity.this, null);

                restrictionItemView.setData(restriction, null, regulation.id);

                restrictions_show.addView(restrictionItemView);
            }
        } else {
            max_days_select.setImageResource(numImageIds[0]);
        }

        CurrentDeviceGroup deviceGroup = CurrentDeviceGroup.getCurrent();
        // The street is split on spaces, and its first word is taken as the house number; an empty
        // street gives an empty array.
        String[] address = TextUtils.isEmpty(deviceGroup.setting.address.street) ? new String[0] : deviceGroup.setting.address.street.split(" ");

        if (regulation.day_restrictions != null && regulation.day_restrictions.size() > 0) {
            if (regulation.day_restrictions.size() > 9) {
                day_select.setImageResource(R.drawable.icon_9_plus);
            } else {
                day_select.setImageResource(numImageIds[regulation.day_restrictions.size()]);
            }

            // The footer text is only shown while the selected regulation has day restrictions;
            // otherwise it is hidden below.
            regulation_instruction.setVisibility(View.VISIBLE);
            regulation_instruction.setText(R.string.dayRestrictionFooter);

            restrictions_show.addView(createTypeText(getString(R.string.regulationDaySectionTitle)));

            // Only the first day restriction's house_number decides which footer is used. When it
            // is LDI_CUSTOMER the footer asks the user to select, and the house-number check is
            // skipped.
            if (regulation.day_restrictions.get(0).house_number == DayRestriction.HOUSE_NUMBER.LDI_CUSTOMER) {
                regulation_instruction.setText(R.string.dayRestrictionSelect);
            } else if (TextUtils.isEmpty(deviceGroup.setting.address.street) || !StringUtils.isNumeric(address[0])) {
                TextView text = createNoHouseText();
                restrictions_show.addView(text);
                regulation_instruction.setText(getString(R.string.dayRestrictionFooter) + getString(R.string.dayRestrictionAskForAddress));
            }

            for (DayRestriction restriction : regulation.day_restrictions) {
                // Day rows get this activity as their listener, which routes their enable taps to
                // onRestrictionEnabled.
                RestrictionItemView restrictionItemView = new RestrictionItemView(RegulationActivity.this, this);

                // A day restriction without a stored status gets a new one that is not added to
                // the regulation. It inherits the regulation's own status, so the row shows the
                // regulation's state.
                RestrictionStatus restrictionStatus = getStatusByRestrictionId(restriction.id, regulation.id);

                if(restrictionStatus == null){
                    restrictionStatus = new RestrictionStatus();

                    restrictionStatus.status = regulation.status;
                    restrictionStatus.restriction_id = restriction.id;
                }

                restrictionItemView.setData(restriction, restrictionStatus, regulation.id);

                restrictions_show.addView(restrictionItemView);
            }
        } else {
            day_select.setImageResource(numImageIds[0]);
            regulation_instruction.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a shaded 16sp heading row with a 30dp icon on the left. The icon is chosen by
     * matching the title against the three section-title strings, and any other title gets the day
     * icon.
     */
    private TextView createTypeText(String title) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dip2px(this, 5);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(title);
        textView.setBackgroundColor(ContextCompat.getColor(this, R.color.default_shadow_color));
        textView.setTextColor(ContextCompat.getColor(this, R.color.black));
        textView.setTextSize(16);

        Drawable drawable;

        if (title.equals(getString(R.string.regulationTimeSectionTitle))) {
            drawable = ContextCompat.getDrawable(this, R.drawable.time_restriction);
        } else if (title.equals(getString(R.string.regulationRainSectionTitle))) {
            drawable = ContextCompat.getDrawable(this, R.drawable.rain_restriction);
        } else if (title.equals(getString(R.string.regulationMaxDaySectionTitle))) {
            drawable = ContextCompat.getDrawable(this, R.drawable.max_days_restriction);
        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.day_restriction);
        }

        // setCompoundDrawables draws a drawable at its set bounds, so the bounds must be set
        // before the call or the icon has no size.
        drawable.setBounds(0, 0, DensityUtil.dip2px(this, 30), DensityUtil.dip2px(this, 30));
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(padding);

        return textView;
    }

    /**
     * Builds the tappable prompt shown when the street has no usable house number. It opens
     * AddressActivity with the same isFromRegulation extra as tapping the address label.
     */
    private TextView createNoHouseText() {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(getString(R.string.editAddress));

        int padding = DensityUtil.dip2px(this, 10);
        textView.setPadding(padding, padding, padding, padding);

        textView.setTextColor(ContextCompat.getColor(this, R.color.default_blue_light));
        textView.setBackgroundResource(R.drawable.shape_line_frame);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.list_more);

        int drawableWidth = DensityUtil.dip2px(this, 20);
        drawable.setBounds(0, 0, drawableWidth, drawableWidth);
        textView.setCompoundDrawables(null, null, drawable, null);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent();
                intent.setClass(RegulationActivity.this, AddressActivity.class);
                intent.putExtra("isFromRegulation", true);
                startActivity(intent);
            }
        });

        return textView;
    }

    /**
     * Linear search of the regulation's restriction_status list for the entry with this
     * restriction id; it returns null when there is no such entry, and callers then build a
     * default.
     */
    public RestrictionStatus getStatusByRestrictionId(int restriction_id, int regulation_id){

        Regulation regulation = getRegulationById(regulation_id);

        for(RestrictionStatus status : regulation.restriction_status){
            if(status.restriction_id == restriction_id){
                return status;
            }
        }

        return null;
    }

    /**
     * When no regulation has changed no request is sent and the activity stays open. Only a
     * successful batch upload shows the success toast and closes it. On failure the error is shown
     * and the edits stay in memory for another try.
     */
    private void save() {
        final Context context = this;

        // Returns early on an empty list, because there is nothing to compare or upload.
        if(mRegulationList.size() < 1){
            return;
        }

        // only upload regulations that differ from the stored ones
        List<Regulation> regulations = new ArrayList<>();
        List<Regulation> localRegs = Regulation.get();

        // A regulation counts as unchanged when equals() matches any stored regulation, so the
        // result depends on Regulation's equals.
        for(Regulation reg : mRegulationList){
            boolean isEqual = false;

            for(Regulation localReg : localRegs){
                if(reg.equals(localReg)){
                    isEqual = true;

                    break;
                }
            }

            if(!isEqual){
                regulations.add(reg);
            }
        }

        if(regulations.size() > 0){
            WebAPI.updateRegulationScopesBatch(regulations, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    ToastUtil.Show(context, R.string.commonSuccess);

                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showException(context, error);
                }
            });
        }
    }

    /**
     * Handles the address label, whose listener is set in initView, and the right-hand title text
     * that onCreate registers with the save label.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regulation_address:
                Intent intent  = new Intent();
                intent.setClass(this, AddressActivity.class);
                intent.putExtra("isFromRegulation", true);
                startActivity(intent);

                break;
            case R.id.top_right_text:
                save();
                break;
        }
    }

    /**
     * Turning a regulation off sets every stored restriction status of that regulation to USER_NO.
     * Turning it on leaves the statuses as they are. The sections are only redrawn when the
     * changed regulation is the one on screen.
     */
    @Override
    public void onRegulationEnableChanged(int position, boolean isEnabled) {
        if(!isEnabled){
            Regulation regulation = mRegulationList.get(position);

            for(RestrictionStatus status : regulation.restriction_status){
                status.status = Regulation.RegulationStatus.USER_NO;
            }
        }

        int selIndex = adapter.getSelection();
        if(position == selIndex) {
            showRestrictions(position);
        }
    }

    /**
     * Enabling one day restriction sets every other stored status of the same regulation to
     * USER_NO. The tapped restriction's own status is not changed here.
     */
    @Override
    public void onRestrictionEnabled(int regulation_id, int restriction_id) {
        Regulation regulation = getRegulationById(regulation_id);

        for(RestrictionStatus status : regulation.restriction_status) {
            if (status.restriction_id != restriction_id) {
                status.status = Regulation.RegulationStatus.USER_NO;
            }
        }

        if(regulation != null){

            // An enabled restriction turns its regulation on. If the regulation was off by the
            // system or by the user it becomes USER_YES. The grid is then refreshed, keeping the
            // current selection, so its column shows the new state.
            if(regulation.status == Regulation.RegulationStatus.SYS_NO || regulation.status == Regulation.RegulationStatus.USER_NO){
                regulation.status = Regulation.RegulationStatus.USER_YES;

                int selIndex = adapter.getSelection();

                adapter.notifyDataSetChanged();
                adapter.setSelection(selIndex);

                regulation_items.setSelection(selIndex);
            }
        }

        // Always redraws the selected regulation, which may differ from regulation_id, so the
        // badges and rows match the current data.
        showRestrictions(adapter.getSelection());
    }

    /**
     * Linear search of mRegulationList by id that returns the first match, or null when no
     * regulation has that id.
     */
    public Regulation getRegulationById(int id){
        for(Regulation regulation : mRegulationList){
            if(regulation.id == id){
                return regulation;
            }
        }

        return null;
    }
}
