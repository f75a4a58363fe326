/*
 * Lets the user choose one primary plant species and any number of other species for a zone, then
 * returns the edited selection to the caller. onCreate reads two parallel lists from the Intent,
 * botanical names and Plant objects, and initData splits them so that index 0 becomes the primary
 * plant and the rest fill otherPlants, which the list adapter shares by reference. Each add or
 * replace launches PlantSelectActivity with one of three request codes, and onActivityResult uses
 * that code to make the returned plant the primary, append it, or swap it in for an existing
 * entry, ignoring ids already chosen. The Edit/Done text in the title bar switches the adapter and
 * the primary row into a delete mode. On either back path, backToZoneDetailView rebuilds both
 * lists with the primary first and returns them with result code 1.
 */
package com.teldevio.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teldevio.home.R;
import com.teldevio.home.adapter.ZoneSpeciesAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.utils.ImageUtils;
import com.teldevio.home.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Covers the casts of the getSerializableExtra results to List<String> and List<Plant> in
 * onCreate.
 */
@SuppressWarnings("unchecked")
public class ZoneSpeciesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ZoneSpeciesAdapter.OnsetDelete {

    @BindView(R.id.primary_species_content)
    LinearLayout primary_species_content;
    @BindView(R.id.primary_species_add)
    LinearLayout primary_species_add;
    @BindView(R.id.primary_plant_name)
    TextView primary_plant_name;
    @BindView(R.id.other_plant_species_list)
    ListViewForScrollView other_plant_species_list;
    @BindView(R.id.zone_other_species_add)
    LinearLayout zone_other_species_add;
    @BindView(R.id.top_right_text)
    TextView top_right_text;
    @BindView(R.id.item_primary_species_delete_image)
    ImageView item_primary_species_delete_image;
    @BindView(R.id.item_primary_species_choice_image)
    ImageView item_primary_species_choice_image;
    @BindView(R.id.primary_species_delete_text)
    TextView primary_species_delete_text;
    @BindView(R.id.primary_plant_image)
    ImageView primary_plant_image;
    @BindView(R.id.primary_relative)
    RelativeLayout primary_relative;
    @BindView(R.id.primary_common_name)
    TextView primary_common_name;
    @BindView(R.id.primary_botanical_name)
    TextView primary_botanical_name;
    @BindView(R.id.primary_species_more)
    ImageView primary_species_more;

    private Context context;

