/*
 * A Plant with a sortLetters key set to the first character of botanical_name, which must be
 * non-empty when copying.
 */
package com.teldevio.home.spriteData;

public class PlantSortModel extends Plant {
    public String sortLetters;  // sort tag

    public PlantSortModel(String botanical_name, String photo) {
        super(botanical_name, photo);
    }

    public PlantSortModel(Plant item) {
        super(item);
        this.sortLetters = String.valueOf(item.botanical_name.charAt(0));
    }

}
