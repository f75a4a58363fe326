/*
 * Shows a searchable, name-sorted list of plants loaded from the server, lets the user pick one,
 * and hands the pick back to the calling screen. onCreate wires the back and filter buttons, then
 * init builds the views, attaches listeners and starts the network load that fills the shared
 * static mAllPlantList. The adapter is fed from three lists in priority order: text search results
 * (mFilterList), tag-filter results (selectPlantList), then every plant (mAllPlantList). Search
 * and row clicks must resolve the same list the adapter shows so that positions line up. Tag
 * choices come back from PlantFilterActivity through onActivityResult, which rebuilds
 * selectPlantList and redraws the filter summary.
 */
package com.teldevio.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teldevio.home.R;
import com.teldevio.home.adapter.PlantSortAdapter;
import com.teldevio.home.app.BaseActivity;
import com.teldevio.home.serverAPI.WebAPI;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.spriteData.PlantSortModel;
import com.teldevio.home.utils.LanguageUtil;
import com.teldevio.home.utils.PlantNameComparator;
import com.teldevio.home.utils.SpriteUtils;
import com.teldevio.home.utils.ToastUtil;
import com.teldevio.home.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlantSelectActivity extends BaseActivity{
    private static final String TAG = "PlantSelectActivity";

    private ListView mListView;
    private SideBar sideBar;
    private EditText etSearch;
    private TextView dialog;
    /**
     * Every plant received from the server, kept sorted by name; initView replaces it with a new
     * empty list each time the screen is created.
     */
    public static List<PlantSortModel> mAllPlantList = new ArrayList<>();
    /**
     * Text search results; while non-empty, this is the list on screen, and clicks index into it.
     */
    private List<PlantSortModel> mFilterList = new ArrayList<>();
    private PlantSortAdapter adapter;
    private ImageView ivClearText;
    private PlantNameComparator nameComparator;
    Context mContext;
    private ImageButton addButton;
    private LinearLayout selected_tags_linear;
    private TextView selected_tags_text;
    /**
     * Set from the "show" extra; in this view-only mode a tap never changes the selection and its
     * check mark is cleared.
     */
    private boolean isShowOnly;
    /**
     * Plants left by the tag filter; when empty, search and clicks fall back to mAllPlantList.
     */
    private List<PlantSortModel> selectPlantList=new ArrayList<>();//查询后的plantlist
    /**
     * selectPlantName follows each tap and drives re-checking after every refresh, while
     * selectOtherPlantName keeps the name passed in and is returned unchanged under the
     * saved-species key.
     */
    private String selectPlantName,selectOtherPlantName;//当前选择的plantName
    /**
     * Stays null until the user taps a row outside view-only mode; while null, leaving the screen
     * sets no result.
     */
    private PlantSortModel mSelectPlant=null;

    /**
     * Request code that lets onActivityResult recognise the answer from the filter screen.
     */
    public final int SELECT_TAGS = 1;


    /**
     * Tags chosen on the filter screen; sent to it so it opens with the current choice, and
     * replaced by its answer.
     */
    private List<Plant.PlantTag> selectedTags = new ArrayList<>();
    /**
     * Tag groups rebuilt by getPlantsDic and read by initFilterButton, so the summary must be
     * built after the groups.
     */
    private List<Plant.PlantTag[]> plantFilterSections = new ArrayList<>();
    private Button floatingPlantAddButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plant_select);
        mContext=this;
        isShowOnly=getIntent().getBooleanExtra("show",false);
        ImageView view=(ImageView)findViewById(R.id.top_back);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns RESULT_OK with the chosen plant only if one was tapped;
                // otherwise the screen just finishes.
                if(mSelectPlant!=null) {
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.intent_key_plant_name), mSelectPlant.botanical_name);
                    intent.putExtra(getString(R.string.intent_key_plant_selected), mSelectPlant);
                    intent.putExtra(getString(R.string.intent_key_saved_species_flag),selectOtherPlantName);
                    setResult(RESULT_OK, intent);
                }
                finish();
                overridePendingTransition(R.anim.out_to_left,R.anim.slide_out_right);
            }
        });

        // The incoming name is used to pre-check its row once the list has loaded.
        selectPlantName=getIntent().getStringExtra(getString(R.string.intent_key_plant_name));
        selectOtherPlantName=selectPlantName;
        setTitle(getString(R.string.settingPlants));

        addButton= (ImageButton)this.findViewById(R.id.top_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setBackgroundResource(R.drawable.filter_white);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addPlantFilter=new Intent(PlantSelectActivity.this,PlantFilterActivity.class);
                // The current tag list goes out as a Serializable extra so the filter screen
                // starts from the existing choice.
                addPlantFilter.putExtra(getString(R.string.intent_key_plant_category), (Serializable) selectedTags);
                startActivityForResult(addPlantFilter, SELECT_TAGS);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
        init();
    }

    /**
     * initView must run first because the listeners attach to views it finds, and the adapter must
     * exist before the server response arrives in loadPlants.
     */
    private void init() {
        initView();
        initListener();
        loadPlants();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initListener() {
        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String filterStr = etSearch.getText().toString();
                int position;

                if ("".equals(filterStr)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
                // Typed text searches within the tag-filtered list if there is one, else within
                // all plants; clearing the text restores that same source list. Example: tags
                // leave 10 plants, typing "ro" searches only those 10, and erasing it shows the 10
                // again.
                if (filterStr.length()>0) {
                    mFilterList.clear();
                    mFilterList.addAll(search(filterStr));
                    adapter.updateListView(mFilterList);
                    // Locates the current pick in the new list so its row stays checked; -1 (not
                    // found) just scrolls to the top.
                    position=getPositionByPlant(mFilterList,selectPlantName);

                } else {
                    mFilterList.clear();
                    if(selectPlantList.size()>0) {
                        adapter.updateListView(selectPlantList);
                        position=getPositionByPlant(selectPlantList,selectPlantName);
                    } else {
                        adapter.updateListView(mAllPlantList);
                        position=getPositionByPlant(mAllPlantList,selectPlantName);

                    }

                }

                if (position == -1) {
                    mListView.setSelection(0);
                } else {
                    mListView.setSelection(position);
                    mListView.setItemChecked(position,true);
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter to the first row of that section; -1 means
                // no plant starts with it, and the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
    }

    private void initView() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        etSearch = (EditText) findViewById(R.id.et_search);
        mListView = (ListView) findViewById(R.id.lv_plants);
        selected_tags_linear=(LinearLayout)findViewById(R.id.selected_tags_linear);
        selected_tags_text=(TextView)findViewById(R.id.selected_tags_text);
        // Starts empty, so the sort is a no-op and the adapter shows nothing until the plants
        // load.
        mAllPlantList = new ArrayList<>();
        nameComparator = new PlantNameComparator();
        Collections.sort(mAllPlantList, nameComparator);
        adapter = new PlantSortAdapter(PlantSelectActivity.this, mAllPlantList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                PlantSortModel tempPlant;
                // Resolves the tapped plant from the same priority order the adapter uses (search
                // results, tag results, all plants), so position indexes the list actually shown.
                if(mFilterList.size()>0) {
                    tempPlant= mFilterList.get(position);
                } else {
                    if(selectPlantList.size()>0) {
                        tempPlant = selectPlantList.get(position);
                    } else {
                        tempPlant = mAllPlantList.get(position);
                    }
                }
                // Outside view-only mode the pick and its name are remembered so later refreshes
                // re-check the row; in view-only mode the check mark is undone.
                if(!isShowOnly) {
                    mSelectPlant = tempPlant;
                    selectPlantName = mSelectPlant.botanical_name;
                } else {
                    mListView.setItemChecked(position,false);
                }
            }
        });

        floatingPlantAddButton = (Button) findViewById(R.id.floating_add_button);
        Drawable drawableFloatingAddButton = getDrawable(R.drawable.home_add_product_green);
        floatingPlantAddButton.setBackground(drawableFloatingAddButton);
        floatingPlantAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the customer service screen with "from" set to 2; no result is expected
                // back.
                Intent intent = new Intent(PlantSelectActivity.this,CustomerServiceActivity.class);
                intent.putExtra("from",2);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });
    }

    /**
     * 填充数据
     */
    private void loadPlants() {
        // Clearing first keeps a repeated load from appending duplicates to the list.
        mAllPlantList.clear();
        getPlants();
    }

    private void getPlants() {
        // A modal spinner that touching outside cannot dismiss; both the success and the error
        // callback close it.
        final MaterialDialog dialog= new MaterialDialog.Builder(PlantSelectActivity.this).content(R.string.homeLoading).progress(true,0)
                .canceledOnTouchOutside(false).show();
        // Requests the plant list in the app's current language; a failure is shown as a toast and
        // the list stays empty.
        WebAPI.getPlantList(null, LanguageUtil.getLanguage(mContext), new Response.Listener<List<Plant>>() {
            @Override
            public void onResponse(List<Plant> response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                setPlantView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastUtil.showException(PlantSelectActivity.this, error);
            }
        });
    }

    /**
     * Wraps each Plant in a PlantSortModel and appends it to mAllPlantList, then on the UI thread
     * sorts by name, refreshes the adapter and scrolls to the incoming plant, checking its row
     * only when the screen is not view-only.
     */
    private void setPlantView(List<Plant> plantList){
        for(Plant plant:plantList){
            PlantSortModel temp=new PlantSortModel(plant);
            mAllPlantList.add(temp);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Collections.sort(mAllPlantList,nameComparator);
                adapter.updateListView(mAllPlantList);
                int position=getPositionByPlant(mAllPlantList,selectPlantName);
                if(position==-1)
                    mListView.setSelection(0);
                else {
                    mListView.setSelection(position);
                    if(!isShowOnly)
                        mListView.setItemChecked(position, true);
                }
            }
        });
    }


    /**
     * Builds the tag filter: each tag group is cut down to the selected tags, and a plant is kept
     * if it has at least one tag from every group that still has any. Example: selected {AN, XE}
     * gives groups [AN] and [XE]; a plant tagged AN and GR is dropped, and one tagged AN and XE is
     * kept.
     */
    private void getPlantsDic(){
        plantFilterSections.clear();
        selectPlantList.clear();

        Plant.PlantTag[] GR={Plant.PlantTag.GR,Plant.PlantTag.GC,Plant.PlantTag.HE,Plant.PlantTag.SH,
                Plant.PlantTag.VE,Plant.PlantTag.FR,Plant.PlantTag.TR,Plant.PlantTag.VI};
        Plant.PlantTag[] ANBIPE={Plant.PlantTag.AN,Plant.PlantTag.BI,Plant.PlantTag.PE};
        Plant.PlantTag[] XE={Plant.PlantTag.XE};
        Plant.PlantTag[] INOU={Plant.PlantTag.IN,Plant.PlantTag.OU};
        Plant.PlantTag[] ED={Plant.PlantTag.ED};


        List<Plant.PlantTag[]> temList=new ArrayList<>();

        plantFilterSections.add(GR);
        plantFilterSections.add(ANBIPE);
        plantFilterSections.add(XE);
        plantFilterSections.add(INOU);
        plantFilterSections.add(ED);

        // With no plants or no tags, no group constrains and selectPlantList stays empty.
        if(mAllPlantList.size()==0||selectedTags.size()==0)
        {

        } else
        {
            for(Plant.PlantTag[] tagList : plantFilterSections){
                // removeByIndex returns a new array each time, so the group constants themselves
                // are left unchanged.
                Plant.PlantTag[] tmpTagList = tagList;
                for(Plant.PlantTag tagTmp : tagList){
                    if (!selectedTags.contains(tagTmp)) {
                        tmpTagList=removeByIndex(tmpTagList,tagTmp);
                    }
                }
                // Groups with none of their tags selected are left out so they do not restrict the
                // result.
                if(tmpTagList.length>0)
                    temList.add(tmpTagList);
            }
        }
        for(PlantSortModel plantSortModel: mAllPlantList){
            boolean sectionContain=true;
            List<Plant.PlantTag> plantTagList=new ArrayList<>();

            for(Plant.PlantTag plantTag:plantSortModel.tag)
                plantTagList.add(plantTag);

            // Plants are added only when at least one group constrains; otherwise selectPlantList
            // stays empty.
            if(temList.size()>0) {
                for (Plant.PlantTag[] plantTags : temList) {

                    boolean containFlag = false;
                    for (Plant.PlantTag plant : plantTags) {
                        if (containFlag || plantTagList.contains(plant)) //只要有一个是符合就不用继续判断下去了
                            containFlag = true;
                    }
                    if ( sectionContain && containFlag)   //如果其中有一个section因为plant的tag不同而return false 那么这棵plant就不用要了
                        sectionContain = true;
                    else {
                        sectionContain = false;
                        break;
                    }

                }

                if (sectionContain)
                    selectPlantList.add(plantSortModel);
            }
        }




        int position=-1;
        // With no tags the full list is shown; with tags the filtered list is shown even when it
        // is empty.
        if(selectedTags.size()==0) {
            adapter.updateListView(mAllPlantList);
            position=getPositionByPlant(mAllPlantList,selectPlantName);
        }
        else {
            adapter.updateListView(selectPlantList);
            position=getPositionByPlant(selectPlantList,selectPlantName);
        }
        if(position==-1)
            mListView.setSelection(0);
        else {
            mListView.setSelection(position);
            mListView.setItemChecked(position, true);
        }
    }

    /**
     * Removes the first element equal to the given tag by copying the array into a list, calling
     * List.remove(Object) and copying back; the result is one shorter, or the same length if the
     * tag was absent.
     */
    private Plant.PlantTag[] removeByIndex(Plant.PlantTag[] tagList, Plant.PlantTag removeTagIndex) {
        List<Plant.PlantTag> tmpList=new ArrayList<>();
        for(Plant.PlantTag plantTag:tagList)
            tmpList.add(plantTag);

        tmpList.remove(removeTagIndex);

        Plant.PlantTag[] returnTagList=new Plant.PlantTag[tmpList.size()];
        for(int i=0;i<tmpList.size();i++){
            returnTagList[i]=tmpList.get(i);
        }
        return returnTagList;
    }
    /**
     * 根据输入框中的值来过滤
     */
    private List<PlantSortModel> search(String str) {
        // Case-insensitive substring match on the botanical or common name, over the tag-filtered
        // list if non-empty, else all plants; results keep source order. Example: "ros" matches
        // botanical "Rosa" and common "Primrose".
        List<PlantSortModel> filterSortList = new ArrayList<PlantSortModel>();
        List<PlantSortModel> plantSortModels=new ArrayList<>();
        if(selectPlantList.size()>0)
            plantSortModels=selectPlantList;
        else plantSortModels=mAllPlantList;

        for (PlantSortModel sortModel : plantSortModels) {
            if (!TextUtils.isEmpty(sortModel.botanical_name) && sortModel.botanical_name.toLowerCase()
                    .contains(str.toLowerCase())) {
                // The contains checks stop a plant whose two names both match from being added
                // twice.
                if (!filterSortList.contains(sortModel)) {
                    filterSortList.add(sortModel);
                }
            }
            if(!TextUtils.isEmpty(sortModel.common_name) && sortModel.common_name.toLowerCase()
                    .contains(str.toLowerCase())){
                if (!filterSortList.contains(sortModel)) {
                    filterSortList.add(sortModel);
                }
            }
        }
        return filterSortList;
    }

    /**
     * Linear scan for an exact botanical-name match, returning the first index found; a null or
     * empty name returns -1 at once.
     */
    private int getPositionByPlant(List<PlantSortModel> plantSortModels,String selectPlant){
        if(TextUtils.isEmpty(selectPlant))
            return -1;
        int listSize=plantSortModels.size();
        for(int i=0;i<listSize;i++){
            if(plantSortModels.get(i).botanical_name.equals(selectPlant)) {
                return i;
            }
        }
        return  -1;
    }


    /**
     * Turns the selection into summary text: labels of the same group are joined by ", " and the
     * groups by " + ". Example: AN, PE and XE selected gives "AN-label, PE-label + XE-label" after
     * substring(2) trims each group's leading ", " and substring(3) trims the first " + ".
     */
    private void initFilterButton() {
        if(selectedTags.size()!=0) {
            addButton.setBackgroundResource(R.drawable.filter_red);
            selected_tags_linear.setVisibility(View.VISIBLE);
            String tagsFilterText="";

            for(Plant.PlantTag[] plantTags:plantFilterSections){
                String temString="";
                for(int i=0;i<plantTags.length;i++) {
                    if(selectedTags.contains(plantTags[i]))
                        temString+=", "+ SpriteUtils.getItemFromArray(mContext,plantTags[i].res,plantTags[i].index);
                }
                if(temString!="")
                    tagsFilterText+=" + "+temString.substring(2);
            }
            tagsFilterText=tagsFilterText.substring(3);
            selected_tags_text.setText(getString(R.string.zoneSettingPlantSearchTitle)+" "+tagsFilterText);
        }
        else {
            addButton.setBackgroundResource(R.drawable.filter_white);
            selected_tags_linear.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the back arrow except that the result code is 1 rather than RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if(mSelectPlant!=null) {
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.intent_key_plant_name), mSelectPlant.botanical_name);
            intent.putExtra(getString(R.string.intent_key_plant_selected), mSelectPlant);
            intent.putExtra(getString(R.string.intent_key_saved_species_flag),selectOtherPlantName);
            setResult(1, intent);
        }
        finish();
        overridePendingTransition(R.anim.out_to_left,R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result (the filter screen closed without answering) leaves the current filter in
        // place.
        if(data==null)
            return;
        if(requestCode == SELECT_TAGS){
            selectedTags.clear();
            // The returned list replaces selectedTags outright; the clear above only empties the
            // list being dropped.
            selectedTags=(List<Plant.PlantTag>) data.getSerializableExtra(getString(R.string.intent_key_request_data));
            // Drops old search results, so clicks index into the list shown.
            mFilterList.clear();
            // getPlantsDic must come first because initFilterButton reads the tag groups it
            // rebuilds.
            getPlantsDic();
            initFilterButton();
        }
    }

}
