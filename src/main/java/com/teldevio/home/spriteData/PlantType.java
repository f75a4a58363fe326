/*
 * Numbers plant types 0 to 6 and sets ALL apart at 99; each constant carries the
 * R.array.plantTypes resource id.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.R;

public enum PlantType {
    TREES(0),
    SHRUBS(1),
    COOL_GRASS(2),
    WARM_GRASS(3),
    ANNUAL(4),
    PERENNIAL(5),
    XERISCAPE(6),
    ALL(99);

    public int index;
    public int res = R.array.plantTypes;

    PlantType(int index) {
        this.index = index;
    }


    /**
     * An index that no constant uses, such as 7, returns ANNUAL rather than null.
     */
    public static PlantType getByIndex(int index) {
        for (PlantType plantsTypes : PlantType.values()) {
            if (plantsTypes.index == index) {
                return plantsTypes;
            }
        }
        return ANNUAL;
    }
}
