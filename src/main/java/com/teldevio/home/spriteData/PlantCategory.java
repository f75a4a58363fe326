/*
 * Keeps a named list of plant tags that are read by position, where position 0 holds no tag and
 * each tag sits one slot later.
 */
package com.teldevio.home.spriteData;

import java.util.ArrayList;
import java.util.List;

public class PlantCategory {
    private String mCategoryName;
    private List<Plant.PlantTag> mCategoryItem;

    public PlantCategory(String categoryName) {
        this.mCategoryItem = new ArrayList<>();
        this.mCategoryName = categoryName;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public void addItem(Plant.PlantTag tag){
        mCategoryItem.add(tag);
    }

    /**
     * With two tags, getItemCount is 3, getItem(0) is null and getItem(1) is the first tag.
     */
    public Plant.PlantTag getItem(int position) {
        if (position == 0) {
            return null;
        }
        return mCategoryItem.get(position - 1);
    }

    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }

}
