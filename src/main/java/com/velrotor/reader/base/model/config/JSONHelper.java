package com.velrotor.reader.base.model.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reading helpers for the configuration JSON. */
public final class JSONHelper {

    private JSONHelper() {
    }

    /** The array's strings; an absent array gives an empty one. */
    public static String[] toStringArray(JSONArray array) {
        // A null array gives an empty array, never null.
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // optString never throws, so the result always has one entry per array element.
            result[i] = array.optString(i);
        }
        return result;
    }

    /** The array's objects, skipping entries that are not objects. */
    public static List<JSONObject> objectIterator(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for entries that are not objects. Those are dropped, so
                // the list can be shorter than the array.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    result.add(object);
                }
            }
        }
        return result;
    }
}
