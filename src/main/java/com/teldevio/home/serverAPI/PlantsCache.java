/*
 * Keeps one in-memory plant list shared by the whole process: setDBData replaces its contents and
 * marks it valid, clearCache empties it and marks it invalid, and lookups read from it.
 */
package com.teldevio.home.serverAPI;

import com.teldevio.home.spriteData.DBData;
import com.teldevio.home.spriteData.Plant;

import java.util.ArrayList;
import java.util.List;

public class PlantsCache {
    private static List<Plant> plants = new ArrayList<>();
    /**
     * Lets callers tell a loaded but empty list apart from one that was never loaded.
     */
    public static boolean valid = false;

    public static void clearCache() {
        plants.clear();
        valid = false;
    }

    /**
     * Linear search by id that returns clone() of the first match instead of the cached object, or
     * null when no plant matches.
     */
    public static Plant getPlant(int id) {
        for (DBData plant: plants) {
            if (plant.id == id)
                return (Plant)plant.clone();
        }
        return null;
    }

    /**
     * Returns the live list, so changes made through it alter the cache, and later setDBData or
     * clearCache calls change what the caller sees.
     */
    public static List<Plant> getCachePlants() {
        return plants;
    }
    /**
     * Copies the element references from src, so later changes to the src list itself do not
     * affect the cache.
     */
    public static void setDBData(List<Plant> src) {
        plants.clear();
        plants.addAll(src);
        valid = true;
    }
}
