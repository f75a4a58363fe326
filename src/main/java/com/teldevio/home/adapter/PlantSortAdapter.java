package com.teldevio.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.teldevio.home.spriteData.PlantSortModel;
import com.teldevio.home.view.PlantListItemView;

import java.util.List;

/**
 * Plants sorted by botanical name, with a letter header on the first row of each letter. The
 * sections are the upper-cased first letters; a name that does not start with A to Z falls under
 * '#', as on the side bar.
 */
public class PlantSortAdapter extends BaseAdapter implements SectionIndexer {
    private List<PlantSortModel> list;
    private Context mContext;

    public PlantSortAdapter(Context mContext, List<PlantSortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Shows the given list from now on. The list is kept, not copied, because the caller indexes
     * the same list on a click.
     */
    public void updateListView(List<PlantSortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlantListItemView itemView;
        if (convertView == null) {
            itemView = new PlantListItemView(mContext, null);
        } else {
            itemView = (PlantListItemView) convertView;
        }
        int section = getSectionForPosition(position);
        itemView.setData(list.get(position), position == getPositionForSection(section));
        return itemView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOf(list.get(position).sortLetters);
    }

    /**
     * First position whose letter is the given section, or -1 if no plant has it.
     */
    @Override
    public int getPositionForSection(int section) {
        int wanted = Character.toUpperCase((char) section);
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == wanted) {
                return i;
            }
        }
        return -1;
    }

    private static int sectionOf(String sortLetters) {
        if (sortLetters == null || sortLetters.isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(sortLetters.charAt(0));
        return (c >= 'A' && c <= 'Z') ? c : '#';
    }
}