    /**
     * Botanical names kept index for index with listSelectedPlants; onCreate replaces both empty
     * lists with the lists carried by the Intent.
     */
    private List<String> selectedPlantBotanicName = new ArrayList<>();
    private List<Plant> listSelectedPlants = new ArrayList<>();
    /**
     * -1 means no primary plant; onActivityResult compares picked ids against it to block
     * duplicates.
     */
    private int primaryPlantId = -1;
    private Plant primaryPlant = null;
    /**
     * Empty means no primary; editSpecies and onClick test it to decide whether primary delete
     * controls are shown and whether other species may be added.
     */
    private String primaryPlantName = "";
    /**
     * The same list instance goes to the adapter in initView, so changing it and calling
     * notifyDataSetChanged updates the list view.
     */
    private List<Plant> otherPlants = new ArrayList<>();
    private ZoneSpeciesAdapter zoneSpeciesAdapter;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int PRIMARY_SPECIES = 0;
    private final int OTHER_SPECIES = 1;
    private final int EDIT_OTHER_SPECIES = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_species);
        // Must follow setContentView so the @BindView fields resolve against the inflated layout.
        ButterKnife.bind(this);
        context = this;
        selectedPlantBotanicName = (List<String>) getIntent().getSerializableExtra(getString(R.string.intent_key_plant_name));
        listSelectedPlants = (List<Plant>) getIntent().getSerializableExtra(getString(R.string.intent_key_plant_selected));
        setTitle(getString(R.string.zoneSettingDetailSpeciesTitle));
        // editSpecies reads this text back to tell which mode is active.
        setRightText(getString(R.string.edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editSpecies();
            }
        });
        // initView must run first: it creates zoneSpeciesAdapter, which the image click listener
        // set up in setPrimaryView uses.
        initView();
        initData();
    }

    private void initView() {
        final ImageButton top_back = (ImageButton) (this.findViewById(R.id.top_back));
        top_back.setVisibility(View.VISIBLE);
        top_back.setOnClickListener(this);
        zone_other_species_add.setOnClickListener(this);
        zoneSpeciesAdapter = new ZoneSpeciesAdapter(otherPlants, context);
        other_plant_species_list.setAdapter(zoneSpeciesAdapter);
        zoneSpeciesAdapter.setOnDelete(this);
        primary_species_content.setOnClickListener(this);
        primary_species_add.setOnClickListener(this);
        item_primary_species_delete_image.setOnClickListener(this);
        item_primary_species_choice_image.setOnClickListener(this);
        primary_species_delete_text.setOnClickListener(this);
        other_plant_species_list.setOnItemClickListener(this);

    }

    private void initData() {
        // Clearing first keeps repeated calls from appending the same plants twice.
        otherPlants.clear();
        // The first selected plant is the primary species, the rest are the other species
        for (int i = 0; i < listSelectedPlants.size(); i++) {
            if (i != 0) {
                otherPlants.add(listSelectedPlants.get(i));
            } else {
                primaryPlantId = listSelectedPlants.get(i).id;
                // The name comes from the name list at the same index, so that list needs at least
                // one entry whenever plants are present.
                primaryPlantName = selectedPlantBotanicName.get(i);
                primaryPlant = listSelectedPlants.get(i);
            }
        }
        setPrimaryView();
    }

    private void setPrimaryView() {
        if (primaryPlant != null) {
            primary_species_add.setVisibility(View.GONE);
            primary_species_more.setVisibility(View.VISIBLE);
            primary_species_content.setVisibility(View.VISIBLE);
            ImageUtils.setRoundedImage(primaryPlant.photo_url(), 10, R.drawable.default_icon_small, primary_plant_image);
            primary_botanical_name.setText(primaryPlant.botanical_name);
            primary_common_name.setText(primaryPlant.common_name);
            // Tapping the image opens the adapter's detail dialog, while tapping the surrounding
            // content row opens plant selection.
            primary_plant_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoneSpeciesAdapter.showDetailDialog(primaryPlant);
                }
            });

        } else {
            primary_species_add.setVisibility(View.VISIBLE);
            primary_species_content.setVisibility(View.GONE);
            primary_species_more.setVisibility(View.GONE);
            // This branch hides primary_relative, but the non-null branch does not show it;
            // onActivityResult makes it visible again when a primary is picked.
            primary_relative.setVisibility(View.GONE);
            primary_plant_name.setText(getString(R.string.zoneSpeciesPrimaryAdd));

        }
    }

    private void editSpecies() {
        // The button's own label holds the mode: while it reads Edit, a tap enters delete mode and
        // relabels it Done.
        if (top_right_text.getText().toString().trim().equals(getString(R.string.edit))) {
            top_right_text.setText(getString(R.string.done));
            zoneSpeciesAdapter.openSwitch(true);
            // Disabling the row keeps a tap from opening plant selection while deleting.
            primary_species_content.setEnabled(false);
            if (primaryPlantName != "") {
                // Item clicks are removed so taps on other species don't start the replace flow in
                // delete mode; the else branch restores them.
                other_plant_species_list.setOnItemClickListener(null);
                item_primary_species_delete_image.setVisibility(View.VISIBLE);
                item_primary_species_choice_image.setVisibility(View.VISIBLE);
            }
        } else {
            top_right_text.setText(getString(R.string.edit));
            zoneSpeciesAdapter.openSwitch(false);
            primary_species_content.setEnabled(true);
            other_plant_species_list.setOnItemClickListener(this);
            if (primaryPlantName != "") {
                item_primary_species_delete_image.setVisibility(View.GONE);
                item_primary_species_choice_image.setVisibility(View.GONE);
                // Also hides the confirmation text in case it was left showing.
                primary_species_delete_text.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intentPlant = new Intent();
        switch (v.getId()) {
            case R.id.top_back:
                backToZoneDetailView();
                break;
            case R.id.primary_species_content:
            case R.id.primary_species_add:
                intentPlant.setClass(context, PlantSelectActivity.class);
                // The picker receives the current primary name only when one exists.
                if (!TextUtils.isEmpty(primaryPlantName)) {
                    intentPlant.putExtra(getString(R.string.intent_key_plant_name), primaryPlantName);
                }
                startActivityForResult(intentPlant, PRIMARY_SPECIES);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.zone_other_species_add:
                // Other species can only be added once a primary is set; otherwise a dialog
                // explains why.
                if (primaryPlantName == "") {
                    new MaterialDialog.Builder(this).
                            title(R.string.settingPlants)
                            .content(R.string.primaryPlantAddNeeded)
                            .positiveText(R.string.okay)
                            .show();
                } else {
                    intentPlant.setClass(context, PlantSelectActivity.class);
                    startActivityForResult(intentPlant, OTHER_SPECIES);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
            case R.id.item_primary_species_delete_image:
                // The icon only toggles the confirmation text; tapping that text asks for
                // confirmation before deleting.
                if (primary_species_delete_text.getVisibility() == View.VISIBLE) {
                    primary_species_delete_text.setVisibility(View.GONE);
                } else {
                    primary_species_delete_text.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.primary_species_delete_text:
                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setMessage(getString(R.string.primaryPlantDeleteNeeded));
                build.setNegativeButton(getString(R.string.cancel), null);
                build.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the primary and also every other species; see
                        // setPrimarySpeciesView.
                        setPrimarySpeciesView();
                    }
                }).show();
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds both lists in place with the primary first, the same layout initData splits on. For
     * example, primary A with others [B, C] gives names [A, B, C] and plants [A, B, C].
     */
    private void backToZoneDetailView() {
        Intent intent = new Intent();
        listSelectedPlants.clear();
        selectedPlantBotanicName.clear();
        selectedPlantBotanicName.add(primaryPlantName);
        List<String> otherPlantNames = new ArrayList<>();
        if (otherPlants.size() > 0) {
            for (Plant plant : otherPlants
                    ) {
                otherPlantNames.add(plant.botanical_name);
            }
        }
        selectedPlantBotanicName.addAll(otherPlantNames);
        if (primaryPlant != null) {
            listSelectedPlants.add(primaryPlant);
        }
        listSelectedPlants.addAll(otherPlants);
        intent.putExtra(getString(R.string.intent_key_plant_name), (Serializable) selectedPlantBotanicName);
        intent.putExtra(getString(R.string.intent_key_plant_selected), (Serializable) listSelectedPlants);
        if (primaryPlant != null) {
            // The plant type extra is the primary's category index and is only added when a
            // primary exists.
            intent.putExtra(getString(R.string.intent_key_plant_type), primaryPlant.category.index);
        }
        // Sends result code 1, which differs from Activity.RESULT_OK (-1).
        setResult(1, intent);
        finish();

        overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(context, PlantSelectActivity.class);
        // position indexes otherPlants directly, relying on the adapter listing otherPlants in the
        // same order.
        String plantBotanicalName = otherPlants.get(position).botanical_name;
        if (!TextUtils.isEmpty(plantBotanicalName)) {
            // onActivityResult later matches the returned saved-species flag against botanical
            // names to find the entry to replace.
            intent.putExtra(getString(R.string.intent_key_plant_name), plantBotanicalName);
        }
        startActivityForResult(intent, EDIT_OTHER_SPECIES);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onBackPressed() {
        // The system back key returns the edited selection just as the top-bar back button does.
        backToZoneDetailView();
    }

    /**
     * Resets the primary and everything tied to it: other species and both selection lists are
     * emptied, and the adapter is notified because otherPlants is its data.
     */
    private void setPrimarySpeciesView() {
        primaryPlantName = "";
        primaryPlantId = -1;
        primaryPlant = null;
        // Stops any running animation on the row before it is hidden.
        primary_relative.clearAnimation();
        primary_species_content.setVisibility(View.GONE);
        primary_relative.setVisibility(View.GONE);
        item_primary_species_delete_image.setVisibility(View.GONE);
        item_primary_species_choice_image.setVisibility(View.GONE);
        primary_species_delete_text.setVisibility(View.GONE);
        primary_species_more.setVisibility(View.GONE);
        primary_species_add.setVisibility(View.VISIBLE);
        primary_plant_name.setText(getString(R.string.zoneSpeciesPrimaryAdd));
        selectedPlantBotanicName.clear();
        otherPlants.clear();
        listSelectedPlants.clear();
        zoneSpeciesAdapter.notifyDataSetChanged();
        primary_species_content.setEnabled(true);

    }

    @Override
    public void onClickButton(int pos) {
        otherPlants.remove(pos);
        zoneSpeciesAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker closed without a result delivers no data, so nothing changes.
        if (data == null) {
            return;
        }
        Plant plant = (Plant) data.getSerializableExtra(getString(R.string.intent_key_plant_selected));
        // Ids of the current other species are collected once and used by all three branches for
        // the duplicate check.
        List<Integer> otherPlantsId = new ArrayList<>();
        if (otherPlants.size() > 0) {
            for (Plant myplant : otherPlants
                    ) {
                otherPlantsId.add(myplant.id);
            }
        }
        switch (requestCode) {
            case PRIMARY_SPECIES:
                // A plant that is already the primary or among the others is ignored. For example,
                // with primary id 2 and others [4, 7], picking 7 returns without any change.
                if (otherPlantsId.contains(plant.id) || plant.id == primaryPlantId) {
                    return;
                }
                primaryPlantName = data.getStringExtra(getString(R.string.intent_key_plant_name));
                primaryPlant = plant;
                primaryPlantId = plant.id;
                // Shown here because setPrimaryView does not, and it may have been hidden after a
                // delete.
                primary_relative.setVisibility(View.VISIBLE);
                setPrimaryView();
                break;

            case OTHER_SPECIES:
                if (otherPlantsId.contains(plant.id) || plant.id == primaryPlantId) {
                    return;
                }
                otherPlants.add(plant);
                zoneSpeciesAdapter.notifyDataSetChanged();
                break;
            case EDIT_OTHER_SPECIES:
                String flag = data.getStringExtra(getString(R.string.intent_key_saved_species_flag));
                for (int i = 0; i < otherPlants.size(); i++) {
                    // Every entry whose botanical name equals the flag is replaced, but only when
                    // the new plant's id is not already in use.
                    if (otherPlants.get(i).botanical_name.equals(flag) && !otherPlantsId.contains(plant.id) && plant.id != primaryPlantId) {
                        int pos = otherPlants.indexOf(otherPlants.get(i));
                        otherPlants.set(pos, plant);
                    }
                }
                // Notifies even when nothing was replaced.
                zoneSpeciesAdapter.notifyDataSetChanged();
                break;

        }
    }


}
