/*
 * Shows an image-and-text option list for one of four categories chosen by an intent extra, and
 * returns the tapped position. ButterKnife fills eight string arrays from resources. onCreate
 * reads the preselected index and the category code, then picks the matching name, text and image
 * arrays and title for a ZoneDetailsSelectImageAdapter. A click stores the position under the
 * request-data key, sets result code 1, finishes and plays a slide-out animation.
 */
package com.teldevio.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindArray;
import butterknife.ButterKnife;

import com.teldevio.home.R;
import com.teldevio.home.adapter.ZoneDetailsSelectImageAdapter;
import com.teldevio.home.app.BaseActivity;

public class ZoneDetailsSelectImageActivity extends BaseActivity {

    /**
     * These arrays stay null until ButterKnife.bind runs in onCreate; the generated binding reads
     * each one from resources by the id given here.
     */
    @BindArray(R.array.plantTypes)
    String[] plant_name;
    @BindArray(R.array.plantContext)
    String[] plant_text;

    @BindArray(R.array.soilTypes)
    String[] soil_name;
    @BindArray(R.array.soilContext)
    String[] soil_text;

    @BindArray(R.array.sprinklerTypes)
    String[] sprinkler_name;
    @BindArray(R.array.sprinklerContext)
    String[] sprinkler_text;

    @BindArray(R.array.recipeTypes)
    String[] recipeType_name;
    @BindArray(R.array.recipeContext)
    String[] recipeType_text;



    ZoneDetailsSelectImageAdapter zoneDetailsListAdapter;
    ListView zone_details_list;
    int selIndex;
    /**
     * Drawable ids for the plant category, seven entries; the third and fourth entries use the
     * same drawable.
     */
    public final int[] image = new int[]{R.drawable.zones_deails_tree, R.drawable.zones_deails_shrub,
            R.drawable.zones_deails_cool, R.drawable.zones_deails_cool, R.drawable.zones_deails_annual
            , R.drawable.zones_deails_perennial, R.drawable.zones_deails_xeriscape};

    /**
     * Category codes compared with the type extra in onCreate; only these four values select an
     * adapter.
     */
    private static final int PLANT = 3;
    private static final int SOIL = 4;
    private static final int SPRINKLER = 5;
    private static final int RECIPE = 6;
    /**
     * Defaults to 0, which matches no category code, when the extra is absent.
     */
    int selectType = 0;

    /**
     * Seven soil drawables, while the sprinkler array below has six.
     */
    public final int[] soil_image = new int[]{R.drawable.zones_deails_soil_clay, R.drawable.zones_deails_soil_silty_clay,
            R.drawable.zones_deails_soil_clay_loam, R.drawable.zones_deails_soil_loam, R.drawable.zones_deails_soil_sandy_loam
            , R.drawable.zones_deails_soil_loamy_sand, R.drawable.zones_deails_soil_sand};
    public final int[] sprinkler_image = new int[]{R.drawable.zones_deails_sprinkler_mister, R.drawable.zones_deails_sprinkler_sprat_head,
            R.drawable.zones_deails_sprinkler_bubbler, R.drawable.zones_deails_sprinkler_rotor_head, R.drawable.zones_deails_sprinkler_rotary_nozzle,
            R.drawable.zones_deails_sprinkler_emitter};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_details_select_image);
        // Must run before the switch, because it fills the string arrays that the adapters
        // receive.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null){
            selIndex = intent.getIntExtra(getString(R.string.intent_key_zone_select_index), 0);
            selectType = intent.getIntExtra(getString(R.string.intent_key_zone_select_type), 0);
        }
        bindExit();
        zone_details_list=(ListView)findViewById(R.id.zone_details_list);
        // For a code other than 3 to 6, no title is set and the list gets a null adapter, so it
        // shows no rows.
        switch (selectType){
            case PLANT:
                setTitle(getString(R.string.zoneSettingPlantTypeTitle));
                zoneDetailsListAdapter = new ZoneDetailsSelectImageAdapter( plant_name, plant_text,image,selIndex);
                break;
            case SOIL:
                setTitle(getString(R.string.zoneSettingDetailSoilTitle));
                zoneDetailsListAdapter = new ZoneDetailsSelectImageAdapter( soil_name, soil_text,soil_image,selIndex);
                break;
            case SPRINKLER:
                setTitle(getString(R.string.zoneSettingDetailSprinklerTitle));
                zoneDetailsListAdapter = new ZoneDetailsSelectImageAdapter( sprinkler_name, sprinkler_text,sprinkler_image,selIndex);
                break;
            case RECIPE:
                setTitle(getString(R.string.zoneSettingDetailRecipeTitle));
                // The recipe category passes no image array, so its rows get text only.
                zoneDetailsListAdapter = new ZoneDetailsSelectImageAdapter( recipeType_name, recipeType_text,null,selIndex);
                break;

        }
        zone_details_list.setAdapter(zoneDetailsListAdapter);
        zone_details_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.intent_key_request_data),position);
                setResult(1, intent);
                ZoneDetailsSelectImageActivity.this.finish();
                // Called right after finish, this applies the given enter and exit animations to
                // the closing transition.
                overridePendingTransition(R.anim.out_to_left, R.anim.slide_out_right);
            }
        });
    }
}
