/*
 * Numbers product serials 0 to 5, matching their declaration order.
 */
package com.teldevio.home.spriteData;

public enum ProductSerial {
    SPRITE(0),
    PIXIE(1),
    WHISPERER(2),
    AC24V_POWER_ADAPTER(3),
    CONTROLLER_ENCLOURE(4),
    SPARK(5);

    public int index;

    ProductSerial(int index) {
        this.index = index;
    }

    /**
     * Any unmatched index, such as 6 or -1, returns SPRITE rather than null.
     */
    public static ProductSerial getByIndex(int index) {
        for (ProductSerial productSerial : ProductSerial.values()) {
            if (productSerial.index == index) {
                return productSerial;
            }
        }
        return SPRITE;
    }

}
