/*
 * Orders plant models by botanical name, ignoring letter case; neither model nor its
 * botanical_name may be null.
 */
package com.teldevio.home.utils;

import com.teldevio.home.spriteData.PlantSortModel;

import java.util.Comparator;

public class PlantNameComparator implements Comparator<PlantSortModel> {
    @Override
    public int compare(PlantSortModel o1, PlantSortModel o2) {
        return o1.botanical_name.compareToIgnoreCase(o2.botanical_name);
      }
}
