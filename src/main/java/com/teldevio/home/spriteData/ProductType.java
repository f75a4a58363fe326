/*
 * Numbers four product types 0 to 3 and gives each type the fixed network name strings it expects.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.R;

public enum ProductType {
    CONTROLLER(0),
    SENSOR(1),
    VALVE(2),
    SHOP(3);

    public int index;
    public int res = R.array.productList;

    ProductType(int index) {
        this.index = index;
    }

    /**
     * CONTROLLER and VALVE each have their own name, while SENSOR and SHOP share the last branch.
     */
    public String getCorrectWifi() {
        if (this == CONTROLLER) {
            return "Teldevio_IRC";
        } else if (this == VALVE) {
            return "Teldevio_HFT";
        } else {
            return "Teldevio_PLS";
        }
    }

    /**
     * Uses the same three-way split as getCorrectWifi, with each name carrying a trailing "_XXX".
     */
    public String getCorrectWifiTemp() {
        if (this == CONTROLLER) {
            return "Teldevio_IRC_XXX";
        } else if (this == VALVE) {
            return "Teldevio_HFT_XXX";
        } else {
            return "Teldevio_PLS_XXX";
        }
    }

    /**
     * An unmatched index returns CONTROLLER.
     */
    public static ProductType getByIndex(int index) {
        for (ProductType productType : ProductType.values()) {
            if (productType.index == index) {
                return productType;
            }
        }
        return CONTROLLER;
    }
}
