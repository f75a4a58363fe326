/*
 * Flattens a list of plant categories into one list with two row kinds: a category title row and a
 * tag row whose checkmark shows when the tag is in selectedTags. Every position-based method walks
 * mListData and adds each category's getItemCount to a running limit to find which category owns a
 * flat position and the offset inside it. getItemViewType picks the row kind, getView uses that to
 * choose a layout and fills it from getCategoryItemName or getItem, and isEnabled keeps title rows
 * unclickable. The constructor copies the category list and the selected tags into its own lists,
 * so later changes to the caller's lists are not seen.
 */
package com.teldevio.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.Plant;
import com.teldevio.home.spriteData.PlantCategory;
import com.teldevio.home.utils.SpriteUtils;

import java.util.ArrayList;
import java.util.List;

public class PlantFilterAdapter extends BaseAdapter {

    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Public so the owner can add or remove tags. getView tests membership with contains, so
     * PlantTag's equals decides which rows are checked. Call notifyDataSetChanged after a change
     * so the rows redraw.
     */
    public List<Plant.PlantTag> selectedTags = new ArrayList<>();
    Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<PlantCategory> mListData;

    public PlantFilterAdapter(Context context, ArrayList<PlantCategory> list, List<Plant.PlantTag> selected) {
        selectedTags.addAll(selected);
        mListData = new ArrayList<PlantCategory>();
        mListData.addAll(list);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Each category's count covers all flat positions it owns, including the one shown as its
        // title. For example, categories with counts 3 and 4 give 7 rows.
        int count = 0;
        if (mListData != null) {
            for (PlantCategory data : mListData) {
                count += data.getItemCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (mListData != null && position >= 0 && position <= getCount()) {
            // Trace with counts 3 and 4 and position 5: the first pass gives limit 3, and 5 is not
            // below it, so realPos becomes 3. The second pass gives limit 7, and 5 < 7, so the
            // result is the second category's getItem(5 - 3 = 2).
            int limit = 0;
            int realPos = 0;
            for (PlantCategory data : mListData) {
                limit += data.getItemCount();
                if (position < limit) {
                    return data.getItem(position - realPos);
                }
                realPos = limit;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // The first position of each category is its title row.
    @Override
    public int getItemViewType(int position) {
        if (mListData != null && position >= 0 && position <= getCount()) {
            // The check uses the category's start offset (realPos) before it moves on. With counts
            // 3 and 4 the starts are 0 and 3, so positions 0 and 3 are titles and 1, 2, 4, 5 and 6
            // are items.
            int limit = 0;
            int realPos = 0;
            for (PlantCategory data : mListData) {
                limit += data.getItemCount();
                if (position - realPos == 0) {
                    return TYPE_CATEGORY_ITEM;
                }
                realPos = limit;
            }
        }
        return TYPE_ITEM;
    }

    /**
     * Uses the same walk as getItemViewType. It returns a name only when position is a category's
     * start offset and an empty string otherwise.
     */
    private String getCategoryItemName(int position) {
        if (mListData != null && position >= 0 && position <= getCount()) {
            int limit = 0;
            int realPos = 0;
            for (PlantCategory data : mListData) {
                limit += data.getItemCount();
                if (position == realPos) {
                    return data.getmCategoryName();
                }
                realPos = limit;
            }
        }
        return "";

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getViewTypeCount reports 2, so the list only recycles a convertView into a row of the
        // same type. This keeps the ViewHolder cast in the item branch valid.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_CATEGORY_ITEM:
                if (convertView == null) {
                    // Title rows keep no holder, so findViewById runs on each bind.
                    convertView = mInflater.inflate(R.layout.plant_filter_title, null);
                }
                TextView txt = (TextView) convertView.findViewById(R.id.title);
                txt.setText(getCategoryItemName(position));
                break;
            case TYPE_ITEM:
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.item_program_zones_adapter, null);
                    holder = new ViewHolder();
                    holder.item_programs_zones_text1 = (TextView) convertView
                            .findViewById(R.id.item_program_zones_text1);
                    holder.item_programs_zones_image1 = (ImageView) convertView
                            .findViewById(R.id.item_program_zones_image1);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The cast assumes every category returns PlantTag entries for its item offsets.
                // When the result is null, binding is skipped and the recycled row keeps its
                // previous contents.
                Plant.PlantTag tag = (Plant.PlantTag) getItem(position);

                if (tag != null) {
                    if (selectedTags.contains(tag)) {
                        holder.item_programs_zones_image1
                                .setVisibility(View.VISIBLE);
                    } else {
                        holder.item_programs_zones_image1
                                .setVisibility(View.GONE);
                    }
                    // The label is entry tag.index of the resource array tag.res, resolved through
                    // SpriteUtils.
                    holder.item_programs_zones_text1.setText(SpriteUtils.getItemFromArray(mContext, tag.res, tag.index));
                }
                break;
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position, which is how title rows
        // become non-selectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_CATEGORY_ITEM);
    }

    /**
     * Caches an item row's label and checkmark. It is stored as the row view's tag so recycled
     * rows skip findViewById.
     */
    public class ViewHolder {
        public TextView item_programs_zones_text1;
        public ImageView item_programs_zones_image1;
    }

}
