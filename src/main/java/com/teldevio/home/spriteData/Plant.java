/*
 * Holds one plant record that is read from JSON through the inherited gson instance and written
 * back the same way. It can also be copied field by field, and it is compared on its names and
 * category. The nested enums give the plant's life cycle, season, growth rate and tags, and
 * photo_url builds a full address from the stored photo path.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.R;
import com.teldevio.home.SpriteConfig;
import com.teldevio.home.exception.SpriteException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plant extends DBData {
    enum Lifetime {PERENNIAL, ANNUAL}

    enum Grow_season {COOL_SEASON, WARM_SEASON}

    enum Grow_rate {SLOW, MODERATE, FAST}

    /**
     * Each constant's index equals its ordinal, 0 through 16, and every constant carries the same
     * array resource id in res.
     */
    public enum PlantTag {
        AN(0),
        XE(1),
        CG(2),
        WG(3),
        PE(4),
        SH(5),
        TR(6),
        VE(7),
        FR(8),
        HE(9),
        ED(10),
        GC(11),
        GR(12),
        VI(13),
        BI(14),
        IN(15),
        OU(16);
        public int index;
        public int res = R.array.plantTag;

        PlantTag(int index) {
            this.index = index;
        }

        /**
         * Scans for the constant with this index; any index outside 0 to 16, such as 17 or -1,
         * falls back to AN rather than null.
         */
        public static PlantTag getByIndex(int index) {
            for (PlantTag plantTag : PlantTag.values()) {
                if (plantTag.index == index) {
                    return plantTag;
                }
            }
            return AN;
        }
    }

    public PlantType category;
    public String common_name;
    public String botanical_name;
    public int water;
    public float t_min;
    public float t_max;
    public int sunlight;
    public String soil;
    public int fertilizer;
    public String hardiness_zone;
    public Lifetime lifetime;
    public Grow_season grow_season;
    public Grow_rate grow_rate;
    public String desc;     //  extra description
    public String photo;     //  path of the photo on the web host
    public PlantTag[] tag;

    public Plant(String botanical_name, String photo) {
        this.botanical_name = botanical_name;
        this.photo = photo;
    }
    /**
     * Sets id by hand because getDeclaredFields returns only fields declared on the item's runtime
     * class, not those inherited from DBData. Every other field is assigned by reflection as a
     * reference, so arrays such as tag end up shared with the source. The try wraps the whole
     * loop, so the first field that fails stops the copying and later fields keep their defaults.
     */
    public Plant(Plant item){
        id = item.id;
        Field[] fields = item.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.set(this, f.get(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void validate() throws SpriteException {
    }

    /**
     * An empty photo gives an empty string rather than a bare domain; otherwise the path is joined
     * to SpriteConfig.domain with a slash, so photo "p/1.jpg" yields domain + "/p/1.jpg". photo
     * must not be null.
     */
    public String photo_url() {
        if (photo.isEmpty()) {
            return "";
        }

        return SpriteConfig.domain + "/" + photo;
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    public static Plant fromJson(String json) {
        return gson.fromJson(json, Plant.class);
    }

    /**
     * Turns each array element back into text and hands it to fromJson; a JSONException ends the
     * loop, and the plants parsed so far are returned.
     */
    public static List<Plant> fromJsonArray(JSONArray json) {
        List<Plant> plants = new ArrayList<>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                Plant plant = Plant.fromJson(obj.toString());
                plants.add(plant);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return plants;
    }

    /**
     * Equality rests only on common_name, botanical_name and category, each compared null-safely;
     * the exact class must match, so a Plant never equals a PlantSortModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Plant plantSortModel = (Plant) o;

        if (common_name != null ? !common_name.equals(plantSortModel.common_name) : plantSortModel.common_name != null)
            return false;
        if (botanical_name != null ? !botanical_name.equals(plantSortModel.botanical_name) : plantSortModel.botanical_name != null)
            return false;
        return category == plantSortModel.category;

    }

    @Override
    public String toString() {
        return "Plant{" +
                "category=" + category +
                ", common_name='" + common_name + '\'' +
                ", botanical_name='" + botanical_name + '\'' +
                ", water=" + water +
                ", t_min=" + t_min +
                ", t_max=" + t_max +
                ", sunlight=" + sunlight +
                ", soil='" + soil + '\'' +
                ", fertilizer=" + fertilizer +
                ", hardiness_zone='" + hardiness_zone + '\'' +
                ", lifetime=" + lifetime +
                ", grow_season=" + grow_season +
                ", grow_rate=" + grow_rate +
                ", desc='" + desc + '\'' +
                ", photo='" + photo + '\'' +
                ", tag=" + Arrays.toString(tag) +
                '}';
    }
}
