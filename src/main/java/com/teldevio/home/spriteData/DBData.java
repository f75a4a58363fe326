/*
 * The base for records that carry a server id. It turns an edited object into PATCH-style JSON by
 * comparing it with an older copy. Both objects go through toJson, and only keys whose values
 * differ are kept, recursing into nested objects. It also provides a shallow clone and a
 * serializer that keeps only listed top-level keys.
 */
package com.teldevio.home.spriteData;

import android.util.Log;

import com.teldevio.home.exception.SpriteException;
import com.teldevio.home.utils.SpriteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DBData extends SpriteData implements Cloneable {

    /**
     * Defaults to -1 until a real id is set.
     */
    public int id = -1;
    public List<String> filterList = new ArrayList<>();

    public abstract void validate() throws SpriteException;


    /**
     * this function is used to generate PATCH data
     *
     * @param oldObject old value
     * @return PATCH difference
     */
    public JSONObject toDiffJson(DBData oldObject) {
        // SpriteUtils.getChangedField chooses the field names, and their values come from this
        // object's JSON. A name absent from the JSON makes get throw. The exception is logged, and
        // the keys gathered so far are returned.
        List<String> fields = SpriteUtils.getChangedField(oldObject,this);
        String newJson = this.toJson();
        JSONObject result = new JSONObject();
        try {
            JSONObject newDoc = new JSONObject(newJson);
            for(String s: fields) {
                result.put(s,newDoc.get(s));
            }

        } catch (JSONException e) {
            Log.e("DBData","toDiffJson error: "+e.toString());
        }
        return result;
    }

    public void setFilterList(String[] filters) {
        // Appends rather than replaces, so repeated calls accumulate entries, including
        // duplicates.
        this.filterList.addAll(Arrays.asList(filters));
    }

    public JSONObject toDiff(DBData oldObject) {
        String newJson = this.toJson();
        String oldJson = oldObject.toJson();
        JSONObject result = new JSONObject();
        try {
            JSONObject newDoc = new JSONObject(newJson);
            JSONObject oldDoc = new JSONObject(oldJson);
            Iterator<String> iterator = newDoc.keys();
            while (iterator.hasNext()) {
                String key=iterator.next();
                // getString yields a nested object's JSON text, so hasLower can cheaply spot a
                // brace before optJSONObject confirms a real object.
                String newField = newDoc.getString(key);

                // plant_species is always sent, changed or not.
                if(key.equals("plant_species")) {// no difference check
                    result.put(key,newDoc.get(key));
                    continue;
                }

                if(hasLower(newField) && newDoc.optJSONObject(key) != null) {
                    // Nested objects are diffed recursively and omitted when nothing inside
                    // changed. For example, old setting {"x":1,"y":2} and new {"x":1,"y":3} give
                    // {"setting":{"y":3}} if sameObject reports the 1s as equal.
                    JSONObject subObject = toDiff(newDoc.optJSONObject(key),oldDoc.optJSONObject(key));
                    if(subObject.length()>0) {
                           result.put(key,subObject);
                    }
                }
                else {
                    // A key missing from the old JSON reads as null, so its new value is sent.
                    Object a = oldDoc.opt(key);
                    Object b = newDoc.get(key);
                    if( !SpriteUtils.sameObject(a ,b)) {
                        result.put(key,newDoc.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSONException ends the scan early; keys already collected are still returned.
            Log.e("DBData","toDiff error: "+e.toString());
        }
        return result;
    }




    public JSONObject toDiff(JSONObject newDoc, JSONObject oldDoc) {

        // With no old counterpart, the whole new sub-object (the same instance) is sent.
        if(oldDoc == null) {
            return newDoc;
        }
        JSONObject result = new JSONObject();

        try {

            Iterator<String> iterator = newDoc.keys();
            while (iterator.hasNext()) {
                String key=iterator.next();
                String newField = newDoc.getString(key);
                // active_windows is always sent in full at nested levels. Arrays are never
                // recursed into; they are compared whole by sameObject.
                if(key.equals("active_windows")) {// no difference check
                    result.put(key,newDoc.get(key));
                    continue;
                }
                if(hasLower(newField) && newDoc.optJSONObject(key) != null) {
                    JSONObject subObject = toDiff(newDoc.optJSONObject(key),oldDoc.optJSONObject(key));
                    if(subObject.length()>0) {
                        result.put(key,subObject);
                    }
                }
                else {
                    Object a = oldDoc.opt(key);
                    Object b = newDoc.get(key);

                    if( !SpriteUtils.sameObject(a ,b)) {
                        result.put(key,newDoc.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("DBData","toDiff error: "+e.toString());
        }

        return result;
    }

    public static boolean hasLower(String json) {

        // True for a non-empty string containing both "{" and "}"; nothing else is parsed.
        return json != null &&
                (!json.equals("")) &&
                (json.contains("{") &&
                        json.contains("}"));
    }

    @Override
    public DBData clone() {
        DBData o = null;
        try {
            // A shallow Object.clone, so the copy shares filterList and any other object fields.
            // null is returned only if super.clone throws.
            o = (DBData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Keeps only the top-level fields of obj whose keys are in filter.
     *
     * @param obj object to serialize
     * @param filter keys to keep; when empty, the full JSON is returned
     * @return result
     */
    public String excludedFilter (DBData obj, List<String> filter){
        JSONObject result = new JSONObject();
        String json = obj.toJson();
        // An empty filter returns the full JSON. A parse error is logged and also falls back to
        // the full JSON.
        if(filter.size()>0) {
            try {
                JSONObject newDoc = new JSONObject(json);
                Iterator<String> iterator = newDoc.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (filter.contains(key)) {
                        result.put(key, newDoc.get(key));
                    }
                }
                return result.toString();
            }
            catch (JSONException e) {
                Log.e("DBData","excludedFilter error: "+e.toString());
            }
        }
        else {
            return obj.toJson();
        }
        return obj.toJson();
    }
}
