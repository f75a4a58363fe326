/*
 * Lets the user pick plant tags for filtering, grouped into five titled categories, and returns
 * the choice to the caller. Tags chosen earlier arrive in an intent extra and seed the adapter's
 * checkmarks, and row taps toggle a tag in the adapter's selection. The clear text empties the
 * selection, and the done text returns the adapter's selected tags and the plant list with result
 * code 1 before finishing.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.adapter.PlantFilterAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.spriteData.Plant.PlantTag;
import com.teldevio.home.spriteData.PlantCategory;
import com.teldevio.home.spriteData.PlantSortModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlantFilterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Tag groups read by getData; each array becomes one category, and its order is the display
     * order inside that category.
     */
    private Plant.PlantTag[] plantType = {Plant.PlantTag.GR, Plant.PlantTag.GC, Plant.PlantTag.HE, Plant.PlantTag.SH, Plant.PlantTag.VE, Plant.PlantTag.FR, Plant.PlantTag.TR, Plant.PlantTag.VI};
    private Plant.PlantTag[] plantLifeTime = {Plant.PlantTag.AN, Plant.PlantTag.BI, Plant.PlantTag.PE};
    private Plant.PlantTag[] plantLifeStyle = {Plant.PlantTag.XE};
    private Plant.PlantTag[] plantLocations = {Plant.PlantTag.IN, Plant.PlantTag.OU};
    private Plant.PlantTag[] plantOthers = {Plant.PlantTag.ED};

    private List<Plant.PlantTag> selectedTags = new ArrayList<>();
    private PlantFilterAdapter adapter;
    private ListView listView;
    private List<PlantSortModel> mAllPlantList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plant_filter);

        // Unchecked cast of the caller's serializable extra; when the extra is absent, the list
        // falls back to empty so the adapter never receives null.
        selectedTags = (List<PlantTag>) getIntent().getSerializableExtra(getString(R.string.intent_key_plant_category));
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }

        listView = (ListView) findViewById(R.id.list_view);

        ArrayList<PlantCategory> items = getData();

        // The adapter receives selectedTags and exposes its own selectedTags field, which the
        // click handlers edit and the done button returns.
        adapter = new PlantFilterAdapter(getBaseContext(), items, selectedTags);
        listView.setAdapter(adapter);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * plant filter UI
     */
    private void initView() {

        TextView cancelText = (TextView) findViewById(R.id.top_cancel_text);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setText(getString(R.string.clear));
        cancelText.setOnClickListener(this);

        TextView rightText = (TextView) findViewById(R.id.top_right_text);
        rightText.setText(getString(R.string.done));
        rightText.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText(getString(R.string.filter));

        listView.setOnItemClickListener(this);
    }

    /**
     * Builds the categories in a fixed order: plant type, lifetime, style, locations, others; for
     * example, the lifetime category holds AN, BI and PE in that order.
     */
    private ArrayList<PlantCategory> getData() {
        ArrayList<PlantCategory> reData = new ArrayList<>();
        PlantCategory category1 = new PlantCategory(getString(R.string.zoneSettingPlantTypeTitle));
        for (PlantTag item : plantType) {
            category1.addItem(item);
        }

        PlantCategory category2 = new PlantCategory(getString(R.string.zoneSettingPlantFilterLifetimeTitle));
        for (PlantTag item : plantLifeTime) {
            category2.addItem(item);
        }

        PlantCategory category3 = new PlantCategory(getString(R.string.zoneSettingPlantFilterStyleTitle));
        for (PlantTag item : plantLifeStyle) {
            category3.addItem(item);
        }

        PlantCategory category4 = new PlantCategory(getString(R.string.zoneSettingPlantFilterLocationsTitle));
        for (PlantTag item : plantLocations) {
            category4.addItem(item);
        }

        PlantCategory category5 = new PlantCategory(getString(R.string.commonOthers));
        for (PlantTag item : plantOthers) {
            category5.addItem(item);
        }
        reData.add(category1);
        reData.add(category2);
        reData.add(category3);
        reData.add(category4);
        reData.add(category5);
        return reData;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.top_cancel_text:
                // Empties both lists and refreshes so that every checkmark disappears; the screen
                // stays open.
                selectedTags.clear();
                adapter.selectedTags.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.top_right_text:
                Intent intent = new Intent();
                // Both extras are cast to Serializable; the result carries the adapter's current
                // selection, not the list received in the intent.
                intent.putExtra(getString(R.string.intent_key_request_data), (Serializable) adapter.selectedTags);
                intent.putExtra(getString(R.string.intent_key_all_plant), (Serializable) mAllPlantList);
                setResult(1, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Relies on the adapter having stored a ViewHolder as the row's tag; the checkmark's
        // visibility is read as the current selection state.
        PlantFilterAdapter.ViewHolder holder = (PlantFilterAdapter.ViewHolder) view.getTag();
        PlantTag item = (PlantTag) adapter.getItem(i);
        // Rows with no PlantTag behind them are ignored.
        if (item == null) {
            return;
        }

        // Toggle: a visible checkmark is hidden and the tag removed, while a hidden one is shown
        // and the tag appended.
        boolean hasFind = holder.item_programs_zones_image1.getVisibility() == View.VISIBLE;
        if (hasFind) {
            holder.item_programs_zones_image1.setVisibility(View.GONE);
            if (adapter.selectedTags.contains(item)) {
                adapter.selectedTags.remove(item);
            }
        } else {
            holder.item_programs_zones_image1.setVisibility(View.VISIBLE);
            adapter.selectedTags.add(item);
        }
    }
}
