/*
 * Builds a ViewPager whose first page is a text field for a zone name and whose later pages each
 * show a titled grid of Data options with single choice. setData supplies the option lists keyed
 * by title, and setZoneName seeds the field. getSetUpZoneName and getCurrentSelect read back what
 * the user typed and picked. Picks are cached per page in selectItems, so a page that is destroyed
 * and rebuilt restores its checked cell.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.utils.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyPagerAdapter extends PagerAdapter {

    private Context context;
    private Map<String, ArrayList<Data>> map;
    private ArrayList<String> titles;
    private String setUpZoneName;
    /**
     * Maps page position to the checked grid position on that page.
     */
    private SparseArray<Integer> selectItems = new SparseArray<>();
    private String ZoneName;

    public MyPagerAdapter(Context context) {
        this.context = context;
        map = new HashMap<>();
        titles = new ArrayList<>();
    }

    /**
     * Replaces the map and rebuilds titles from its key set, so page order follows the map's
     * iteration order, which for a HashMap is not sorted.
     */
    public void setData(Map<String, ArrayList<Data>> map) {
        this.map = map;
        titles.clear();
        titles.addAll(map.keySet());
        notifyDataSetChanged();
    }

    /**
     * Null until the user edits the name field; the text seeded by setZoneName alone does not set
     * it.
     */
    public String getSetUpZoneName() {
        return setUpZoneName;
    }

    public void setZoneName(String zoneName) {
        ZoneName = zoneName;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.write_zone_name, container, false);
            EditText text = itemView.findViewById(R.id.textNormal);
            text.setText(ZoneName);
            // Added after setText so the seeded name does not fire the watcher.
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    setUpZoneName = text.getText().toString();
                }
            });
            container.addView(itemView);
            return itemView;
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_page_item, container, false);
            TextView title = itemView.findViewById(R.id.title);
            GridView grid = itemView.findViewById(R.id.grid);
            grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            String s = titles.get(position);
            title.setText(s);
            grid.setAdapter(new DataAdapter(context, map.get(s)));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // position here is the page index captured from instantiateItem, and position1
                    // is the tapped cell. The cached value is the grid's checked position, which
                    // in single-choice mode is the cell just tapped.
                    Data data = (Data) parent.getAdapter().getItem(position1);
                    if (data != null) {
                        //该page对应的栏目，选择了某个过选项
                        //置入缓存
                        selectItems.put(position, ((AbsListView) parent).getCheckedItemPosition());
                    }
                }
            });
            //配置选项
            Integer select = selectItems.get(position);
            // Restores the cached pick, or checks the first cell when this page has none yet.
            if (select != null) {
                grid.setItemChecked(select, true);
            } else {
                grid.setItemChecked(0, true);
            }
            container.addView(itemView);
            return itemView;
        }
    }

    /**
     * Returns 0 for a page the user never touched, matching the default check of the first cell in
     * instantiateItem.
     */
    public int getCurrentSelect(int position) {
        return selectItems.get(position) == null ? 0 : selectItems.get(position);
    }
}
